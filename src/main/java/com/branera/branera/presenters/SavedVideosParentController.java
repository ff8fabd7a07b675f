/*
 * Loads the saved video topic names on a background AsyncTask and hands them to the view as the
 * list of tabs.
 */
package com.branera.branera.presenters;

import com.branera.branera.services.AsyncTaskGetSavedVideoTopics;

import java.util.List;

public class SavedVideosParentController {

    /**
     * Receives the topic names found by getSavedVideoTopics.
     */
    public interface SavedVideosParentControllerView {
        void updateAvailableTabs(List<String> tabs);
    }

    private SavedVideosParentControllerView view;

    public SavedVideosParentController(SavedVideosParentControllerView v) {
        view = v;
    }

    public void destroy() {
        view = null;
    }

    /**
     * Each call starts a new task, and the result arrives later through the callback.
     */
    public void getSavedVideoTopics() {
        new AsyncTaskGetSavedVideoTopics(new AsyncTaskGetSavedVideoTopics.GetSavedVideoTopcisCallback() {
            @Override
            public void onSavedVideoTopicsRetreived(List<String> list) {
                // The view may have been destroyed meanwhile
                if(view != null) {
                    view.updateAvailableTabs(list);
                }
            }
        }).execute();
    }

}
