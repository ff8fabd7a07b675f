/*
 * Holds two background tasks for the local course cache, each keyed by a category name. The read
 * task loads a category's courses through DBHelper and hands them to CoursesListPresenter on the
 * main thread. The write task stores a list passed to execute under its category and does not
 * report back.
 */
package com.branera.branera.services;

import android.os.AsyncTask;

import com.branera.branera.model.rest.CourseLevelResponse;
import com.branera.branera.presenters.CoursesListPresenter;
import com.branera.branera.providers.DBHelper;

import java.util.ArrayList;

public class CoursesDB {

    public static class ReadCoursesDB extends AsyncTask<Void, Void, ArrayList<CourseLevelResponse>> {

        private CoursesListPresenter presenter;
        private String cateogory;

        public ReadCoursesDB(CoursesListPresenter presenter, String category) {
            this.presenter = presenter;
            cateogory = category;
        }

        @Override
        protected ArrayList<CourseLevelResponse> doInBackground(Void... params) {

            // Runs on the worker thread; the returned list becomes the argument of onPostExecute.
            ArrayList<CourseLevelResponse> courses = DBHelper.getInstance().getCourses(cateogory);
            return courses;
        }

        @Override
        protected void onPostExecute(ArrayList<CourseLevelResponse> courses) {
            super.onPostExecute(courses);
            // The presenter receives whatever DBHelper returned for this category.
            presenter.onCoursesResponse(courses);
        }
    }

    public static class WriteCoursesDB extends AsyncTask<ArrayList<CourseLevelResponse>, Void, Void> {

        private CoursesListPresenter presenter;
        private String category;

        public WriteCoursesDB(CoursesListPresenter presenter, String category) {
            this.presenter = presenter;
            this.category = category;
        }


        @Override
        protected Void doInBackground(ArrayList<CourseLevelResponse>... params) {

            // execute must be given at least one list, because only params[0] is saved; any
            // further lists are ignored and an empty call would fail on the index.
            DBHelper.getInstance().saveCourses(params[0], category);
            return null;
        }

    }
}
