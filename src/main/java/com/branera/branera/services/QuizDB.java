package com.branera.branera.services;

import android.os.AsyncTask;

import com.branera.branera.model.QuizQuestion;
import com.branera.branera.model.Syllabus;
import com.branera.branera.presenters.CourseSyllabusPresenter;
import com.branera.branera.presenters.QuizActivityPresenter;
import com.branera.branera.providers.DBHelper;

import java.util.ArrayList;

public class QuizDB {
    /**
     * Asynchronous task responsible to write a quiz to the database
     */
    public static class WriteQuizDB extends AsyncTask<ArrayList<QuizQuestion>, Void, Void> {
        /**
         * The presenter is notified once the questions are stored under this course and quiz id.
         */
        private CourseSyllabusPresenter presenter;
        private String courseId;
        private String quizId;

        /**
         * The constructor for the WriteQuizDB Async Task
         *
         * @param presenter notified within CourseSyllabusPresenter once the quiz is saved
         */
        public WriteQuizDB(CourseSyllabusPresenter presenter, String courseId, String quizId) {
            this.presenter = presenter;
            this.courseId = courseId;
            this.quizId = quizId;
        }

        @Override
        protected Void doInBackground(ArrayList<QuizQuestion>... params) {
            // Stored under courseId and quizId; ReadQuizDB looks questions up by the Syllabus
            // course id and id.
            DBHelper.getInstance().saveQuiz(params[0], courseId, quizId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            presenter.onQuizDownloadFinished(quizId);
        }
    }

    public static class ReadQuizDB extends AsyncTask<Void, Void, Syllabus> {

        private QuizActivityPresenter presenter;
        /**
         * The Syllabus passed in is filled in place and returned, not copied.
         */
        private Syllabus quiz;

        /**
         * The constructor for the ReadQuizDB Async Task
         *
         * @param presenter receives the quiz with its questions read from the database
         */
        public ReadQuizDB(QuizActivityPresenter presenter, Syllabus quiz) {
            this.presenter = presenter;
            this.quiz = quiz;
        }

        @Override
        protected Syllabus doInBackground(Void... params) {
            // Questions are set on the background thread, so the object is complete only once
            // onPostExecute runs.
            quiz.setQuizQuestions(DBHelper.getInstance().getQuiz(quiz.getCourseId(), quiz.getId()));
            return quiz;
        }

        @Override
        protected void onPostExecute(Syllabus quiz) {
            super.onPostExecute(quiz);
            presenter.onQuizQuestionsResponse(quiz);
        }
    }
}
