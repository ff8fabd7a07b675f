/*
 * Reads the saved videos for one topic from DBHelper on a background thread. The callback both
 * supplies the topic and receives the resulting list, which is delivered on the main thread in
 * onPostExecute.
 */
package com.branera.branera.services;

import android.os.AsyncTask;

import com.branera.branera.model.SavedVideo;
import com.branera.branera.providers.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous Task that allows to read data in background
 */
public class AsyncTaskGetSavedVideosForTopic extends AsyncTask<Void, Void, Void> {

    private ReadSavedVideosDBCallback callback;
    private List<SavedVideo> savedVideos;

    public AsyncTaskGetSavedVideosForTopic(ReadSavedVideosDBCallback callback) {

        this.callback = callback;
        savedVideos = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // getTopic is called on the worker thread, not the main thread.
        savedVideos = DBHelper.getInstance().getSavedVideosForTopic(callback.getTopic());
        return null;
    }

    @Override
    protected void onPostExecute(Void temp) {
        super.onPostExecute(temp);
        callback.onSavedVideosRetrieved(savedVideos);
    }

    public interface ReadSavedVideosDBCallback {
        void onSavedVideosRetrieved(List<SavedVideo> savedVideos);

        /**
         * Read once per task, when the background query starts.
         */
        String getTopic();
    }
}
