/*
 * Asks the server through RestService to mark a video as complete. When a
 * MarkVideoAsCompleteResponse event arrives on the main thread, it tells the web view screen to
 * update. Events reach it only between start and stop. The re-login hooks that Presenter requires
 * are left empty, so a failed call leads to neither a retry nor a login screen.
 */
package com.branera.branera.presenters;

import com.branera.branera.model.rest.GetClientTokenResponse;
import com.branera.branera.model.rest.MarkVideoAsCompleteResponse;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.DataService;
import com.branera.branera.services.RestService;
import com.branera.branera.views.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewPresenter extends Presenter {

    private WebViewActivity webViewView;

    /**
     * The screen is kept until destroy sets it to null; the success handler calls it with no null
     * check.
     */
    public WebViewPresenter(WebViewActivity contextView) {
        webViewView = contextView;
    }

    /**
     * Must be paired with stop, because EventBus rejects registering the same subscriber twice.
     */
    public void start() {
        EventBus.getDefault().register(this);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    public void destroy() {
        webViewView = null;
    }

    /* DATA REQUEST METHOD */

    public void markVideoAsComplete(String videoId, String sectionId, String courseId) {

        // Call the Data Service !!
        DataService dataService = RestService.getInstance();
        // The stored token is sent as it is and may be null if none was saved; the reply comes
        // only as an event.
        dataService.postMarkVideoComplete(
                PreferencesManager.getInstance().getUserToken(),
                videoId,
                sectionId,
                courseId

        );

    }

    /* EVENTS LISTENERS METHOD */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkedVideoAsComplete(MarkVideoAsCompleteResponse response) {
        // Make any UI updates here in case the video was marked as complete successfully.
        webViewView.updateUIForCompleteVideo();
    }

    /* NOT NEEDED BUT MANDATORY OVERRIDDEN METHODS */

    @Override
    void onReLogInResponse(GetClientTokenResponse responseData) {

    }

    /**
     * Empty, so an expired session does not open the login screen from here.
     */
    @Override
    void openLogInActivity() {

    }

    /**
     * Empty, so a failed mark-complete request is not repeated.
     */
    @Override
    void reCallAPIService() {

    }
}
