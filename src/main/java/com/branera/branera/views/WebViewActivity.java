/*
 * Plays one video inside a WebView by loading a generated HTML page. The page's script starts
 * playback when loading finishes and pauses it when the activity stops. Callers start the activity
 * through goTo, which packs the URL, the ids, and the nugget and completion flags into intent
 * extras that onCreate reads back. A menu item marks the video complete: it is hidden for nuggets,
 * tinted with the accent colour once the video is complete, and a tap asks the WebViewPresenter to
 * record completion. The presenter is started and stopped with resume and pause and released on
 * destroy.
 */
package com.branera.branera.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.presenters.WebViewPresenter;

/**
 * WebViewActivity class for playing a video in a web view.
 */

public class WebViewActivity extends AppCompatActivity {
    /**
     * Intent extra keys shared by goTo and getExtras, so both sides must use these same constants.
     */
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_ID = "video_id";
    public static final String VIDEO_SECTION_ID = "video_section_id";
    public static final String VIDEO_COURSE_ID = "video_course_id";
    public static final String VIDEO_IS_NUGGET = "video_is_nugget";
    public static final String VIDEO_IS_COMPLETED = "video_is_completed";

    //region Presenter

    private WebViewPresenter presenter;

    //endregion

    //region Views

    @BindView(R.id.web_view_webview) WebView webView;

    //endregion

    //region Private objects

    private String videoUrl;
    private String videoId;
    private String sectionId;
    private String courseId;
    private boolean isNugget;
    private boolean isCompleted;
    /**
     * Assigned in onCreateOptionsMenu and null until the options menu has been created.
     */
    private MenuItem markCompleteItem;

    //endregion

