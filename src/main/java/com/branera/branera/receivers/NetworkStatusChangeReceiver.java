/*
 * Uploads every locally stored quiz record that has not been posted yet, once a connectivity
 * broadcast arrives and the device is connected. onReceive checks the action and skips broadcasts
 * that come too soon after the last recorded connection, a timestamp kept in PreferencesManager.
 * It then stores a new timestamp, reads the records from DBHelper and posts each one with the
 * saved user token, passing true as the receiver flag.
 */
package com.branera.branera.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.branera.branera.model.rest.QuizRecordPost;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.NetworkManager;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.DataService;
import com.branera.branera.services.RestService;

import java.util.List;

/**
 * Receiver that receives information about network status change
 * If there is an internet connection, then it is trying to send quiz results from local database to API
 */

public class NetworkStatusChangeReceiver extends BroadcastReceiver {

    /**
     * Minimum spacing in milliseconds between two uploads triggered by broadcasts.
     */
    private static final Long GAP_TIME = 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // If the last recorded connection was 400 ms ago, now minus 1000 is earlier than that
            // stored time, so the broadcast is ignored.
            if((System.currentTimeMillis() - GAP_TIME) > PreferencesManager.getInstance().getLastInternetConnection()) {
                if(NetworkManager.isConnected(context)) {
                    // it means we have connection
                    PreferencesManager.getInstance().setLastInternetConnection(System.currentTimeMillis());
                    // The timestamp is saved before posting, so a burst of broadcasts within one
                    // second starts only one upload.
                    sendUnpostedQuizzes();
                }
            }
        }
    }

    private void sendUnpostedQuizzes() {

        List<QuizRecordPost> quizzesToPost = DBHelper.getInstance().getUnpostedQuizzes();
        // An empty list posts nothing.
        for (int i = 0; i < quizzesToPost.size(); i++){
            DataService dataService = RestService.getInstance();
            dataService.postQuizResults(PreferencesManager.getInstance().getUserToken(), quizzesToPost.get(i), true);
            System.out.println("Sending quiz to API: " + quizzesToPost.get(i).getId());
        }

    }
}
