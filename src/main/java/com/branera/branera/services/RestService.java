/*
 * Wraps a set of HTTP endpoints behind the DataService methods and reports every outcome by
 * posting an event on the default EventBus instead of returning a value. Each public method sends
 * one asynchronous request through a Retrofit adapter built once in the private constructor. The
 * callback then closes the raw response body and posts either the converted result, a part of it,
 * or an error object. Sign-in is a chain: getDeviceToken on success calls registerClient, which on
 * success calls prepareClientTokenRequest, whose token response is the final event. Most failure
 * handlers first try to read the error body as an ErrorResponse and fall back to posting the
 * RetrofitError itself.
 */
package com.branera.branera.services;

import android.util.Log;

import com.jalvibex.library.Jalvibex;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.branera.branera.model.CourseInProgress;
import com.branera.branera.model.Syllabus;
import com.branera.branera.model.VideoToDownload;
import com.branera.branera.model.rest.ClientRegistrationResponse;
import com.branera.branera.model.rest.CourseCategoriesResponse;
import com.branera.branera.model.rest.CourseSyllabusResponse;
import com.branera.branera.model.rest.CoursesFromCategoryResponse;
import com.branera.branera.model.rest.CoursesInProgressResponse;
import com.branera.branera.model.rest.DeviceTokenResponse;
import com.branera.branera.model.rest.DownloadVideoURLResponse;
import com.branera.branera.model.rest.ErrorResponse;
import com.branera.branera.model.rest.GetClientTokenResponse;
import com.branera.branera.model.rest.GetEmailForUsernameResponse;
import com.branera.branera.model.rest.MarkVideoAsCompleteResponse;
import com.branera.branera.model.rest.NuggetsResponse;
import com.branera.branera.model.rest.NuggetsTagsResponse;
import com.branera.branera.model.rest.QuizQuestionsResponse;
import com.branera.branera.model.rest.QuizRecordPost;
import com.branera.branera.model.rest.QuizRecordResponse;
import com.branera.branera.model.rest.StreamVideoURLResponse;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.utils.EncodingEncryptingHelper;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Every public method here returns void and starts its request asynchronously. Callers must
 * register an EventBus subscriber for the posted type (response object, list, Syllabus,
 * VideoToDownload, ErrorResponse, RetrofitError or String) to learn the result.
 */
public class RestService implements DataService {

    private static final String TAG = RestService.class.getSimpleName();

    /**
     * Retrofit-generated implementation of the API interface. It is created once in the
     * constructor and shared by every request this service sends.
     */
    private final API braneRaAPI;
    private static RestService INSTANCE;


