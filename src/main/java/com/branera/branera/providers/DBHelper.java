/*
 * Keeps the app's offline data (saved videos, courses in progress, course listings, nuggets,
 * syllabus entries, quiz questions and answers, and quiz results) in one SQLite database, shared
 * through a process-wide instance that initializeInstance must create before getInstance is
 * called. onCreate builds every table from the string constants below, onUpgrade patches databases
 * stored at older versions, and onOpen turns on foreign keys so that deleting a saved video,
 * nugget or syllabus row also deletes its tag rows. Each save method turns model objects into
 * ContentValues rows, often deleting the matching rows first so that a save replaces a whole list,
 * category or course. Each read method walks a Cursor, closes it in a finally block and rebuilds
 * model objects, with helper queries on the same connection filling in tags and answers. No method
 * uses a transaction, so every insert, update and delete commits on its own.
 */
package com.branera.branera.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.branera.branera.model.Course;
import com.branera.branera.model.CourseInProgress;
import com.branera.branera.model.Nugget;
import com.branera.branera.model.QuizAnswer;
import com.branera.branera.model.QuizQuestion;
import com.branera.branera.model.SavedVideo;
import com.branera.branera.model.Syllabus;
import com.branera.branera.model.Tag;
import com.branera.branera.model.rest.CourseLevelResponse;
import com.branera.branera.model.rest.QuizRecordPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, which opens or creates the database file on the first
 * getReadableDatabase or getWritableDatabase call and hands schema work to onCreate or onUpgrade
 * before onOpen runs.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Used as the log tag when the stored question count of a syllabus entry cannot be parsed in
     * getSyllabusList.
     */
    private static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Passed to SQLiteOpenHelper. A fresh install runs onCreate directly at this version, and a
     * file stored at version 1 or 2 runs onUpgrade instead.
     */
    public static final int DATABASE_VERSION = 3;
    /**
     * Holds the one shared helper. It is written only inside initializeInstance and read only
     * inside getInstance, and both run under the class lock.
     */
    private static DBHelper instance;

    /**
     * getReadableDatabase opens the database if it is not open yet, which can run onCreate or
     * onUpgrade first. The number returned is therefore the version after any upgrade.
     */
    public int getCurrentDatabaseVersion() {
        return this.getReadableDatabase().getVersion();
    }

    /**
     * Creates the shared instance on the first call only. Later calls are ignored even when they
     * pass a different Context, so the first Context is the one kept. Synchronisation stops two
     * threads from each building a helper.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
    }

    /**
     * Throws IllegalStateException instead of returning null when initializeInstance has not run
     * yet, so a wrong call order fails at once.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DBHelper.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * The database file name and schema version are fixed here, with no CursorFactory. The
     * constructor is public, so code can also build helpers outside the shared instance.
     */
    public DBHelper(Context context) {
        super(context, "LINUX_ACADEMY_SQLITE_DB", null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Runs only for a database with no schema yet and creates every table at the current version.
     * Each tag table is created right after the table its foreign key points to.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE_SAVED_VIDEOS);
        db.execSQL(CREATE_TABLE_SAVED_VIDEOS_TAGS);
        db.execSQL(CREATE_TABLE_IN_PROGRESS_COURSES);
        db.execSQL(CREATE_TABLE_COURSES);
        db.execSQL(CREATE_TABLE_COURSES_SECTIONS);
        db.execSQL(CREATE_TABLE_NUGGETS);
        db.execSQL(CREATE_TABLE_NUGGETS_TAGS);
        db.execSQL(CREATE_TABLE_SYLLABUS);
        db.execSQL(CREATE_TABLE_SYLLABUS_TAGS);
        db.execSQL(CREATE_TABLE_QUIZ_QUESTION);
        db.execSQL(CREATE_TABLE_QUIZ_ANSWER);
        db.execSQL(CREATE_TABLE_QUIZ_RESULT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The stored version alone picks the branch. A database at version 1 takes the first case,
        // one at version 2 takes the second, and any other starting version hits default and is
        // left unchanged. Example: an upgrade from 1 to 3 creates the quiz tables and rebuilds the
        // saved videos table, and never reaches case 2.
        switch (oldVersion) {
            case 1:
                // From version 1, the three quiz tables are added and TABLE_SAVED_VIDEOS is
                // recreated from the current statement, as in the version 2 step.
                db.execSQL(CREATE_TABLE_QUIZ_QUESTION);
                db.execSQL(CREATE_TABLE_QUIZ_ANSWER);
                db.execSQL(CREATE_TABLE_QUIZ_RESULT);
                // Dropping the table throws away every saved video row before the table is created
                // again with the current columns, so saved videos do not survive this upgrade.
                db.execSQL("DROP TABLE IF EXISTS TABLE_SAVED_VIDEOS");
                db.execSQL(CREATE_TABLE_SAVED_VIDEOS);
                break;
            // From version 2 only the saved videos table is rebuilt, which again empties it.
            case 2:
                db.execSQL("DROP TABLE IF EXISTS TABLE_SAVED_VIDEOS");
                db.execSQL(CREATE_TABLE_SAVED_VIDEOS);
                break;
            default:
                break;
        }
    }

    // Saved videos table create statement
    private static final String CREATE_TABLE_SAVED_VIDEOS = "CREATE TABLE TABLE_SAVED_VIDEOS"
            + "(DB_SAVED_VIDEO_ID TEXT UNIQUE,DB_SAVED_VIDEO_NAME TEXT,"
            + "DB_SAVED_VIDEO_PATH TEXT,DB_SAVED_VIDEO_SECTION_ID TEXT,"
            + "DB_SAVED_VIDEO_COURSE_ID TEXT,DB_SAVED_VIDEO_IS_NUGGET TEXT,"
            + "DB_SAVED_VIDEO_IS_COMPLETED TEXT,KEY_SAVED_VIDEO_COURSE_TOPIC TEXT,"
            + "KEY_SAVED_VIDEO_COURSE_TITLE TEXT,KEY_SAVED_VIDEO_ORDER TEXT,"
            + "DB_SAVED_VIDEO_ADDED_DATE TEXT)";

    // Saved video tags table create statement
    private static final String CREATE_TABLE_SAVED_VIDEOS_TAGS = "CREATE TABLE TABLE_SAVED_VIDEOS_TAGS("
            + "DB_SAVED_VIDEO_TAG_VIDEO_ID TEXT,DB_SAVED_VIDEO_TAG_ID TEXT,"
            + "DB_SAVED_VIDEO_TAG_NAME TEXT,"
            + "  FOREIGN KEY (DB_SAVED_VIDEO_TAG_VIDEO_ID) REFERENCES "
            + "TABLE_SAVED_VIDEOS(DB_SAVED_VIDEO_ID) ON DELETE CASCADE);";

    // Courses in progress table create statement
    private static final String CREATE_TABLE_IN_PROGRESS_COURSES = "CREATE TABLE TABLE_IN_PROGRESS_COURSES"
            + "(DB_IN_PROGRESS_COURSE_ID TEXT,DB_IN_PROGRESS_COURSE_PROGRESS TEXT,"
            + "DB_IN_PROGRESS_COURSE_TITLE TEXT,DB_IN_PROGRESS_COURSE_TOPIC TEXT)";

    // Courses table create statement
    private static final String CREATE_TABLE_COURSES = "CREATE TABLE TABLE_COURSES"
            + "(DB_COURSE_ID TEXT,DB_COURSE_ID_SECTION TEXT,"
            + "DB_COURSE_CATEGORY TEXT,DB_COURSE_TITLE TEXT,"
            + "DB_COURSE_DESC TEXT,DB_COURSE_TOPIC TEXT,"
            + "DB_COURSE_LEVEL TEXT,DB_COURSE_DURATION TEXT,"
            + "DB_COURSE_ORDER INTEGER,DB_COURSE_IMGURL TEXT,"
            + "DB_COURSE_PROGRESS INTEGER)";

    // Course sections table create statement
    private static final String CREATE_TABLE_COURSES_SECTIONS = "CREATE TABLE TABLE_COURSES_SECTIONS"
            + "(DB_COURSE_SECTION_ID TEXT,DB_COURSE_SECTION_CATEGORY TEXT,"
            + "DB_COURSE_SECTION_TITLE TEXT)";

    // Nuggets table create statement
    private static final String CREATE_TABLE_NUGGETS = "CREATE TABLE TABLE_NUGGETS"
            + "(DB_NUGGET_ID TEXT UNIQUE,DB_NUGGET_TITLE TEXT,"
            + "DB_NUGGET_DESCRIPTION TEXT,DB_NUGGET_URGENCY TEXT,"
            + "DB_NUGGET_DIFFICULTY TEXT,DB_NUGGET_DATE_CREATED TEXT,"
            + "DB_NUGGET_PUBLIC TEXT,DB_NUGGET_TXT_URL TEXT)";

    // Saved nuggets tags table create statement
    private static final String CREATE_TABLE_NUGGETS_TAGS = "CREATE TABLE TABLE_NUGGETS_TAGS("
            + "DB_NUGGET_TAG_NUGGET_ID TEXT,DB_NUGGET_TAG_ID TEXT,"
            + "DB_NUGGET_TAG_NAME TEXT,"
            + "  FOREIGN KEY (DB_NUGGET_TAG_NUGGET_ID) REFERENCES "
            + "TABLE_NUGGETS(DB_NUGGET_ID) ON DELETE CASCADE);";

    // Syllabus table create statement
    private static final String CREATE_TABLE_SYLLABUS = "CREATE TABLE TABLE_SYLLABUS"
            + "(DB_SYLLABUS_ID TEXT UNIQUE,DB_SYLLABUS_TITLE TEXT,"
            + "DB_SYLLABUS_DESCRIPTION TEXT,DB_SYLLABUS_TYPE TEXT,"
            + "DB_SYLLABUS_INACTIVE TEXT,DB_SYLLABUS_DURATION TEXT,"
            + "DB_SYLLABUS_SYLL_ORDER TEXT,DB_SYLLABUS_ORDER TEXT,DB_SYLLABUS_TABLE_ORDER INTEGER,"
            + "DB_SYLLABUS_SUGGESTED_DURATION REAL,DB_SYLLABUS_SUGGESTED_NUM_QUESTIONS TEXT,"
            + "DB_SYLLABUS_COURSE_ID TEXT,DB_SYLLABUS_PUBLIC TEXT,"
            + "DB_SYLLABUS_COMPLETED TEXT)";

    // Saved syllabus tags table create statement
    private static final String CREATE_TABLE_SYLLABUS_TAGS = "CREATE TABLE TABLE_SYLLABUS_TAG("
            + "DB_SYLLABUS_TAG_SYLLABUS_ID TEXT,DB_SYLLABUS_TAG_ID TEXT,"
            + "DB_SYLLABUS_TAG_NAME TEXT,"
            + "  FOREIGN KEY (DB_SYLLABUS_TAG_SYLLABUS_ID) REFERENCES "
            + "TABLE_SYLLABUS(DB_SYLLABUS_ID) ON DELETE CASCADE);";

    // Quiz questions table create statement
    private static final String CREATE_TABLE_QUIZ_QUESTION = "CREATE TABLE TABLE_QUIZ_QUESTION"
            + "(DB_QUIZ_QUESTION_SYLLABUS_ID TEXT,DB_QUIZ_QUESTION_ID TEXT UNIQUE,"
            + "DB_QUIZ_QUESTION_QUESTION TEXT,DB_QUIZ_QUESTION_EXPLANATION TEXT)";

    // Quiz answers table create statement
    private static final String CREATE_TABLE_QUIZ_ANSWER = "CREATE TABLE TABLE_QUIZ_ANSWER"
            + "(DB_QUIZ_ANSWER_QUESTION_ID TEXT,DB_QUIZ_ANSWER_ID TEXT,"
            + "DB_QUIZ_ANSWER_ANSWER TEXT,DB_QUIZ_ANSWER_IS_CORRECT TEXT)";

    // Quiz results table create statement
    private static final String CREATE_TABLE_QUIZ_RESULT = "CREATE TABLE TABLE_QUIZ_RESULT"
            + "(DB_QUIZ_RESULT_ID TEXT,DB_QUIZ_RESULT_COURSE_ID TEXT,"
            + "DB_QUIZ_RESULT_GRADE_PERCENT REAL,DB_QUIZ_RESULT_NUM_CORRECT INTEGER,"
            + "DB_QUIZ_RESULT_NUM_INCORRECT INTEGER,DB_QUIZ_RESULT_PASS INTEGER)";

    // *** SAVED VIDEOS SQLITE CRUD METHODS ***
    public void addSavedVideo(SavedVideo videoToSave) {

        // Acquire a reference of the writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Values for the new database item
        ContentValues values = new ContentValues();
        // Inserts one saved video row. DB_SAVED_VIDEO_ID is UNIQUE, so saving a video whose id is
        // already stored makes the insert fail. SQLiteDatabase.insert reports that by returning
        // -1, which is not checked here, and the stored row stays as it was.
        values.put("DB_SAVED_VIDEO_ID", videoToSave.getId());
        values.put("DB_SAVED_VIDEO_NAME", videoToSave.getTitle());
        values.put("DB_SAVED_VIDEO_PATH", videoToSave.getPath());
        values.put("DB_SAVED_VIDEO_SECTION_ID", videoToSave.getSectionId());
        values.put("DB_SAVED_VIDEO_COURSE_ID", videoToSave.getCourseId());
        // Both flags are read back in getAllSavedVideos and getSavedVideosForTopic by comparing
        // getInt with 1. A value that reads as anything other than 1 becomes false there.
        values.put("DB_SAVED_VIDEO_IS_COMPLETED", videoToSave.isCompleted());
        values.put("DB_SAVED_VIDEO_IS_NUGGET", videoToSave.isNugget());
        // Stores the current time in milliseconds since the epoch, taken at the moment of the
        // insert, in a TEXT column.
        values.put("DB_SAVED_VIDEO_ADDED_DATE", System.currentTimeMillis());
        // These KEY_ columns are what getSavedVideoTopics groups by and what
        // getSavedVideosForTopic filters and sorts by. A null topic is what places a video in the
        // Nuggets list of getSavedVideosForTopic.
        values.put("KEY_SAVED_VIDEO_COURSE_TOPIC", videoToSave.getCourseTopic());
        values.put("KEY_SAVED_VIDEO_COURSE_TITLE", videoToSave.getCourseTitle());
        values.put("KEY_SAVED_VIDEO_ORDER", videoToSave.getOrder());

        db.insert("TABLE_SAVED_VIDEOS", null, values);

    }

    /**
     * Changes only the path of the row with this id. If no row has the id, nothing changes and no
     * error is raised. A non-empty path is what later marks the video as downloaded and puts its
     * id into getSavedVideosIds.
     */
    public void setSavedVideoPath(String videoId, String savedVideoPath) {

        // Acquire a reference of the writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Update the database item
        ContentValues values = new ContentValues();
        values.put("DB_SAVED_VIDEO_PATH", savedVideoPath);

        db.update("TABLE_SAVED_VIDEOS", values, "DB_SAVED_VIDEO_ID=?", new String[] {videoId});

    }

    /**
     * Writes the flag as 1 or 0 so that the readers' getInt == 1 check maps it back to the same
     * boolean.
     */
    public void setSavedVideoAsComplete(String videoId, boolean complete) {

        // Acquire a reference of the writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Update the database item
        ContentValues values = new ContentValues();
        values.put("DB_SAVED_VIDEO_IS_COMPLETED", complete ? 1 : 0);

        db.update("TABLE_SAVED_VIDEOS", values, "DB_SAVED_VIDEO_ID=?", new String[] {videoId});

    }

    /**
     * Returns the number of rows deleted, so 0 means no saved video had this id. Because the id
     * column is UNIQUE, at most one row matches a non-null id. With foreign keys on, the cascade
     * also removes that video's rows in TABLE_SAVED_VIDEOS_TAGS.
     */
    public int deleteSavedVideo(String videoId) {

        // Acquire a reference to the database
        SQLiteDatabase db = this.getWritableDatabase();

        // Sql parameters
        String where = "DB_SAVED_VIDEO_ID=?";
        String[] whereArgs = new String[] {videoId};

        // Delete record from database
        return db.delete("TABLE_SAVED_VIDEOS", where, whereArgs);

    }

    /**
     * Returns one entry per distinct course topic among saved videos, ordered by how many videos
     * each topic has, largest first.
     */
    public List<String> getSavedVideoTopics() {

        // Array to store topics
        List<String> retVal = new ArrayList<>();

        // Topics ordered by how many saved videos they have
        String selectQuery = "SELECT  a.KEY_SAVED_VIDEO_COURSE_TOPIC"
                + " FROM TABLE_SAVED_VIDEOS a"
                + " GROUP BY  a.KEY_SAVED_VIDEO_COURSE_TOPIC"
                + " ORDER BY COUNT(KEY_SAVED_VIDEO_COURSE_TOPIC) DESC ";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute the query and get the cursor
        Cursor c = db.rawQuery(selectQuery, null);

        try {

            // Looping through all select rows and adding to list
            if (c.moveToFirst()) {
                do {

                    // get the column index
                    int topicIndex = c.getColumnIndex("KEY_SAVED_VIDEO_COURSE_TOPIC");


                    // if the column exists get the value in the cursor and append to list
                    if (topicIndex >= 0) {
                        // COUNT of a column skips NULLs, so the group of videos without a topic
                        // counts as 0 and sorts last, yet it still adds one null entry to the
                        // list. Example: three rows with topic A, one with topic B and two with no
                        // topic give A, B, null. Topics with equal counts come back in no fixed
                        // order.
                        retVal.add(c.getString(topicIndex));
                    }

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }


        return retVal;
    }

    /**
     * Reads every saved video row. The query has no ORDER BY, so the list comes back in whatever
     * order SQLite returns.
     */
    public List<SavedVideo> getAllSavedVideos() {

        // Array to store the saved videos
        List<SavedVideo> savedVideos = new ArrayList<>();

        // Select all query
        String selectQuery = "SELECT  a.* FROM TABLE_SAVED_VIDEOS a ";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute the query and get the cursor
        Cursor c = db.rawQuery(selectQuery, null);

        try {

            // Looping through all select rows and adding to list
            if (c.moveToFirst()) {
                do {

                    SavedVideo video = new SavedVideo();
                    video.setId(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_ID")));
                    video.setTitle(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_NAME")));
                    video.setPath(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_PATH")));
                    video.setSectionId(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_SECTION_ID")));
                    video.setCourseId(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_COURSE_ID")));
                    // Each flag is true only when the column reads as the integer 1. A NULL column
                    // reads as 0 and so becomes false.
                    video.setIsNugget(c.getInt(c.getColumnIndex("DB_SAVED_VIDEO_IS_NUGGET")) == 1);
                    video.setIsCompleted(c.getInt(c.getColumnIndex("DB_SAVED_VIDEO_IS_COMPLETED")) == 1);


                    // get the column index
                    int orderIndex = c.getColumnIndex("KEY_SAVED_VIDEO_ORDER");

                    // if the column exists get the value in the cursor and append to list
                    if (orderIndex >= 0) {
                        video.setOrder(c.getString(orderIndex));
                    }

                    // get the column index
                    int titleIndex = c.getColumnIndex("KEY_SAVED_VIDEO_COURSE_TITLE");

                    // if the column exists get the value in the cursor and append to list
                    if (titleIndex >= 0) {
                        video.setCourseTitle(c.getString(titleIndex));
                    }

                    int topicIndex = c.getColumnIndex("KEY_SAVED_VIDEO_COURSE_TOPIC");

                    // if the column exists get the value in the cursor and append to list
                    if (topicIndex >= 0) {
                        video.setCourseTopic(c.getString(topicIndex));
                    }

                    // check whether a path for the video exists
                    // if yes then the video is downloaded, set is downloaded to true
                    if (!TextUtils.isEmpty(video.getPath())) {
                        video.setIsDownloaded(true);
                    }

                    // adding to list
                    savedVideos.add(video);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return savedVideos;
    }

    /**
     * topic must not be null, because equalsIgnoreCase is called on it.
     */
    public List<SavedVideo> getSavedVideosForTopic(String topic) {

        // Array to store the saved videos
        List<SavedVideo> savedVideos = new ArrayList<>();

        String selectQuery;
        // Stays null for the Nuggets query, which has no placeholder, so rawQuery binds nothing in
        // that case.
        String[] selectionArgs = null;

        // The value Nuggets, in any letter case, selects rows whose topic IS NULL, sorted by their
        // own order. Any other value selects rows with exactly that topic, passed as a bound
        // parameter.
        if (!topic.equalsIgnoreCase("Nuggets")) {
            // Select all query
            selectQuery = "SELECT  a.* FROM TABLE_SAVED_VIDEOS a "
                + " LEFT JOIN TABLE_COURSES b ON a.KEY_SAVED_VIDEO_COURSE_TITLE"
                + " = b.DB_COURSE_TITLE AND a.KEY_SAVED_VIDEO_COURSE_TOPIC"
                + " = b.DB_COURSE_CATEGORY"
                + " WHERE a.KEY_SAVED_VIDEO_COURSE_TOPIC = ?"
                + " ORDER BY a.DB_SAVED_VIDEO_COURSE_ID, b.DB_COURSE_ORDER"
                + ", b.DB_COURSE_ID_SECTION, a.KEY_SAVED_VIDEO_ORDER"
                + " ASC ";
            // The LEFT JOIN keeps videos that have no matching course row. Within one course id,
            // those videos have NULL course columns and sort before matched ones. Matched videos
            // are ordered by course id, then course order, then section, then their own order.
            // KEY_SAVED_VIDEO_ORDER is TEXT and sorts as text, so 10 comes before 9. If several
            // course rows match on title and category, the video appears once per match.
            selectionArgs = new String[] {topic};
        }
        else {
            // Nuggets are saved without a course topic
            selectQuery = "SELECT  a.* FROM TABLE_SAVED_VIDEOS a "
                + " WHERE a.KEY_SAVED_VIDEO_COURSE_TOPIC IS NULL  "
                + " ORDER BY a.KEY_SAVED_VIDEO_ORDER"
                + " ASC ";
        }


        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute the query and get the cursor
        Cursor c = db.rawQuery(selectQuery, selectionArgs);

        try {

            // Looping through all select rows and adding to list
            if (c.moveToFirst()) {
                do {

                    SavedVideo video = new SavedVideo();
                    video.setId(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_ID")));
                    video.setTitle(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_NAME")));
                    video.setPath(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_PATH")));
                    video.setSectionId(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_SECTION_ID")));
                    video.setCourseId(c.getString(c.getColumnIndex("DB_SAVED_VIDEO_COURSE_ID")));
                    video.setIsNugget(c.getInt(c.getColumnIndex("DB_SAVED_VIDEO_IS_NUGGET")) == 1);
                    video.setIsCompleted(c.getInt(c.getColumnIndex("DB_SAVED_VIDEO_IS_COMPLETED")) == 1);


                    // get the column index
                    int orderIndex = c.getColumnIndex("KEY_SAVED_VIDEO_ORDER");

                    // if the column exists get the value in the cursor and append to list
                    if (orderIndex > 0) {
                        video.setOrder(c.getString(orderIndex));
                    }

                    // get the column index
                    int titleIndex = c.getColumnIndex("KEY_SAVED_VIDEO_COURSE_TITLE");

                    // if the column exists get the value in the cursor and append to list
                    if (titleIndex > 0) {
                        video.setCourseTitle(c.getString(titleIndex));
                    }

                    int topicIndex = c.getColumnIndex("KEY_SAVED_VIDEO_COURSE_TOPIC");

                    // if the column exists get the value in the cursor and append to list
                    if (topicIndex > 0) {
                        video.setCourseTopic(c.getString(topicIndex));
                    }

                    // check whether a path for the video exists
                    // if yes then the video is downloaded, set is downloaded to true
                    if (!TextUtils.isEmpty(video.getPath())) {
                        video.setIsDownloaded(true);
                    }

                    // adding to list
                    savedVideos.add(video);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return savedVideos;
    }

    /**
     * Counts by fetching every row and taking the cursor's size, which is 0 for an empty table.
     * The cursor is closed in finally after the count has been read.
     */
    public int getSavedVideosCount() {

        // Select all query
        String selectQuery = "SELECT  * FROM TABLE_SAVED_VIDEOS";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute query and get cursor
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            // Return the count
            return c.getCount();

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns ids only for saved videos that have a non-empty path. Rows saved without a path are
     * left out.
     */
    public List<String> getSavedVideosIds() {

        // Array to store the saved videos ids
        List<String> savedVideosIds = new ArrayList<>();

        // The fields to select
        String[] selectFields = {"DB_SAVED_VIDEO_PATH", "DB_SAVED_VIDEO_ID"};

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(
                "TABLE_SAVED_VIDEOS",
                selectFields,
                null,
                null,
                null,
                null,
                null
        );

        try {
            if (c.moveToFirst()) {
                do {
                    // only add to the list if a path exists to the saved video
                    if (!TextUtils.isEmpty(c.getString(0))) {
                        String savedVideoId = c.getString(c.getColumnIndex("DB_SAVED_VIDEO_ID"));
                        savedVideosIds.add(savedVideoId);
                    }

                } while (c.moveToNext());
            }

        } finally {

            if (c != null) {
                c.close();
            }
        }

        return savedVideosIds;

    }
    
    /**
     * Returns null both when no row has this id and when the row's path is NULL.
     */
    public String getSavedVideoPath(String videoId) {

        // For storing result
        String path = null;

        // The fields to select
        String[] selectFields = {"DB_SAVED_VIDEO_PATH"};

        // Where fields
        String[] whereFields = new String[] {videoId};

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(
                "TABLE_SAVED_VIDEOS",
                selectFields,
                "DB_SAVED_VIDEO_ID=?",
                whereFields,
                null,
                null,
                null
        );

        try {
            if (c.moveToFirst()) {
                // The id column is UNIQUE, so at most one row comes back and only the first is
                // read.
                path = c.getString(0);
            }

        } finally {

            if (c != null) {
                c.close();
            }
        }

        return path;

    }

    //*** IN PROGRESS COURSES CRUD METHODS ***/
    public void saveCoursesInProgress(List<CourseInProgress> coursesInProgress) {

        // Get reference to writable database
        SQLiteDatabase db = this.getWritableDatabase();
        // Replaces the whole table. Every stored row is deleted first, then one row is inserted
        // per list entry, in list order. An empty list leaves the table empty. A null list fails
        // on size() after the delete has already run.
        db.delete("TABLE_IN_PROGRESS_COURSES", null, null);

        // Parse the courses saving them to database
        for (int i = 0; i < coursesInProgress.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("DB_IN_PROGRESS_COURSE_ID", coursesInProgress.get(i).getId());
            values.put("DB_IN_PROGRESS_COURSE_PROGRESS", coursesInProgress.get(i).getProgress());
            values.put("DB_IN_PROGRESS_COURSE_TITLE", coursesInProgress.get(i).getTitle());
            values.put("DB_IN_PROGRESS_COURSE_TOPIC", coursesInProgress.get(i).getTopic());

            db.insert("TABLE_IN_PROGRESS_COURSES", null, values);

        }

    }

    /**
     * Returns the rows in SQLite's own order, since the query has no ORDER BY. Progress comes back
     * as the string held in its TEXT column.
     */
    public ArrayList<CourseInProgress> getCoursesInProgress() {

        // List of courses to return
        ArrayList<CourseInProgress> coursesInProgress = new ArrayList<>();

        // Select all query
        String selectQuery = "SELECT  * FROM TABLE_IN_PROGRESS_COURSES";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute query and get cursor
        Cursor c = db.rawQuery(selectQuery, null);

        try {

            // Looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    CourseInProgress courseInProgress = new CourseInProgress();
                    courseInProgress.setId(c.getString(c.getColumnIndex("DB_IN_PROGRESS_COURSE_ID")));
                    courseInProgress.setProgress(c.getString(c.getColumnIndex("DB_IN_PROGRESS_COURSE_PROGRESS")));
                    courseInProgress.setTitle(c.getString(c.getColumnIndex("DB_IN_PROGRESS_COURSE_TITLE")));
                    courseInProgress.setTopic(c.getString(c.getColumnIndex("DB_IN_PROGRESS_COURSE_TOPIC")));

                    coursesInProgress.add(courseInProgress);

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return coursesInProgress;

    }

    //*** COURSES CRUD METHODS ***/
    public void saveCourses(List<CourseLevelResponse> coursesResponse, String category) {

        // Get reference to writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Parse the courses into the respective database fields
        ContentValues values = new ContentValues();

            // Replaces a single category and leaves other categories untouched. Its course rows
            // and section rows are deleted first. Each CourseLevelResponse then becomes a section
            // whose id is its list index as a string. Each of its courses is stored with that same
            // index in DB_COURSE_ID_SECTION, and getCourses joins them back on that index plus the
            // category. Example: the second level of category X becomes section 1, and each of its
            // courses gets section 1 and category X.
            db.delete("TABLE_COURSES", "DB_COURSE_CATEGORY = ?", new String[]{category});
            db.delete("TABLE_COURSES_SECTIONS", "DB_COURSE_SECTION_CATEGORY = ?", new String[]{category});

            // Parse the sections
            for (int i = 0; i < coursesResponse.size(); i++) {
                // One ContentValues object serves both section and course inserts. It is cleared
                // after every insert so that section columns never leak into course rows, or
                // course columns into section rows.
                values.put("DB_COURSE_SECTION_ID", String.valueOf(i));
                values.put("DB_COURSE_SECTION_TITLE", coursesResponse.get(i).getName());
                values.put("DB_COURSE_SECTION_CATEGORY", category);

                db.insert("TABLE_COURSES_SECTIONS", null, values);

                values.clear();

                // Parse the courses
                for (int j = 0; j < coursesResponse.get(i).getCourses().size(); j++) {
                    values.put("DB_COURSE_ID_SECTION", String.valueOf(i));
                    values.put("DB_COURSE_ID", coursesResponse.get(i).getCourses().get(j).getId());
                    values.put("DB_COURSE_CATEGORY", category);
                    values.put("DB_COURSE_TITLE", coursesResponse.get(i).getCourses().get(j).getTitle());
                    values.put("DB_COURSE_DESC", coursesResponse.get(i).getCourses().get(j).getDesc());
                    values.put("DB_COURSE_TOPIC", coursesResponse.get(i).getCourses().get(j).getTopic());
                    values.put("DB_COURSE_LEVEL", coursesResponse.get(i).getCourses().get(j).getLevel());
                    values.put("DB_COURSE_DURATION", coursesResponse.get(i).getCourses().get(j).getDuration());
                    // The order is parsed into an INTEGER column so that getCourses sorts it as a
                    // number, putting 2 before 10. A non-numeric order throws
                    // NumberFormatException after the deletes have run. Rows inserted before the
                    // failure stay, and the rest of the category is missing.
                    values.put("DB_COURSE_ORDER", Integer.parseInt(coursesResponse.get(i).getCourses().get(j).getOrder()));
                    values.put("DB_COURSE_IMGURL", coursesResponse.get(i).getCourses().get(j).getImgurl());
                    values.put("DB_COURSE_PROGRESS", coursesResponse.get(i).getCourses().get(j).getProgress());

                    db.insert("TABLE_COURSES", null, values);
                    values.clear();
                }
            }
    }

    /**
     * Rebuilds the course levels of one category. One query fetches its sections, then one query
     * per section fetches the courses stored under that section's index, sorted by
     * DB_COURSE_ORDER. The section query has no ORDER BY, so levels come back in SQLite's own
     * order.
     */
    public ArrayList<CourseLevelResponse> getCourses(String category) {

        // List of course levels to return
        ArrayList<CourseLevelResponse> coursesLevels = new ArrayList<>();

        // Select all query for course sections
        String selectSections = "SELECT  * FROM TABLE_COURSES_SECTIONS"
                + " WHERE DB_COURSE_SECTION_CATEGORY = ?";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute query and get cursor
        Cursor cS = db.rawQuery(selectSections, new String[] {String.valueOf(category)});

        try {

            // Parse the sections
            if (cS.moveToFirst()) {
                do {
                    CourseLevelResponse courseLevel = new CourseLevelResponse();
                    courseLevel.setName(cS.getString(cS.getColumnIndex("DB_COURSE_SECTION_TITLE")));

                    // Select all query for courses in this section
                    String selectQuery = "SELECT  * FROM TABLE_COURSES"
                            + " WHERE DB_COURSE_ID_SECTION = ? AND "
                            + "DB_COURSE_CATEGORY = ?"
                            + " ORDER BY DB_COURSE_ORDER ASC";
                    // The section id is read back as stored, for example 1, and bound as a string
                    // together with the category. This keeps courses from other categories that
                    // share the same index out of this section.
                    String[] selectArgs = new String[] {
                            String.valueOf(cS.getString(cS.getColumnIndex("DB_COURSE_SECTION_ID"))),
                            String.valueOf(category)};

                    // Execute the query and get the cursor for these courses
                    Cursor c = db.rawQuery(selectQuery, selectArgs);

                    try {

                        // Parse the courses adding to list
                        if (c.moveToFirst()) {
                            // The course list is built only when the section has at least one
                            // course row. For an empty section setCourses is not called, and the
                            // level is added without it.
                            ArrayList<Course> courses = new ArrayList<>();

                            do {
                                Course course = new Course();
                                course.setId(c.getString(c.getColumnIndex("DB_COURSE_ID")));
                                course.setTitle(c.getString(c.getColumnIndex("DB_COURSE_TITLE")));
                                course.setDesc(c.getString(c.getColumnIndex("DB_COURSE_DESC")));
                                course.setTopic(c.getString(c.getColumnIndex("DB_COURSE_TOPIC")));
                                course.setLevel(c.getString(c.getColumnIndex("DB_COURSE_LEVEL")));
                                course.setDuration(c.getString(c.getColumnIndex("DB_COURSE_DURATION")));
                                // DB_COURSE_ORDER comes back as an int and is turned back into a
                                // string for the Course setter. For example, an order stored as 3
                                // reads back as 3.
                                course.setOrder(String.valueOf(c.getInt(c.getColumnIndex("DB_COURSE_ORDER"))));
                                course.setImgurl(c.getString(c.getColumnIndex("DB_COURSE_IMGURL")));
                                course.setProgress(c.getInt(c.getColumnIndex("DB_COURSE_PROGRESS")));

                                courses.add(course);

                            } while (c.moveToNext());
                            courseLevel.setCourses(courses);

                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    coursesLevels.add(courseLevel);
                } while (cS.moveToNext());
            }
        } finally {

            if (cS != null) {
                     cS.close();
            }
        }

        return coursesLevels;
    }

    //*** NUGGETS CRUD METHODS ***/
    public void saveNuggets(List<Nugget> nuggetsList) {

        // Get reference to writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Parse the nuggets into the respective database fields
        ContentValues values = new ContentValues();

        // Replaces every nugget. Deleting all nugget rows also deletes every nugget tag row,
        // through the ON DELETE CASCADE foreign key that onOpen turns on, so both tables are
        // rebuilt from nuggetsList.
        db.delete("TABLE_NUGGETS", null, null);

        // Parse the nuggets
        for (int i = 0; i < nuggetsList.size(); i++) {
            // DB_NUGGET_ID is UNIQUE. If the list repeats an id, the second nugget row is rejected
            // and insert returns -1, but that nugget's tags are still inserted under the same id.
            values.put("DB_NUGGET_ID", nuggetsList.get(i).getId());
            values.put("DB_NUGGET_TITLE", nuggetsList.get(i).getTitle());
            values.put("DB_NUGGET_DESCRIPTION", nuggetsList.get(i).getDescription());
            values.put("DB_NUGGET_URGENCY", nuggetsList.get(i).getUrgency());
            values.put("DB_NUGGET_DIFFICULTY", nuggetsList.get(i).getDifficulty());
            values.put("DB_NUGGET_DATE_CREATED", nuggetsList.get(i).getDateCreated());
            values.put("DB_NUGGET_PUBLIC", nuggetsList.get(i).getPublicAux());
            values.put("DB_NUGGET_TXT_URL", nuggetsList.get(i).getTxtUrl());

            db.insert("TABLE_NUGGETS", null, values);
            values.clear();

            // The tags are copied into a new ArrayList before indexing, so any collection returned
            // by getTags works here. A null or empty tag collection inserts no tag rows.
            if (nuggetsList.get(i).getTags() != null && nuggetsList.get(i).getTags().size() > 0) {

                List<Tag> tags = new ArrayList<>(nuggetsList.get(i).getTags());

                for (int j = 0; j < tags.size(); j++) {
                    // Each tag row carries the nugget id as its foreign key, which must match a
                    // stored nugget row for the insert to pass the foreign key check.
                    values.put("DB_NUGGET_TAG_NUGGET_ID", nuggetsList.get(i).getId());
                    values.put("DB_NUGGET_TAG_ID", tags.get(j).getId());
                    values.put("DB_NUGGET_TAG_NAME", tags.get(j).getTag());

                    db.insert("TABLE_NUGGETS_TAGS", null, values);
                    values.clear();
                }
            }

        }
    }

    /**
     * Returns all nuggets in SQLite's own order. Each nugget's tags are loaded by a separate
     * query, so n nuggets cost n + 1 queries.
     */
    public ArrayList<Nugget> getNuggets() {

        // List of nuggets to return
        ArrayList<Nugget> nuggets = new ArrayList<>();

        // Select all query
        String selectQuery = "SELECT  * FROM TABLE_NUGGETS";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute query and get cursor
        Cursor c = db.rawQuery(selectQuery, null);

        try {

            // Looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Nugget nugget = new Nugget();
                    nugget.setId(c.getString(c.getColumnIndex("DB_NUGGET_ID")));
                    nugget.setTitle(c.getString(c.getColumnIndex("DB_NUGGET_TITLE")));
                    nugget.setDescription(c.getString(c.getColumnIndex("DB_NUGGET_DESCRIPTION")));
                    nugget.setUrgency(c.getString(c.getColumnIndex("DB_NUGGET_URGENCY")));
                    nugget.setDifficulty(c.getString(c.getColumnIndex("DB_NUGGET_DIFFICULTY")));
                    nugget.setDateCreated(c.getString(c.getColumnIndex("DB_NUGGET_DATE_CREATED")));
                    nugget.setPublicAux(c.getString(c.getColumnIndex("DB_NUGGET_PUBLIC")));
                    nugget.setTxtUrl(c.getString(c.getColumnIndex("DB_NUGGET_TXT_URL")));

                    // Passing db lets the tag query reuse this connection while the nugget cursor
                    // is still open.
                    List<Tag> tags = getNuggetTags(db, nugget.getId());

                    nugget.setTags(tags);

                    nuggets.add(nugget);

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return nuggets;
    }

    /**
     * Looks up the tags of one nugget on the connection it is given. An id with no tag rows gives
     * an empty list, never null.
     */
    public List<Tag> getNuggetTags(SQLiteDatabase db, String nuggetId) {

        // The fields to select
        String[] selectFields = {"DB_NUGGET_TAG_ID", "DB_NUGGET_TAG_NAME"};

        String[] whereFields = new String[] {nuggetId};

        Cursor cTags = db.query(
                "TABLE_NUGGETS_TAGS",
                selectFields,
                "DB_NUGGET_TAG_NUGGET_ID=?",
                whereFields,
                null,
                null,
                null
        );

        List<Tag> tagsList = new ArrayList<>();

        try {

            // Looping through all rows and adding to list
            if (cTags.moveToFirst()) {
                do {
                    Tag tag = new Tag();
                    tag.setId(cTags.getString(cTags.getColumnIndex("DB_NUGGET_TAG_ID")));
                    tag.setTag(cTags.getString(cTags.getColumnIndex("DB_NUGGET_TAG_NAME")));
                    tagsList.add(tag);

                } while (cTags.moveToNext());
            }
        } finally {
            if (cTags != null) {
                cTags.close();
            }
        }

        return tagsList;

    }

    //*** SYLLABUS CRUD METHODS ***/
    public void saveSyllabusList(ArrayList<Syllabus> syllabusList, String courseId) {

        // Get reference to writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Parse the syllabus list into the respective database fields
        ContentValues values = new ContentValues();

        // Replaces the syllabus entries of one course. Rows with this courseId are deleted, and
        // the cascade removes their tag rows too. Each entry is then inserted with the course id
        // it carries itself, so an entry whose getCourseId differs from courseId is stored under
        // that other course.
        db.delete("TABLE_SYLLABUS", "DB_SYLLABUS_COURSE_ID = ?", new String[]{courseId});

        // Parse the syllabus
        for (int i = 0; i < syllabusList.size(); i++) {
            // DB_SYLLABUS_ID is UNIQUE across all courses. An id still stored under another course
            // makes this insert return -1, and the tag rows below are inserted either way.
            values.put("DB_SYLLABUS_ID", syllabusList.get(i).getId());
            values.put("DB_SYLLABUS_TITLE", syllabusList.get(i).getTitle());
            values.put("DB_SYLLABUS_DESCRIPTION", syllabusList.get(i).getDesc());
            values.put("DB_SYLLABUS_TYPE", syllabusList.get(i).getType());
            values.put("DB_SYLLABUS_INACTIVE", syllabusList.get(i).getInactive());
            values.put("DB_SYLLABUS_DURATION", syllabusList.get(i).getDuration());
            values.put("DB_SYLLABUS_SYLL_ORDER", syllabusList.get(i).getSyllabusOrder());
            values.put("DB_SYLLABUS_ORDER", syllabusList.get(i).getOrder());
            values.put("DB_SYLLABUS_SUGGESTED_DURATION", syllabusList.get(i).getSuggestedDuration());
            // The question count is stored as its decimal string in a TEXT column. getSyllabusList
            // parses it back and falls back to 0 when it cannot.
            values.put("DB_SYLLABUS_SUGGESTED_NUM_QUESTIONS", String.valueOf(syllabusList.get(i).getMaxQuestions()));
            values.put("DB_SYLLABUS_COURSE_ID", syllabusList.get(i).getCourseId());
            values.put("DB_SYLLABUS_PUBLIC", syllabusList.get(i).get_public());
            // Completion is written as 1 or 0 and read back with getInt == 1.
            values.put("DB_SYLLABUS_COMPLETED", syllabusList.get(i).isCompleted() ? 1 : 0);

            // Sort by syllabus order, falling back to order when it is missing
            if (syllabusList.get(i).getSyllabusOrder() != null) {
                // DB_SYLLABUS_TABLE_ORDER is the INTEGER sort key used by getSyllabusList.
                // Example: syllabus order 3 gives 3; a null syllabus order with order 5 gives 5. A
                // non-numeric value, or a null order in the fallback, throws NumberFormatException
                // after the delete, leaving earlier entries saved and later ones missing.
                values.put("DB_SYLLABUS_TABLE_ORDER", Integer.parseInt(syllabusList.get(i).getSyllabusOrder()));
            } else {
                values.put("DB_SYLLABUS_TABLE_ORDER", Integer.parseInt(syllabusList.get(i).getOrder()));
            }

            db.insert("TABLE_SYLLABUS", null, values);
            values.clear();

            // Add tags to TABLE_SYLLABUS_TAG
            if(syllabusList.get(i).getTags() != null) {

                List<Tag> tags = null;

                try {
                    // The cast succeeds only when getTags returns an ArrayList. Any other runtime
                    // type throws ClassCastException before any tag is inserted, so that entry
                    // keeps no tag rows.
                    tags = (ArrayList<Tag>) syllabusList.get(i).getTags();

                    for (int j = 0; j < tags.size(); j++) {
                        // A new ContentValues per tag replaces the shared values object. It is
                        // cleared after each insert, so the next syllabus entry still starts from
                        // an empty object.
                        values = new ContentValues();

                        values.put("DB_SYLLABUS_TAG_SYLLABUS_ID", syllabusList.get(i).getId());
                        values.put("DB_SYLLABUS_TAG_ID", tags.get(j).getId());
                        values.put("DB_SYLLABUS_TAG_NAME", tags.get(j).getTag());

                        db.insert("TABLE_SYLLABUS_TAG", null, values);
                        values.clear();
                    }
                }

                // Tags that are not a list are skipped
                catch (ClassCastException e) {

                }
            }


        }

    }

    /**
     * Returns the course's syllabus entries sorted by DB_SYLLABUS_TABLE_ORDER as integers. Each
     * entry's tags are loaded through getSyllabusTags on the same connection.
     */
    public ArrayList<Syllabus> getSyllabusList(String courseId) {

        // List of syllabus to return
        ArrayList<Syllabus> syllabusList = new ArrayList<>();

        // Select all query
        String selectQuery = "SELECT  * FROM TABLE_SYLLABUS"
                + " WHERE DB_SYLLABUS_COURSE_ID = ?"
                + " ORDER BY DB_SYLLABUS_TABLE_ORDER ASC";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute query and get cursor
        Cursor c = db.rawQuery(selectQuery, new String[] {String.valueOf(courseId)});

        try {

            // Looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Syllabus syllabus = new Syllabus();
                    syllabus.setId(c.getString(c.getColumnIndex("DB_SYLLABUS_ID")));
                    syllabus.setTitle(c.getString(c.getColumnIndex("DB_SYLLABUS_TITLE")));
                    syllabus.setDesc(c.getString(c.getColumnIndex("DB_SYLLABUS_DESCRIPTION")));
                    syllabus.setType(c.getString(c.getColumnIndex("DB_SYLLABUS_TYPE")));
                    syllabus.setInactive(c.getString(c.getColumnIndex("DB_SYLLABUS_INACTIVE")));
                    syllabus.setDuration(c.getString(c.getColumnIndex("DB_SYLLABUS_DURATION")));
                    syllabus.setSyllabusOrder(c.getString(c.getColumnIndex("DB_SYLLABUS_SYLL_ORDER")));
                    syllabus.setOrder(c.getString(c.getColumnIndex("DB_SYLLABUS_ORDER")));
                    syllabus.setSuggestedDuration(c.getDouble(c.getColumnIndex("DB_SYLLABUS_SUGGESTED_DURATION")));

                    String maxQuestionsString = c.getString(c.getColumnIndex("DB_SYLLABUS_SUGGESTED_NUM_QUESTIONS"));

                    try {
                        // Every bad value falls back to 0. Examples: 12 gives 12; null gives 0; -3
                        // fails isDigitsOnly and gives 0. An empty string passes isDigitsOnly
                        // because it has no non-digit character, then Integer.valueOf throws and
                        // the catch gives 0. A digit string too large for an int also throws and
                        // gives 0.
                        if (maxQuestionsString != null && TextUtils.isDigitsOnly(maxQuestionsString)) {
                            syllabus.setMaxQuestions(Integer.valueOf(maxQuestionsString));
                        } else {
                            syllabus.setMaxQuestions(0);
                        }

                    } catch (NumberFormatException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        syllabus.setMaxQuestions(0);
                    }

                    syllabus.setCourseId(c.getString(c.getColumnIndex("DB_SYLLABUS_COURSE_ID")));
                    syllabus.set_public(c.getString(c.getColumnIndex("DB_SYLLABUS_PUBLIC")));
                    syllabus.setCompleted(c.getInt(c.getColumnIndex("DB_SYLLABUS_COMPLETED")) == 1);

                    // getSyllabusTags runs on the same db while this cursor stays open.
                    List<Tag> tags = getSyllabusTags(db, syllabus.getId());

                    syllabus.setTags(tags);

                    syllabusList.add(syllabus);

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return syllabusList;
    }

    /**
     * Looks up the tags of one syllabus entry on the given connection. No tag rows gives an empty
     * list.
     */
    public List<Tag> getSyllabusTags(SQLiteDatabase db, String syllabusId) {

        // The fields to select
        String[] selectFields = {"DB_SYLLABUS_TAG_ID", "DB_SYLLABUS_TAG_NAME"};

        String[] whereFields = new String[] {syllabusId};

        Cursor cTags = db.query(
                "TABLE_SYLLABUS_TAG",
                selectFields,
                "DB_SYLLABUS_TAG_SYLLABUS_ID=?",
                whereFields,
                null,
                null,
                null
        );

        List<Tag> tagsList = new ArrayList<>();
        
        try {
            
            // Looping through all rows and adding to list
            if (cTags.moveToFirst()) {
                do {
                    Tag tag = new Tag();
                    tag.setId(cTags.getString(cTags.getColumnIndex("DB_SYLLABUS_TAG_ID")));
                    tag.setTag(cTags.getString(cTags.getColumnIndex("DB_SYLLABUS_TAG_NAME")));
                    tagsList.add(tag);

                } while (cTags.moveToNext());
            }
        } finally {
            if (cTags != null) {
                cTags.close();
            }
        }

        return tagsList;

    }

    //*** QUIZ CRUD METHODS ***//
    public void saveQuiz(ArrayList<QuizQuestion> questionsList, String courseId, String quizId) {

        // Get reference to writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Stores the questions of one quiz, each in its own row, followed by its answers. The
        // question rows carry quizId in DB_QUIZ_QUESTION_SYLLABUS_ID, which is the value getQuiz
        // and isSavedQuiz later match on. An empty questionsList stores nothing.
        ContentValues values = new ContentValues();

        for (int i = 0; i < questionsList.size(); i++) {

            QuizQuestion quizQuestion = questionsList.get(i);

            // Add the question to the questions table
            values.put("DB_QUIZ_QUESTION_SYLLABUS_ID", quizId);
            // Ids are plain concatenations with no separator. Example: quizId q7 gives questions
            // q70, q71 and q72, and the third answer of q71 gets the id q712.
            values.put("DB_QUIZ_QUESTION_ID", quizId + String.valueOf(i));
            values.put("DB_QUIZ_QUESTION_QUESTION", quizQuestion.getQuestion());
            values.put("DB_QUIZ_QUESTION_EXPLANATION", quizQuestion.getExplanation());

            // insert returns the new row id, or -1 when the row is rejected, for example by the
            // UNIQUE question id when the same quiz is saved a second time.
            long questionRowId = db.insert("TABLE_QUIZ_QUESTION", null, values);
            values.clear();

            // A question that is already stored keeps the answers saved with it
            if (questionRowId == -1) {
                continue;
            }

            // Add the answers to the answers table
            for (int j = 0; j < quizQuestion.getAnswers().size(); j++) {

                ContentValues answersValues = new ContentValues();
                // Each answer row points at its question through the same concatenated question id
                // built above, which is how getQuestionAnswers finds it.
                answersValues.put("DB_QUIZ_ANSWER_QUESTION_ID", quizId + String.valueOf(i));
                answersValues.put("DB_QUIZ_ANSWER_ID", quizId + String.valueOf(i) + String.valueOf(j));
                answersValues.put("DB_QUIZ_ANSWER_ANSWER", quizQuestion.getAnswers().get(j).getAnswer());
                answersValues.put("DB_QUIZ_ANSWER_IS_CORRECT", quizQuestion.getAnswers().get(j).getIsCorrect());

                db.insert("TABLE_QUIZ_ANSWER", null, answersValues);
            }
        }
    }

    /**
     * Loads a quiz by matching DB_QUIZ_QUESTION_SYLLABUS_ID against quizId. Questions come back in
     * SQLite's own order, and each one's answers are fetched with one extra query.
     */
    public ArrayList<QuizQuestion> getQuiz(String courseId, String quizId) {

        // List of quiz questions to return
        ArrayList<QuizQuestion> quizQuestions = new ArrayList<>();

        // Select all query
        String selectQuery = "SELECT  * FROM TABLE_QUIZ_QUESTION"
                + " WHERE DB_QUIZ_QUESTION_SYLLABUS_ID = ?";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute query and get cursor for quiz questions
        Cursor c = db.rawQuery(selectQuery, new String[] {String.valueOf(quizId)});


        try {
            // Looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    QuizQuestion quizQuestion = new QuizQuestion();
                    quizQuestion.setExplanation(c.getString(c.getColumnIndex("DB_QUIZ_QUESTION_EXPLANATION")));
                    quizQuestion.setQuestion(c.getString(c.getColumnIndex("DB_QUIZ_QUESTION_QUESTION")));

                    // The stored question id is the key that links this question to its answer
                    // rows.
                    String quizQuestionId = c.getString(c.getColumnIndex("DB_QUIZ_QUESTION_ID"));

                    quizQuestion.setAnswers(getQuestionAnswers(db, quizQuestionId));

                    quizQuestions.add(quizQuestion);

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return quizQuestions;
    }

    /**
     * Reads the answers of one question on the given connection. No rows gives an empty list. The
     * correct flag comes back as the string held in its TEXT column.
     */
    public ArrayList<QuizAnswer> getQuestionAnswers(SQLiteDatabase db, String quizQuestionId) {
        ArrayList<QuizAnswer> questionAnswers = new ArrayList<>();

        // The fields to select
        String[] selectFields = {"DB_QUIZ_ANSWER_ANSWER", "DB_QUIZ_ANSWER_IS_CORRECT"};

        String[] whereFields = new String[] {quizQuestionId};

        Cursor cAnswers = db.query(
                "TABLE_QUIZ_ANSWER",
                selectFields,
                "DB_QUIZ_ANSWER_QUESTION_ID=?",
                whereFields,
                null,
                null,
                null
                );

        try {

            // Looping through all rows and adding to list
            if (cAnswers.moveToFirst()) {
                do {
                    QuizAnswer answer = new QuizAnswer();
                    answer.setAnswer(cAnswers.getString(cAnswers.getColumnIndex("DB_QUIZ_ANSWER_ANSWER")));
                    answer.setIsCorrect(cAnswers.getString(cAnswers.getColumnIndex("DB_QUIZ_ANSWER_IS_CORRECT")));

                    questionAnswers.add(answer);

                } while (cAnswers.moveToNext());
            }
        } finally {
            if (cAnswers != null) {
                cAnswers.close();
            }
        }
        return questionAnswers;
    }

    /**
     * Returns true when at least one question row carries this quiz id, and false otherwise.
     */
    public boolean isSavedQuiz(String quizId) {

        // For storing result
        boolean isSavedQuiz = false;

        // The fields to select
        String[] selectFields = {"DB_QUIZ_QUESTION_ID"};

        // Where fields
        String[] whereFields = new String[] {quizId};

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query(
                "TABLE_QUIZ_QUESTION",
                selectFields,
                "DB_QUIZ_QUESTION_SYLLABUS_ID=?",
                whereFields,
                null,
                null,
                null
        );

        try {

            // The result of moveToFirst is not needed. getCount alone gives the number of matching
            // rows, which is 0 for a quiz with no stored questions.
            c.moveToFirst();

            if (c.getCount() > 0) {
                isSavedQuiz = true;
            }

        } finally {

            if (c != null) {
                c.close();
            }
        }

        return isSavedQuiz;

    }

    /**
     * Returns every stored quiz result in SQLite's own order. Within this class, rows leave the
     * table only through deleteQuizResult.
     */
    public ArrayList<QuizRecordPost> getUnpostedQuizzes() {

        // List of quiz results to return
        ArrayList<QuizRecordPost> quizzes = new ArrayList<>();

        // Select all query
        String selectQuery = "SELECT  * FROM TABLE_QUIZ_RESULT";

        // Get reference to readable database
        SQLiteDatabase db = this.getReadableDatabase();

        // Execute query and get cursor for quiz results
        Cursor c = db.rawQuery(selectQuery, null);

        try {

            // Looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {

                    QuizRecordPost quizResult = new QuizRecordPost();
                    quizResult.setId(c.getString(c.getColumnIndex("DB_QUIZ_RESULT_ID")));
                    quizResult.setCourseId(c.getString(c.getColumnIndex("DB_QUIZ_RESULT_COURSE_ID")));
                    quizResult.setGradePercent(c.getDouble(c.getColumnIndex("DB_QUIZ_RESULT_GRADE_PERCENT")));
                    quizResult.setNumCorrect(c.getInt(c.getColumnIndex("DB_QUIZ_RESULT_NUM_CORRECT")));
                    quizResult.setNumIncorrect(c.getInt(c.getColumnIndex("DB_QUIZ_RESULT_NUM_INCORRECT")));
                    // saveQuizResult writes pass as 1 or 0, so comparing with 1 recovers the
                    // boolean.
                    quizResult.setPass(c.getInt(c.getColumnIndex("DB_QUIZ_RESULT_PASS")) == 1);

                    quizzes.add(quizResult);

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return quizzes;
    }

    /**
     * Appends one result row. The result id column has no UNIQUE constraint, so saving the same id
     * twice stores two rows.
     */
    public void saveQuizResult(QuizRecordPost quizResult) {

        // Get reference to writable database
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("DB_QUIZ_RESULT_ID", quizResult.getId());
        values.put("DB_QUIZ_RESULT_COURSE_ID", quizResult.getCourseId());
        values.put("DB_QUIZ_RESULT_GRADE_PERCENT", quizResult.getGradePercent());
        values.put("DB_QUIZ_RESULT_NUM_CORRECT", quizResult.getNumCorrect());
        values.put("DB_QUIZ_RESULT_NUM_INCORRECT", quizResult.getNumIncorrect());
        values.put("DB_QUIZ_RESULT_PASS", quizResult.isPass() ? 1 : 0);

        db.insert("TABLE_QUIZ_RESULT", null, values);
        values.clear();

    }

    /**
     * Deletes every result row with this id, including duplicates left by repeated saveQuizResult
     * calls. An unknown id deletes nothing.
     */
    public void deleteQuizResult(String quizId) {
        // Get reference to writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // Sql parameters
        String where = "DB_QUIZ_RESULT_ID=?";
        String[] whereArgs = new String[] {quizId};

        // Delete record from database
        db.delete("TABLE_QUIZ_RESULT", where, whereArgs);
    }

}
