/*
 * Extends the stock media controller with a check icon, left out for nugget videos, that reports
 * taps through CompleteButtonCallback, and on API 23 and up a text button that cycles playback
 * speed. The speed is kept in PreferencesManager as a label such as "x1.5". The constructor reads
 * it, setMediaPlayer applies it to the player, and each tap changes the player and saves the next
 * label. setAnchorView builds both controls. setMediaPlayer must run before the speed button is
 * tapped, since the tap handler uses the player without a null check.
 */
package com.branera.branera.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.branera.branera.R;
import com.branera.branera.providers.PreferencesManager;

public class CustomMediaController extends MediaController {

    /**
     * The controller never recolors the icon on a tap; the host calls colorMarkVideoCompleteBtn
     * once completion is confirmed.
     */
    public interface CompleteButtonCallback {
        void completeButtonSelected();
    }

    private final String TAG = CustomMediaController.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    private CompleteButtonCallback callback;
    /**
     * Label read at construction. It sets the starting player speed and the speed button's first
     * text; after that, only the button text tracks the speed.
     */
    private String playbackSpeedText;
    private ImageView markCompleteBtn;
    private TextView speedButton;
    private boolean isCompleted;
    private boolean isNugget;
    private String videoId;
    private String sectionId;
    private String courseId;

    public CustomMediaController(Context context, String videoId, boolean isCompleted, boolean isNugget, String sectionId, String courseId, CompleteButtonCallback callback) {
        super(context);
        this.videoId = videoId;
        this.isCompleted = isCompleted;
        this.isNugget = isNugget;
        this.sectionId = sectionId;
        this.courseId = courseId;
        this.callback = callback;
        this.playbackSpeedText = PreferencesManager.getInstance().getVideoPlaybackSpeed();
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;

        // PlaybackParams needs API 23, so older devices keep the default speed and ignore the
        // saved label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            float playbackSpeed;

            // For example, "x1.5" gives 1.5f; any other stored label falls back to normal speed
            // 1f.
            switch (playbackSpeedText) {
                case "x0.5":
                    playbackSpeed = 0.5f;
                    break;
                case "x1.0":
                    playbackSpeed = 1f;
                    break;
                case "x1.5":
                    playbackSpeed = 1.5f;
                    break;
                case "x2.0":
                    playbackSpeed = 2f;
                    break;
                default:
                    playbackSpeed = 1f;
            }

            // Only the speed is changed; the player's other playback params are kept.
            PlaybackParams myPlayBackParams = mediaPlayer.getPlaybackParams();
            myPlayBackParams.setSpeed(playbackSpeed);
            mediaPlayer.setPlaybackParams(myPlayBackParams);
        }
    }

    @Override
    public void setAnchorView(View view) {
        // The standard controls are built first, then the extra views are added on top as children
        // of this FrameLayout, so each call adds another copy of them.
        super.setAnchorView(view);

        if (!isNugget) {
            LayoutParams completeFrameParams = new LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            completeFrameParams.gravity = Gravity.RIGHT;
            // Margins are raw pixels, not dp, so spacing varies with screen density.
            completeFrameParams.setMargins(0, 35, 40, 30);

            View vComplete = makeMarkCompleteView();
            addView(vComplete, completeFrameParams);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LayoutParams speedFrameParams = new LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            speedFrameParams.gravity = Gravity.LEFT;
            speedFrameParams.setMargins(40, 35, 0, 30);

            View vSpeed = makeSpeedView(playbackSpeedText);
            addView(vSpeed, speedFrameParams);
        }
    }

    private View makeMarkCompleteView() {
        markCompleteBtn = new ImageView(getContext());
        markCompleteBtn.setImageResource(R.drawable.ic_check_circle_white_24dp);
        // Doubles the drawn size without changing the size used for layout.
        markCompleteBtn.setScaleX(2);
        markCompleteBtn.setScaleY(2);

        if (isCompleted && getContext() != null) {
            markCompleteBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.course_color_aws));
        }

        markCompleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.completeButtonSelected();
                }
            }

        });

        return markCompleteBtn;
    }

    private View makeSpeedView(String savedSpeed) {
        speedButton = new TextView(getContext());

        if (getContext() != null) {
            speedButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        speedButton.setTypeface(null, Typeface.BOLD);
        speedButton.setTextSize(20);
        speedButton.setText(savedSpeed);

        // Cycles through the playback speeds x0.5 -> x1.0 -> x1.5 -> x2.0 -> x0.5
        speedButton.setOnClickListener(new OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                try {
                    // The button's current label picks the next speed. Each case shows the next
                    // label, sets that rate on the player and saves the label for controllers
                    // built later. A label outside the four cases changes nothing.
                    switch (speedButton.getText().toString()) {
                        case "x0.5":
                            speedButton.setText("x1.0");

                            PlaybackParams myPlayBackParams = mediaPlayer.getPlaybackParams();
                            myPlayBackParams.setSpeed(1f);
                            mediaPlayer.setPlaybackParams(myPlayBackParams);

                            PreferencesManager.getInstance().setVideoPlaybackSpeed("x1.0");
                            break;

                        case "x1.0":
                            speedButton.setText("x1.5");

                            PlaybackParams myPlayBackParams2 = mediaPlayer.getPlaybackParams();
                            myPlayBackParams2.setSpeed(1.5f);
                            mediaPlayer.setPlaybackParams(myPlayBackParams2);

                            PreferencesManager.getInstance().setVideoPlaybackSpeed("x1.5");
                            break;

                        case "x1.5":
                            speedButton.setText("x2.0");

                            PlaybackParams myPlayBackParams3 = mediaPlayer.getPlaybackParams();
                            myPlayBackParams3.setSpeed(2f);
                            mediaPlayer.setPlaybackParams(myPlayBackParams3);

                            PreferencesManager.getInstance().setVideoPlaybackSpeed("x2.0");
                            break;

                        case "x2.0":
                            speedButton.setText("x0.5");

                            PlaybackParams myPlayBackParams4 = mediaPlayer.getPlaybackParams();
                            myPlayBackParams4.setSpeed(.5f);
                            mediaPlayer.setPlaybackParams(myPlayBackParams4);

                            PreferencesManager.getInstance().setVideoPlaybackSpeed("x0.5");
                            break;
                    }
                } catch (IllegalStateException | IllegalArgumentException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }

        });

        return speedButton;
    }

    public void colorMarkVideoCompleteBtn() {
        // Setting the flag means an icon built by a later setAnchorView call is tinted too. The
        // null check covers nugget videos and calls made before the icon exists.
        isCompleted = true;

        if (markCompleteBtn != null && getContext() != null) {
            markCompleteBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.course_color_aws));
        }
    }
}
