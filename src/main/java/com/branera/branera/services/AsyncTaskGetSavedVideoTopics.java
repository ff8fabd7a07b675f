/*
 * Loads the names of saved video topics from DBHelper on a background thread. The list is handed
 * to the caller's callback on the main thread once the query finishes.
 */
package com.branera.branera.services;

import android.os.AsyncTask;

import com.branera.branera.providers.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class AsyncTaskGetSavedVideoTopics extends AsyncTask<Void, Void, Void> {

    private GetSavedVideoTopcisCallback callback;
    private List<String> topics;

    public AsyncTaskGetSavedVideoTopics(GetSavedVideoTopcisCallback callback) {
        this.callback = callback;
        topics = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Replaces the empty starting list, so the callback receives exactly what DBHelper
        // returns.
        topics = DBHelper.getInstance().getSavedVideoTopics();
        return null;
    }

    @Override
    protected void onPostExecute(Void temp) {
        super.onPostExecute(temp);
        callback.onSavedVideoTopicsRetreived(topics);
    }

    public interface GetSavedVideoTopcisCallback {
        void onSavedVideoTopicsRetreived(List<String> topics);
    }
}
