/*
 * Moves the in-progress course list between the database and the list presenter off the main
 * thread. ReadInProgressCoursesDB loads the list in the background and hands it to the presenter's
 * onInProgressCoursesResponse on the main thread. WriteInProgressCoursesDB stores a list and
 * reports nothing back.
 */
package com.branera.branera.services;

import android.os.AsyncTask;

import com.branera.branera.model.CourseInProgress;
import com.branera.branera.presenters.InProgressListPresenter;
import com.branera.branera.providers.DBHelper;

import java.util.ArrayList;

public class InProgressCoursesDB {
    public static class ReadInProgressCoursesDB extends AsyncTask<Void, Void, ArrayList<CourseInProgress>> {

        private InProgressListPresenter presenter;

        public ReadInProgressCoursesDB(InProgressListPresenter presenter){
            this.presenter = presenter;
        }
        @Override
        protected ArrayList<CourseInProgress> doInBackground(Void... params) {
            // Runs on a worker thread so the database query does not block the UI.
            ArrayList<CourseInProgress> coursesInProgress = DBHelper.getInstance().getCoursesInProgress();
            return coursesInProgress;
        }

        @Override
        protected void onPostExecute(ArrayList<CourseInProgress> coursesInProgress) {
            super.onPostExecute(coursesInProgress);
            // onPostExecute runs on the main thread, so the presenter may update views directly.
            presenter.onInProgressCoursesResponse(coursesInProgress);
        }
    }

    /**
     * Asynchronous task composed of a write of the courses to the database
     */
    public static class WriteInProgressCoursesDB extends AsyncTask<ArrayList<CourseInProgress>, Void, Void> {
        private InProgressListPresenter presenter;

        /**
         * The constructor for the WriteInProgressCoursesDB Async Task
         *
         * @param presenter the presenter of the in progress courses list
         */
        public WriteInProgressCoursesDB(InProgressListPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        protected Void doInBackground(ArrayList<CourseInProgress>... params) {
            // Only the first list passed to execute is saved.
            DBHelper.getInstance().saveCoursesInProgress(params[0]);
            return null;
        }
    }
}
