/*
 * Opens or refreshes a server session in the background. It reads the stored session from
 * preferences and sends the app token, any saved access token and the server API environment to
 * the createSession endpoint through the shared Retrofit instance. On success it stores the
 * response. Errors, including an OutOfMemoryError, come back inside an AsyncTaskResult rather than
 * being thrown, and onPostExecute logs them on the main thread.
 */
package com.jalvibex.library.task.concrete;

import android.os.AsyncTask;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.send.SendBundleManager;
import com.jalvibex.library.serverapi.JalvibexService;
import com.jalvibex.library.serverapi.data.CreateSessionRequest;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.util.LogWrapper;

import retrofit2.Call;
import retrofit2.Response;

public class CreateSessionTask extends AsyncTask<Void, Integer, AsyncTaskResult<Boolean>> {
    private static final String sLogTag = CreateSessionTask.class.getSimpleName();

    /**
     * Server error code that marks the app token as rejected. Matching it both tags the exception
     * and overwrites the stored session.
     */
    private static final int INVALID_APP_TOKEN_CODE = 14019;

    private String mAppToken;

    public CreateSessionTask(String appToken) {
        mAppToken = appToken;
    }

    @Override
    protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
        try {
            JalvibexEnvironment env = JalvibexEnvironment.getInstance();

            CreateSessionResponse serverSession = env.getPreferences().getServerSession();
            // Stays empty when nothing is stored yet, so a first run sends an empty access token
            // rather than null.
            String accessToken = "";

            if (serverSession != null && serverSession.result != null) {
                accessToken = serverSession.result.access_token;
            }

            CreateSessionRequest requestBody = new CreateSessionRequest();
            requestBody.app_token = mAppToken;
            requestBody.access_token = accessToken;
            requestBody.environment = env.getServerApiEnvironment(env.getApplication());

            JalvibexService jalviBexService = SendBundleManager.getInstance().getJalvibexRetrofit().create(JalvibexService.class);
            Call<CreateSessionResponse> sessionCall = jalviBexService.createSession(requestBody);
            // execute() is synchronous, which is acceptable here because doInBackground runs off
            // the main thread.
            Response<CreateSessionResponse> sessionResponse = sessionCall.execute();

            // The call counts as failed if the HTTP status is not successful, the body's ok flag
            // is false, or the body carries an error object.
            if (!sessionResponse.isSuccessful() || !sessionResponse.body().ok || sessionResponse.body().error != null) {
                JalvibexException resultException = new JalvibexException("CreateSessionTask failed with error: " + sessionResponse.body().error);

                if (sessionResponse.body().error != null && sessionResponse.body().error.code == INVALID_APP_TOKEN_CODE) {
                    resultException.withReason(JalvibexException.Reason.InvalidAppToken);

                    // This fresh response replaces the saved session, so the previously stored
                    // access token is no longer read on the next attempt.
                    CreateSessionResponse resetResponse = new CreateSessionResponse()
                            .withIsInvalid(true);

                    env.getPreferences().putServerSession(resetResponse);
                }

                return new AsyncTaskResult<>(resultException);
            }

            // Reached only when every failure check passed; the whole body becomes the stored
            // session whose access token the next run sends.
            env.getPreferences().putServerSession(sessionResponse.body());

        } catch (Exception | OutOfMemoryError e) {
            return new AsyncTaskResult<>(e);
        }

        return new AsyncTaskResult<>(true);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Boolean> asyncTaskResult) {
        super.onPostExecute(asyncTaskResult);
        // Successful results are silent; only errors are logged, under the Generation scope.
        if (asyncTaskResult.hasError()) {
            LogWrapper.logException(sLogTag, "CreateSessionTask failed", asyncTaskResult.getError(), Scope.Generation);
        }
    }
}
