package com.branera.branera.services;

import com.branera.branera.model.VideoToDownload;
import com.branera.branera.model.rest.QuizRecordPost;

/**
 * Interface with REST methods
 */
public interface DataService {

    /**
     * Sets request for getting the client token and calls method getDeviceToken
     *
     * @param clientId authorization client id
     * @param clientSecret authorization client secret
     * @param username user email
     * @param password user pasword
     */
    void prepareClientTokenRequest(String clientId, String clientSecret, String username, String password);

    /**
     * Sets request for updating tokens after the token expires and as calls method getDeviceToken
     *
     * @param clientId authorization client id
     * @param clientSecret authorization client secret
     * @param refreshToken refresh token value
     */
    void prepareRefreshTokenRequest(String clientId, String clientSecret, String refreshToken);

    /**
     * Requests for the client access token in Api
     *
     * @param clientId Authorization client id
     * @param clientSecret Authorization client secret
     * @param username User email
     * @param password User password
     * @param grantType Defined depending on the request type( client token, update token )
     */
    void getDeviceToken(String clientId, String clientSecret, String username, String password, String grantType);

    /**
     * Sends data needed to create a user account and sends the request in Api
     *
     * @param firstName user first name
     * @param lastName user last name
     * @param email user email
     * @param password user password
     */
    void registerClient(String firstName, String lastName, String email, String password, String entityIdValue);

    /**
     * Gets the user in-progress courses
     *
     * @param token user access token
     */
    void getInProgressCourses(String token);

    /**
     * Gets categories names
     *
     * @param token access token
     */
    void getCategories(String token);

    /**
     * Requests for the course level based on the category and call getCourses if there is an internet connection
     *
     * @param token access token
     * @param category category name
     */
    void getCategoryCourses(String token, String category);

    /**
     * Getting details about course
     *
     * @param token access token
     * @param courseId course id
     */
    void getCourseSyllabus(String token, String courseId);

    /**
     * Requests for the video stream URL and sets the the video URL
     *
     * @param token access token
     * @param videoId id video
     */
    void getStreamSyllabusVideoURL(String token, String videoId);

    /**
     * Requests for the video download URL
     *
     * @param token user token
     * @param videoToDownload
     */
    void getDownloadSyllabusVideoURL(String token, VideoToDownload videoToDownload);

    /**
     * Sends the email to restore password
     * @param email user email
     */
    void getEmailForUsername(String appClientId, String email);

    /**
     * Gets nugget tags
     * @param token user token
     */
    void getNuggetTags(String token);

    /**
     * Gets nuggets
     * @param token
     */
    void getNuggets(String token);

    /**
     * Gets video stray URL amd start method for stream
     * @param token user token
     * @param nuggetId nugget id
     */
    void getStreamNuggetVideoURL(String token, String nuggetId);

    /**
     * Gets video download URL amd start method for download
     * @param token user token
     * @param video video to download
     */
    void getDownloadNuggetVideoURL(String token, VideoToDownload video);

    /**
     * Get a quiz question
     * @param token user access token
     * @param quizId
     */
    void getQuizQuestions(String token, String quizId, int offset);

    /**
     * Send quiz results to API
     * @param token user access token
     * @param quizRecordPost quiz results
     * @param fromInternetReceiver called if internet connection is on
     */
    void postQuizResults(String token, QuizRecordPost quizRecordPost, boolean fromInternetReceiver);

    /**
     * Marks a video as complete for the given user. Unlike the other methods, the course and video
     * are named by title, not by id, and the user id is passed along with the token. Like the rest
     * of this interface it returns nothing, so any outcome reaches callers only through the
     * implementation.
     */
    void postMarkVideoComplete(String token, String courseTitle, String videoTitle, String userId);
}
