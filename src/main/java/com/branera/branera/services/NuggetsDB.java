package com.branera.branera.services;

import android.os.AsyncTask;

import com.branera.branera.model.Nugget;
import com.branera.branera.presenters.NuggetsListPresenter;
import com.branera.branera.providers.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class NuggetsDB {
    /**
     * Asynchronous task composed of a write to the database
     */
    public static class WriteNuggetsDB extends AsyncTask<ArrayList<Nugget>, Void, Void> {
        /**
         * The presenter is stored, but the write sends no callback.
         */
        private NuggetsListPresenter presenter;

        /**
         * The constructor for the WriteNuggetsDB Async Task
         *
         * @param presenter the presenter of the nuggets list
         */
        public WriteNuggetsDB(NuggetsListPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected Void doInBackground(ArrayList<Nugget>... params) {
            // Only the first list passed to execute is saved.
            DBHelper.getInstance().saveNuggets(params[0]);
            return null;
        }
    }

    public static class ReadNuggetsDB extends AsyncTask<Void, Void, ArrayList<Nugget>> {

        private NuggetsListPresenter presenter;

        /**
         * The constructor for the ReadNuggetsDB Async Task
         *
         * @param presenter the presenter that receives the nuggets read from the database
         */
        public ReadNuggetsDB(NuggetsListPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected ArrayList<Nugget> doInBackground(Void... params) {
            // contains is a linear scan per nugget, e.g. 200 nuggets against 50 ids is about
            // 10,000 comparisons.
            List<String> savedVideosIds = new ArrayList<>(DBHelper.getInstance().getSavedVideosIds());
            ArrayList<Nugget> nuggets = DBHelper.getInstance().getNuggets();
            for (int i = 0; i < nuggets.size(); i++) {
                // A nugget counts as downloaded when its id has a saved video row.
                nuggets.get(i).setIsDownloaded(savedVideosIds.contains(nuggets.get(i).getId()));
            }
            return nuggets;
        }

        @Override
        protected void onPostExecute(ArrayList<Nugget> nuggets) {
            super.onPostExecute(nuggets);
            presenter.onNuggetsResponse(nuggets);
        }
    }
}
