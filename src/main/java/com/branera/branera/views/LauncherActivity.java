/*
 * Routes app start to the main screen or the login screen, then finishes itself. For a logged-in
 * user it first registers an email with Jalvibex and Intercom. On every start, before leaving, it
 * deletes database rows for saved videos whose files no longer exist on disk.
 */
package com.branera.branera.views;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.jalvibex.library.Jalvibex;
import com.branera.branera.model.SavedVideo;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.PreferencesManager;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.io.File;
import java.util.List;

public class LauncherActivity extends AppCompatActivity {

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isLoggedIn has a side effect: an empty stored user name wipes every saved session value
        // first.
        if (isLoggedIn()) {
            String userName= PreferencesManager.getInstance().getLastKnownUserName();
            // A user name containing both "@" and "." is used as the email. Otherwise the stored
            // email is registered with Jalvibex and Intercom.
            if(userName.contains("@") && userName.contains(".")){
                Jalvibex.setEmail(userName);
                Registration registration = Registration.create().withEmail(userName);
                Intercom.client().registerIdentifiedUser(registration);
            }else{
                Jalvibex.setEmail(PreferencesManager.getInstance().getLastKnownUserEmail());
                Registration registration = Registration.create().withEmail(PreferencesManager.getInstance().getLastKnownUserEmail());
                Intercom.client().registerIdentifiedUser(registration);
            }
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LogInActivity.class);
        }

        // check if there are any videos that were deleted from device, but were not removed from database
        removeMissingVideosFromDatabase();

        startActivity(intent);
        // Finishing here keeps the launcher out of the back stack, so Back from the next screen
        // does not land on it.
        finish();
    }

    private void removeMissingVideosFromDatabase(){
        List<SavedVideo> savedVideos = DBHelper.getInstance().getAllSavedVideos();
        // Each entry is checked inside its own try, so one failing entry is logged and skipped
        // without stopping the rest of the cleanup.
        if(savedVideos != null){
            for(int index=0; index<savedVideos.size(); index ++) {
                try{
                    if(savedVideos.get(index) != null){
                        File file = new File(savedVideos.get(index).getPath());
                        // Only the database row is removed, by video id; nothing is done on disk
                        // because the file is already gone.
                        if(!file.exists()){
                            DBHelper.getInstance().deleteSavedVideo(savedVideos.get(index).getId());
                        }
                    }
                } catch (Exception e){
                    Log.e(LauncherActivity.class.getSimpleName(), Log.getStackTraceString(e));
                }
            }
        }
    }

    public boolean isLoggedIn() {
        // An empty user name counts as a broken session: token, login time, device registration
        // and stored names are all reset, and the final isUserLoggedIn read comes after that
        // reset.
        if (PreferencesManager.getInstance().getLastKnownUserName().isEmpty()) {
            PreferencesManager.getInstance().setUserLoggedIn(false);
            PreferencesManager.getInstance().setUserToken(null);
            PreferencesManager.getInstance().setLastLogInTime(0L);
            PreferencesManager.getInstance().setDeviceRegistered(false);
            PreferencesManager.getInstance().setLastKnownUserName("");
            PreferencesManager.getInstance().setLastKnownUserEmail("");
        }
        return PreferencesManager.getInstance().isUserLoggedIn();
    }
}
