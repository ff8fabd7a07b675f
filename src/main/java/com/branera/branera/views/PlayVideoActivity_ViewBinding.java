/*
 * Connects a PlayVideoActivity to its layout by finding the video view, the progress wheel, the
 * buffer layout and the buffer progress bar, and storing them in the activity's fields. unbind
 * clears them again. No listeners are attached, so binding only assigns fields. The one-argument
 * constructor searches from the window's decor view.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branera.branera.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class PlayVideoActivity_ViewBinding implements Unbinder {
  private PlayVideoActivity target;

  @UiThread
  public PlayVideoActivity_ViewBinding(PlayVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayVideoActivity_ViewBinding(PlayVideoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so a layout
    // without any of these four views fails at bind time rather than later during playback.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.stream_video_video_view, "field 'videoView'", VideoView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.stream_video_progress_bar, "field 'progressBar'", ProgressWheel.class);
    target.bufferLayout = Utils.findRequiredViewAsType(source, R.id.stream_video_buffer_layout, "field 'bufferLayout'", LinearLayout.class);
    target.bufferProgressBar = Utils.findRequiredViewAsType(source, R.id.stream_video_buffer_progress, "field 'bufferProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayVideoActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.progressBar = null;
    target.bufferLayout = null;
    target.bufferProgressBar = null;
  }
}
