/*
 * Plays one video in a VideoView, either streamed from a URL that the presenter fetches or from a
 * saved file named in an intent extra. onCreate reads the video's ids and flags from the intent
 * and chooses a path. With no path extra, it asks PlayVideoPresenter for the URL. An existing file
 * plays if the last log-in is recent enough, and files ending in crypt are decrypted by the
 * presenter first. Anything else ends in a Snackbar. playVideo sets up the media controller and
 * starts playback once the video is prepared, resuming at the position saved in onPause. The
 * class's own exits go through finishActivityWithVideoInfo, which returns the ids and a completion
 * flag to the caller.
 */
package com.branera.branera.views;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branera.branera.R;
import com.branera.branera.presenters.PlayVideoPresenter;
import com.branera.branera.providers.DBHelper;
import com.branera.branera.providers.PreferencesManager;
import com.branera.branera.services.DataService;
import com.branera.branera.services.RestService;
import com.branera.branera.utils.CustomMediaController;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class PlayVideoActivity extends AppCompatActivity implements MediaPlayer.OnErrorListener {

    public final static int PLAY_VIDEO_ACTIVITY_REQUEST_CODE = 1337;

    @BindView(R.id.stream_video_video_view)
    VideoView videoView;
    @BindView(R.id.stream_video_progress_bar)
    ProgressWheel progressBar;
    @BindView(R.id.stream_video_buffer_layout)
    LinearLayout bufferLayout;
    @BindView(R.id.stream_video_buffer_progress)
    ProgressBar bufferProgressBar;

    private MediaPlayer mediaPlayer;
    private String videoId;
    private String videoUrl; // Passed on to the WebView fallback when playback fails
    private boolean isNugget;
    private boolean isCompleted;
    private String sectionId;
    private String courseId;
    /**
     * Playback position in milliseconds, captured in onPause and kept across recreation; it is
     * used only when resumedActivity is true.
     */
    private int pausedMilliSec;
    /**
     * Set in onPause once a player exists; it tells the next onPrepared to seek back to
     * pausedMilliSec.
     */
    private boolean resumedActivity;

    private PlayVideoPresenter presenter;
    private CustomMediaController mediaController;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        ButterKnife.bind(this);

        videoView.setOnErrorListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        String encryptedVideoPath = null;

        final Intent intent = getIntent();
        videoId = intent.getStringExtra("EXTRA_PLAY_VIDEO_ID");
        isCompleted = intent.getBooleanExtra("EXTRA_PLAY_VIDEO_IS_COMPLETED", false);
        // When the extra is absent the video is treated as a nugget, because the default is true.
        isNugget = intent.getBooleanExtra("EXTRA_PLAY_VIDEO_IS_NUGGET", true);
        sectionId = intent.getStringExtra("EXTRA_PLAY_VIDEO_SECTION_ID");
        courseId = intent.getStringExtra("EXTRA_PLAY_VIDEO_COURSE_ID");

        // Restores the position and resume flag so a recreated activity continues where playback
        // stopped.
        if (savedInstanceState != null) {
            pausedMilliSec = savedInstanceState.getInt("BUNDLE_PLAY_VIDEO_SEEK_MILLISEC");
            resumedActivity = savedInstanceState.getBoolean("BUNDLE_PLAY_VIDEO_RESUMED");
        }

        boolean hasVideoPathExtra = intent.hasExtra("EXTRA_PLAY_VIDEO_PATH");

        if (hasVideoPathExtra)
            encryptedVideoPath = intent.getStringExtra("EXTRA_PLAY_VIDEO_PATH");

        presenter = new PlayVideoPresenter(this);
        rootView = findViewById(R.id.stream_video_container);

        // A path extra that is null or names a missing file falls through to the final branch.
        if (!hasVideoPathExtra) {
            presenter.getVideoURL(videoId, isNugget);
        } else if (encryptedVideoPath != null && doesFileExist(encryptedVideoPath)) {
            long lastLogIn = PreferencesManager.getInstance().getLastLogInTime();
            DateTime lastDate = new DateTime(lastLogIn);
            // daysBetween counts whole days, so a log-in 30 days and 23 hours ago gives 30, which
            // is not greater than 30 and still plays; 31 days blocks playback.
            Days daysLogIn = Days.daysBetween(lastDate, new DateTime());

            // Saved videos only play if the user has logged in within the last 30 days
            if (!daysLogIn.isGreaterThan(Days.days(30))) {
                handlePlayWithOldVersion(encryptedVideoPath);
            } else {
                showSnackbar(getString(R.string.video_log_in_due_time_error));
            }
        } else {
            showSnackbar(getString(R.string.saved_video_could_not_find));
        }
    }

    /**
     * Null or empty paths return false without checking the file system.
     */
    private boolean doesFileExist(String path) {
        return path != null && !path.isEmpty() ? new File(path).exists() : false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("BUNDLE_PLAY_VIDEO_SEEK_MILLISEC", pausedMilliSec);
        outState.putBoolean("BUNDLE_PLAY_VIDEO_RESUMED", resumedActivity);
    }

    private void handlePlayWithOldVersion(String videoPath) {
        // For a path such as /files/abc.crypt this yields crypt, which sends the file to
        // decryption; any other extension, including an empty one, is played as is.
        String extension = MimeTypeMap.getFileExtensionFromUrl(videoPath);

        if (extension.equals("crypt")) {
            presenter.decryptVideoFile(videoPath);
        } else {
            // Unencrypted file, play it directly
            playVideo(videoPath, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled here; it closes the screen with a not-completed result.
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivityWithVideoInfo(false);
                result = true;
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    protected void onPause() {
        presenter.stop();
        super.onPause();

        // A position exists only after onPrepared has stored a player; setting resumedActivity
        // makes the next onPrepared seek back to it.
        if (mediaPlayer != null) {
            resumedActivity = true;
            try { // getCurrentPosition() can throw when the player is in an invalid state
                pausedMilliSec = mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running task, then deletes the decrypted copy, then releases the presenter,
        // in that order.
        presenter.cancelAsyncTask();
        presenter.deleteDecryptedVideoFile();
        presenter.destroy();
        presenter = null;
    }

    public void openLogInActivity() {
        Intent intent = new Intent(this, LogInActivity.class);
        // Clearing the task sends the user to a fresh log-in screen, while the result still hands
        // the video ids back to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finishActivityWithVideoInfo(false);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideBufferLayout() {
        bufferLayout.setVisibility(View.GONE);
    }

    public void showBufferLayout() {
        bufferLayout.setVisibility(View.VISIBLE);
    }

    public void onDecryptionProgress(float progress) {
        // Rounded to the nearest whole number for the ProgressBar, so 42.6 shows as 43.
        bufferProgressBar.setProgress(Math.round(progress));
    }

    public void onDecryptionFinished(String decryptedPath) {
        playVideo(decryptedPath, "");
    }

    public void playVideo(String videoUrl, String ipdevice) {
        // An empty or null URL hides the player and shows a Snackbar that stays up until its OK
        // action closes the screen.
        if (TextUtils.isEmpty(videoUrl)) {
            videoView.setVisibility(View.GONE);
            showSnackbar(getString(R.string.video_not_available));
        } else {
            this.videoUrl = videoUrl;

            showProgressBar();

            Uri videoUri = Uri.parse(videoUrl);

            if (videoUri != null) {
                // A new controller is built on every call, and its complete button goes through
                // the same markVideoComplete path as natural completion.
                mediaController = new CustomMediaController(this, videoId, isCompleted, isNugget, sectionId, courseId, new CustomMediaController.CompleteButtonCallback() {
                    @Override
                    public void completeButtonSelected() {
                        markVideoComplete();
                    }
                });

                videoView.setMediaController(mediaController);
                videoView.setVideoURI(videoUri);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaController.setMediaPlayer(mp);
                        // mediaPlayer is assigned only here, so onPause records a position only
                        // after the player has been prepared.
                        PlayVideoActivity.this.mediaPlayer = mp;

                        // Resume the video where it was left off
                        if (resumedActivity)
                            mp.seekTo(pausedMilliSec);

                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                markVideoComplete();
                            }
                        });

                        mp.start();
                        hideProgressBar();
                    }
                });
            } else {
                showSnackbar(getString(R.string.uri_is_null));
            }
        }
    }

    /**
     * Saved videos are marked complete locally and close at once. Streamed videos are posted to
     * the server with the user token, and this method does not itself update the UI or finish for
     * them.
     */
    private void markVideoComplete() {
        boolean hasPathExtra = getIntent().hasExtra("EXTRA_PLAY_VIDEO_PATH");

        if (hasPathExtra) {
            updateUIForCompleteVideo();
        } else {
            DataService dataService = RestService.getInstance();
            dataService.postMarkVideoComplete(PreferencesManager.getInstance().getUserToken(), videoId, sectionId, courseId);
        }
    }

    private void showSnackbar(String message) {
        Snackbar
                .make(rootView, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivityWithVideoInfo(false);
                    }
                })
                .show();
    }

    public void updateUIForCompleteVideo() {
        // Relies on playVideo having already created mediaController.
        mediaController.colorMarkVideoCompleteBtn();

        boolean hasPathExtra = getIntent().hasExtra("EXTRA_PLAY_VIDEO_PATH");

        if (hasPathExtra) {
            DBHelper.getInstance().setSavedVideoAsComplete(videoId, true); // Mark the saved video complete locally
        }

        finishActivityWithVideoInfo(true);
    }

    private void finishActivityWithVideoInfo(boolean completed) {
        // The result is set only when a launching intent exists; finish runs either way.
        if (getIntent() != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("EXTRA_PLAY_VIDEO_ID", videoId);
            resultIntent.putExtra("EXTRA_PLAY_VIDEO_IS_COMPLETED", completed);
            resultIntent.putExtra("EXTRA_PLAY_VIDEO_IS_NUGGET", isNugget);
            resultIntent.putExtra("EXTRA_PLAY_VIDEO_SECTION_ID", sectionId);
            resultIntent.putExtra("EXTRA_PLAY_VIDEO_COURSE_ID", courseId);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean handleError = false;
        Intent intent = getIntent();

        if (!intent.hasExtra("EXTRA_PLAY_VIDEO_PATH")) {
            WebViewActivity.goTo(PlayVideoActivity.this, videoUrl, isNugget, isCompleted, videoId, sectionId, courseId);
            finishActivityWithVideoInfo(false); // also finish PlayVideoActivity if we navigate to WebViewActivity.
            handleError = true;
        }

        return handleError;
    }
}