    public static void goTo(Context context, String videoUrl, boolean isNugget, boolean isCompleted, String videoId, String sectionId, String courseId) {
        Intent webViewActivityIntent = new Intent(context, WebViewActivity.class);
        webViewActivityIntent.putExtra(VIDEO_URL, videoUrl);
        webViewActivityIntent.putExtra(VIDEO_ID, videoId);
        webViewActivityIntent.putExtra(VIDEO_SECTION_ID, sectionId);
        webViewActivityIntent.putExtra(VIDEO_COURSE_ID, courseId);
        webViewActivityIntent.putExtra(VIDEO_IS_NUGGET, isNugget);
        webViewActivityIntent.putExtra(VIDEO_IS_COMPLETED, isCompleted);


        context.startActivity(webViewActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        // Must run before the menu setup and the page load below, which read isNugget, isCompleted
        // and videoUrl.
        getExtras();

        // Create a new instance of the presenter
        presenter = new WebViewPresenter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.web_view_toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("");

        // Hide mark complete option if it is a nugget
        if (isNugget) {
            // The null checks skip this block when the menu does not exist yet;
            // onCreateOptionsMenu applies the same visibility and tint on its own.
            if (markCompleteItem != null) {
                markCompleteItem.setVisible(false);
            }
        } else {
            if (markCompleteItem != null) {

                markCompleteItem.setVisible(true);

                // MULTIPLY with white leaves the icon's colours unchanged, so only a completed
                // video shows the accent tint.
                if(isCompleted) {
                    markCompleteItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                } else {
                    markCompleteItem.getIcon().setColorFilter( ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
                }
            }
        }

        // JavaScript is required for the javascript: calls to the page's playVideoFromUrl and
        // stopVideo functions.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load, including a page restored from saved state, and
                // starts playback through the page's script.
                webView.loadUrl("javascript:playVideoFromUrl();");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Returning true marks console messages as handled, so the WebView does not log
                // them itself.
                return true;
            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        // After recreation the WebView's saved state is restored instead of generating and loading
        // the page again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadData(createHtmlString(videoUrl), "text/html", "UTF-8");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves into the same bundle that onCreate later passes to restoreState.
        webView.saveState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    protected void onPause() {
        // The presenter is stopped before super.onPause, mirroring its start after super.onResume.
        presenter.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is released after super.onDestroy and then dropped, so it is not used
        // after this point.
        presenter.destroy();
        presenter = null;
    }

    @Override
    protected void onStop() {
        // Pauses the video through the page's script before the activity stops.
        webView.loadUrl("javascript:stopVideo();");
        super.onStop();
    }

    //region Get extras

    private void getExtras() {
        // Expects the intent to carry extras, as goTo always sets them; absent strings come back
        // null and absent booleans false.
        Bundle extras = getIntent().getExtras();
        videoUrl = extras.getString(VIDEO_URL);
        videoId = extras.getString(VIDEO_ID);
        sectionId = extras.getString(VIDEO_SECTION_ID);
        courseId = extras.getString(VIDEO_COURSE_ID);
        isNugget = extras.getBoolean(VIDEO_IS_NUGGET);
        isCompleted = extras.getBoolean(VIDEO_IS_COMPLETED);
    }

    //endregion

    //region Menu


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_view_activity, menu);

        // Kept in a field so updateUIForCompleteVideo can retint the icon later.
        markCompleteItem = menu.findItem(R.id.action_complete_web_view);

        // Hide mark complete option if it is a nugget
        if (isNugget) {
            markCompleteItem.setVisible(false);
        } else {
            markCompleteItem.setVisible(true);
            if(isCompleted)
                markCompleteItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            else
                markCompleteItem.getIcon().setColorFilter( ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case R.id.action_complete_web_view:
                onClickMarkComplete();
                return true;
            // The toolbar's up arrow, enabled in onCreate, closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }

        // Returning false leaves any other item to other handlers.
        return false;
    }



    //endregion

    //region Private Methods

    private String createHtmlString(String videoUrl) {

        // Escape the URL so it cannot break out of the src attribute
        String safeUrl = videoUrl == null ? null : videoUrl.replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");

        // "&" is replaced first so the entities added for quotes and brackets are not escaped
        // twice. For example, a&b"c becomes a&amp;b&quot;c. A null URL is written as the text
        // "null".
        StringBuilder builder = new StringBuilder();

        builder.append("<!DOCTYPE html>\n");
        builder.append("<html>\n");
        builder.append("<body topmargin=\"0\" leftmargin=\"0\" rightmargin=\"0\">\n");
        builder.append("<div id=\"video-container\">\n");
        builder.append("  <!-- Video -->\n");
        builder.append("  <video id=\"video\" width=\"100%\" height=\"100%\" controls>\n");
        builder.append("    <source src=\"" + safeUrl + "\" type=\"video/mp4\">\n");
        builder.append("  </video>\n");
        builder.append("</div>\n");
        builder.append("</body>\n");
        builder.append("<script language=\"javascript\">\n");
        builder.append("\n");
        // The script defines playVideoFromUrl and stopVideo. The activity calls them by name
        // through javascript: URLs after a page load and in onStop.
        builder.append("  var video = document.getElementById(\"video\");\n");
        builder.append("\n");
        builder.append("  function playVideoFromUrl() {\n");
        builder.append("\n");
        builder.append("   video.play();\n");
        builder.append("\n");
        builder.append("  }\n");
        builder.append("  function stopVideo() {\n");
        builder.append("\n");
        builder.append("   video.pause();\n");
        builder.append("\n");
        builder.append("  }\n");
        builder.append("</script>\n");
        builder.append("</html>");

        return builder.toString();
    }

    //endregion

    //region Public methods

    public void updateUIForCompleteVideo() {
        // Records completion so that later taps on the menu item are ignored. This uses
        // markCompleteItem without a null check, so the options menu must already exist.
        isCompleted = true;
        markCompleteItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
    }

    //endregion

    //region Clicks

    private void onClickMarkComplete() {
        // Asks the presenter only while isCompleted is false. The flag becomes true only through
        // the intent extra or updateUIForCompleteVideo.
        if(!isCompleted) presenter.markVideoAsComplete(videoId, sectionId, courseId);
    }

    //endregion
}