    /**
     * Builds the service on the first call and hands back that same instance on later calls.
     * Because the constructor is private, this is the only way to obtain one, so all callers share
     * one HTTP client and one adapter.
     */
    public static RestService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RestService();
        }
        return INSTANCE;
    }

    private RestService() {
        // Connect, write and read timeouts are 6, 7 and 9 seconds. A request that exceeds any of
        // them ends in the callback's failure method with a RetrofitError rather than hanging.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(6, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(7, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(9, TimeUnit.SECONDS);
        // Response fields typed as Date are parsed from strings in this year-month-day
        // hour:minute:second layout. A date in another layout makes conversion fail, and that
        // request then reaches failure instead of success.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // The logging hook is attached before the client is wrapped in OkClient, so it applies to
        // every request sent through the adapter below.
        Jalvibex.addNetworkLoggingToOkHttpClient(okHttpClient);

        // Retrofit's own logging is switched off, and responses are converted with the Gson
        // instance configured above.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(okHttpClient))
                .setEndpoint("https://api.example/api/")
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        braneRaAPI = restAdapter.create(API.class);
    }


    @Override
    public void getDeviceToken(final String clientId, final String clientName, final String clientSecret, final String username, final String password) {
        // The request JSON is built by concatenation and then parsed, so jsonObject.toString()
        // gives compact JSON. For example, clientId abc yields
        // {"client_registration_request":{"client_id":"abc"}}, which is then Base64-encoded as the
        // request value.
        String deviceTokenRequest = "{\"client_registration_request\":{\"client_id\":\""+clientId+"\"}}";
        JsonObject jsonObject = new JsonParser().parse(deviceTokenRequest).getAsJsonObject();
        String encodedString = EncodingEncryptingHelper.encodeBase64String(jsonObject.toString());
        braneRaAPI.getDeviceToken(encodedString, new Callback<DeviceTokenResponse>() {
            @Subscribe
            @Override
            public void success(DeviceTokenResponse deviceTokenResponse, Response response) {
                // The client name is stored before the registration request is even built, so it
                // stays in preferences even if a later step of the chain fails.
                PreferencesManager.getInstance().setDeviceUserName(clientName);
                // The token returned by the server is combined with the client id, name and secret
                // by the helper. The encoded result becomes the body of the registration request.
                String registrationRequestEncoded = EncodingEncryptingHelper.encodeClientRequest(deviceTokenResponse.getToken(), clientId, clientName, clientSecret);
                // The converted object is already in hand, so the raw body's stream is closed
                // here. An IOException from closing is only logged, and the chain still continues.
                if (response != null) {
                    try {
                        if (response.getBody() != null) {
                            if (response.getBody().in() != null) {
                                response.getBody().in().close();
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // The chain advances only from success. The username and password passed to
                // getDeviceToken are carried unchanged to the token request.
                registerClient(registrationRequestEncoded, clientId, clientSecret, username, password);
            }

            @Subscribe
            @Override
            public void failure(RetrofitError error) {
                // Unlike the token request, this failure handler does not try to read an
                // ErrorResponse; subscribers receive the RetrofitError as is.
                EventBus.getDefault().post(error);
            }
        });
    }

    @Override
    public void registerClient(String encodedClientRequest, final String clientId, final String clientSecret, final String username, final String password) {
        braneRaAPI.registerClient(encodedClientRequest, new Callback<ClientRegistrationResponse>() {
            @Override
            public void success(ClientRegistrationResponse clientRegistrationResponse, Response response) {
                Logger.d("CLIENT REGISTRATION SUCCESS");
                if (response !=null) {
                    try {
                        if (response.getBody() != null) {
                            if (response.getBody().in() != null) {
                                response.getBody().in().close();
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // Moves on to the token request only after registration succeeds, forwarding the
                // client id, secret and user credentials.
                prepareClientTokenRequest(clientId, clientSecret, username, password);
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.d("CLIENT REGISTRATION error");
                // A failed registration is posted as the raw RetrofitError, and no token is
                // requested.
                EventBus.getDefault().post(error);
            }
        });

    }


    @Override
    public void prepareClientTokenRequest(String clientId, String clientSecret, String username, String password) {
        String authorization;
        String stringClientData;
        String encodedClientData;

        try {
            // URLDecoder turns %XX escapes into characters and '+' into a space before encoding.
            // For example, id my+app and secret s%21 give "my app:s!" rather than the literal
            // text.
            stringClientData = URLDecoder.decode(clientId + ":" + clientSecret, "UTF-8");
            encodedClientData = EncodingEncryptingHelper.encodeBase64String(stringClientData);
            // Standard HTTP Basic form: the literal "Basic " followed by Base64 of "id:secret".
            authorization = "Basic " + encodedClientData;
            // The literal "password" is sent as the grant type together with the user's username
            // and password. The refresh variant below sends "refresh_token" instead.
            braneRaAPI.getClientToken(authorization, "password", username, password, new Callback<GetClientTokenResponse>() {
                @Override
                public void success(GetClientTokenResponse clientRegistrationResponse, Response response) {
                    Logger.d("GET CLIENT TOKEN SUCCESS");
                    if (response != null) {
                        try {
                            if (response.getBody() != null) {
                                if (response.getBody().in() != null) {
                                    response.getBody().in().close();
                                }
                            }
                        } catch (IOException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                    // Posts the whole token response; this is the event a sign-in flow waits for
                    // at the end of the chain.
                    EventBus.getDefault().post(clientRegistrationResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    Logger.d("GET CLIENT TOKEN FAIL");
                    // Stays null unless the server's error body converts to ErrorResponse. That
                    // null decides which of the two event types is posted below.
                    ErrorResponse customError = null;
                    try {
                        // getBodyAs can throw when there is no body or the body is not matching
                        // JSON, as with a timeout. Catching Throwable keeps that from escaping the
                        // callback, and the code falls back to the raw error.
                        customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                    } catch (Throwable ex) {
                        Log.e(TAG, Log.getStackTraceString(ex));
                    }
                    // Subscribers must handle both event types: ErrorResponse when the server sent
                    // a readable error body, and RetrofitError otherwise.
                    if (customError != null) {
                        EventBus.getDefault().post(customError);
                    } else {
                        EventBus.getDefault().post(error);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this branch is effectively
            // unreachable. If it were reached, no request is sent and no event is posted.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void prepareRefreshTokenRequest(String clientId, String clientSecret, String refreshToken) {
        try {
            String authorization;
            String stringClientData;
            String encodedClientData;

            stringClientData = URLDecoder.decode(clientId + ":" + clientSecret, "UTF-8");
            encodedClientData = EncodingEncryptingHelper.encodeBase64String(stringClientData);
            authorization = "Basic " + encodedClientData;
            // The three-argument getClientToken call sends the refresh token where the password
            // request sends username and password.
            braneRaAPI.getClientToken(authorization, "refresh_token", refreshToken, new Callback<GetClientTokenResponse>() {
                @Override
                public void success(GetClientTokenResponse getClientTokenResponse, Response response) {
                    Logger.d("GET CLIENT REFRESH TOKEN SUCCESS");
                    if (response != null) {
                        try {
                            if (response.getBody() != null) {
                                if (response.getBody().in() != null) {
                                    response.getBody().in().close();
                                }
                            }
                        } catch (IOException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                    EventBus.getDefault().post(getClientTokenResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    Logger.d("GET CLIENT REFRESH TOKEN FAIL");
                    // A failed refresh posts a plain String, so only a subscriber for String
                    // events sees it. The RetrofitError and any error body are dropped.
                    EventBus.getDefault().post("Failed refreshing token");
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void getEmailForUsername(String accessToken, String username) {
        braneRaAPI.getEmailForUserName(accessToken, username, new Callback<GetEmailForUsernameResponse>() {
            @Override
            public void success(GetEmailForUsernameResponse getEmailForUsernameResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                EventBus.getDefault().post(getEmailForUsernameResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(error);
            }
        });
    }

    @Override
    public void getCategories(String accessToken) {
        braneRaAPI.getCourseCategories(accessToken, new Callback<CourseCategoriesResponse>() {
            @Override
            public void success(CourseCategoriesResponse clientRegistrationResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null) {
                        if (response.getBody().in() != null) {
                            response.getBody().in().close();
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    public void getCategoryCourses(final String accessToken, final String categoryName) {
        braneRaAPI.getCoursesFromCategory(accessToken, categoryName, new Callback<CoursesFromCategoryResponse>() {
            @Override
            public void success(CoursesFromCategoryResponse coursesFromCategoryResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                // Only the course levels are posted. EventBus delivers events by their runtime
                // class, so subscribers must listen for that collection's type.
                EventBus.getDefault().post(coursesFromCategoryResponse.getCourseLevels());
            }

            @Override
            public void failure(RetrofitError error) {
                // Same error handling as the token request: a readable ErrorResponse is posted,
                // otherwise the raw RetrofitError.
                ErrorResponse customError = null;
                try {
                    customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (Throwable ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                if (customError != null) {
                    EventBus.getDefault().post(customError);
                } else {
                    EventBus.getDefault().post(error);
                }
            }
        });
    }

    @Override
    public void getInProgressCourses(String accessToken) {
        braneRaAPI.getInProgressCourses(accessToken, new Callback<CoursesInProgressResponse>() {
            @Override
            public void success(CoursesInProgressResponse coursesInProgressResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                // When the server omits the list, an empty ArrayList is posted instead. This way
                // subscribers receive a list, possibly of size zero, rather than no event.
                if (coursesInProgressResponse.getCoursesInProgress() != null) {
                    EventBus.getDefault().post(coursesInProgressResponse.getCoursesInProgress());
                } else {
                    ArrayList<CourseInProgress> empty = new ArrayList<>();
                    EventBus.getDefault().post(empty);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorResponse customError = null;
                try {
                    customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (Throwable ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                if (customError != null) {
                    EventBus.getDefault().post(customError);
                } else {
                    EventBus.getDefault().post(error);
                }
            }
        });
    }

    @Override
    public void getNuggetTags(String accessToken) {
        braneRaAPI.getNuggetTags(accessToken, new Callback<NuggetsTagsResponse>() {
            @Override
            public void success(NuggetsTagsResponse nuggetsTagsResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                EventBus.getDefault().post(nuggetsTagsResponse.getNuggetTags());
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorResponse customError = null;
                try {
                    customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (Throwable ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                if (customError != null) {
                    EventBus.getDefault().post(customError);
                } else {
                    EventBus.getDefault().post(error);
                }
            }
        });
    }

    @Override
    public void getNuggets(String accessToken) {
        braneRaAPI.getNuggets(accessToken, new Callback<NuggetsResponse>() {
            @Override
            public void success(NuggetsResponse nuggetsResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                EventBus.getDefault().post(nuggetsResponse.getNuggets());
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorResponse customError = null;
                try {
                    customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (Throwable ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                if (customError != null) {
                    EventBus.getDefault().post(customError);
                } else {
                    EventBus.getDefault().post(error);
                }
            }
        });
    }

    @Override
    public void getQuizQuestions(String accessToken, final String id, int numQuestions) {
        braneRaAPI.getQuizQuestions(accessToken, id, numQuestions, new Callback<QuizQuestionsResponse>() {
            @Override
            public void success(QuizQuestionsResponse quizResponse, Response response) {
                // The Syllabus is built from the requested id, not from the response, so a
                // subscriber can tell which item the posted questions belong to.
                Syllabus syllabus = new Syllabus();
                syllabus.setId(id);
                // The questions are copied into a new ArrayList, so the Syllabus holds its own
                // list rather than the response's collection.
                syllabus.setQuizQuestions(new ArrayList<>(quizResponse.getQuestions()));
                if (response != null) {
                    try {
                        if (response.getBody() != null) {
                            if (response.getBody().in() != null) {
                                response.getBody().in().close();
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                EventBus.getDefault().post(syllabus);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorResponse customError = null;
                try {
                    customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (Throwable ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                if (customError != null) {
                    EventBus.getDefault().post(customError);
                } else {
                    EventBus.getDefault().post(error);
                }
            }
        });
    }

    @Override
    public void getCourseSyllabus(String accessToken, String courseId) {
        braneRaAPI.getCourseSyllabus(accessToken, courseId, new Callback<CourseSyllabusResponse>() {
            @Override
            public void success(CourseSyllabusResponse courseSyllabusResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                EventBus.getDefault().post(courseSyllabusResponse.getSyllabus());
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorResponse customError = null;
                try {
                    customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (Throwable ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                if (customError != null) {
                    EventBus.getDefault().post(customError);
                } else {
                    EventBus.getDefault().post(error);
                }
            }
        });
    }

    @Override
    public void getDownloadSyllabusVideoURL(String accessToken, final VideoToDownload videoToDownload) {
        braneRaAPI.getDownloadSyllabusVideoURL(accessToken, videoToDownload.getId(), new Callback<DownloadVideoURLResponse>() {
            @Override
            public void success(DownloadVideoURLResponse downloadVideoURLResponse, Response response) {
                // This sets the download URL on the object the caller passed in. The caller's own
                // reference sees the URL even before the event arrives.
                videoToDownload.setDownloadUrl(downloadVideoURLResponse.getVideoUrl());
                if (response != null) {
                    try {
                        if (response.getBody() != null) {
                            if (response.getBody().in() != null) {
                                response.getBody().in().close();
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                // The posted event is the caller's own VideoToDownload object, so a subscriber can
                // compare it by identity with the one it requested.
                EventBus.getDefault().post(videoToDownload);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures here skip ErrorResponse parsing and post the raw RetrofitError.
                EventBus.getDefault().post(error);
            }
        });
    }

    @Override
    public void getDownloadNuggetVideoURL(String accessToken, final VideoToDownload videoToDownload) {
        braneRaAPI.getDownloadNuggetVideoURL(accessToken, videoToDownload.getId(), new Callback<DownloadVideoURLResponse>() {
            @Override
            public void success(DownloadVideoURLResponse downloadVideoURLResponse, Response response) {
                videoToDownload.setDownloadUrl(downloadVideoURLResponse.getVideoUrl());
                if (response != null) {
                    try {
                        if (response.getBody() != null) {
                            if (response.getBody().in() != null) {
                                response.getBody().in().close();
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
                EventBus.getDefault().post(videoToDownload);
            }

            @Override
            public void failure(RetrofitError error) {
                EventBus.getDefault().post(error);
            }
        });
    }

    @Override
    public void getStreamSyllabusVideoURL(String accessToken, String videoId) {
        braneRaAPI.getStreamSyllabusVideoURL(accessToken, videoId, new Callback<StreamVideoURLResponse>() {

            @Override
            public void success(StreamVideoURLResponse streamVideoURLResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                // Both stream methods post StreamVideoURLResponse, so one subscriber receives
                // results for syllabus and nugget videos alike.
                EventBus.getDefault().post(streamVideoURLResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorResponse customError = null;
                try {
                    customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (Throwable ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                if (customError != null) {
                    EventBus.getDefault().post(customError);
                } else {
                    EventBus.getDefault().post(error);
                }
            }
        });
    }

    @Override
    public void getStreamNuggetVideoURL(String accessToken, String videoId) {
        braneRaAPI.getStreamNuggetVideoURL(accessToken, videoId, new Callback<StreamVideoURLResponse>() {

            @Override
            public void success(StreamVideoURLResponse streamVideoURLResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                EventBus.getDefault().post(streamVideoURLResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorResponse customError = null;
                try {
                    customError = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                } catch (Throwable ex) {
                    Log.e(TAG, Log.getStackTraceString(ex));
                }
                if (customError != null) {
                    EventBus.getDefault().post(customError);
                } else {
                    EventBus.getDefault().post(error);
                }
            }
        });
    }

    //
    // POST METHODS
    //

    @Override
    public void postQuizResults(final String accessToken, final QuizRecordPost quizRecordPost, final boolean fromDB) {
        // The quiz record is sent as a JSON object with six fields that is then Base64-encoded.
        // fromDB marks a record that was read back from the local database and must be deleted
        // there once the server accepts it.
        JsonObject obj = new JsonObject();
        obj.addProperty("id", quizRecordPost.getId());
        obj.addProperty("course_id", quizRecordPost.getCourseId());
        obj.addProperty("grade_percent", quizRecordPost.getGradePercent());
        obj.addProperty("num_correct", quizRecordPost.getNumCorrect());
        obj.addProperty("num_incorrect", quizRecordPost.getNumIncorrect());
        obj.addProperty("pass", quizRecordPost.isPass());

        String jsonObj = obj.toString();

        // The request body is the Base64 text of the compact JSON, not the JSON itself;
        // postMarkVideoComplete encodes its body the same way.
        String body = EncodingEncryptingHelper.encodeBase64String(jsonObj);
        braneRaAPI.postQuizResults(accessToken, body, new Callback<QuizRecordResponse>() {
            @Override
            public void success(QuizRecordResponse quizRecordResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                // The response is posted before the local delete. The stored row is removed only
                // when the server reports success and the record came from the database.
                EventBus.getDefault().post(quizRecordResponse);
                if (quizRecordResponse.getResult().isSuccess() && fromDB) {
                    //delete quiz result from db
                    DBHelper.getInstance().deleteQuizResult(quizRecordPost.getId());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure always posts an ErrorResponse built here, whatever the server returned.
                // The original QuizRecordPost is attached as extra data, so the subscriber has the
                // record that was not accepted.
                ErrorResponse customError = new ErrorResponse();
                customError.setError("Failed posting quiz");
                customError.setExtraData(quizRecordPost);
                EventBus.getDefault().post(customError);
            }
        });
    }

    @Override
    public void postMarkVideoComplete(String accessToken, String id, String sectionId, String courseId) {
        // The body always has type "video" and completed true; the id, section and course come
        // from the arguments.
        JsonObject obj = new JsonObject();
        obj.addProperty("type", "video");
        obj.addProperty("id", id);
        obj.addProperty("section_id", sectionId);
        obj.addProperty("course_id", courseId);
        obj.addProperty("completed", true);

        String jsonObj = obj.toString();

        String body = EncodingEncryptingHelper.encodeBase64String(jsonObj);
        braneRaAPI.postMarkVideoComplete(accessToken, body, new Callback<MarkVideoAsCompleteResponse>() {
            @Override
            public void success(MarkVideoAsCompleteResponse markVideoAsCompleteResponse, Response response) {
                try {
                    if (response != null && response.getBody() != null && response.getBody().in() != null) {
                        response.getBody().in().close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                // An event is posted only when the response exists and reports success. A response
                // without the success flag produces no event at all.
                if(markVideoAsCompleteResponse != null && markVideoAsCompleteResponse.isSuccess()) {
                    EventBus.getDefault().post(markVideoAsCompleteResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
