/*
 * Fills the three view fields of CourseSyllabusActivity by looking up required views by id under a
 * root view, and clears them again in unbind. The one-argument constructor uses the activity
 * window's decor view as that root, so lookups search the whole window. unbind may run only once,
 * because it nulls its target and a second call throws.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branera.branera.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class CourseSyllabusActivity_ViewBinding implements Unbinder {
  private CourseSyllabusActivity target;

  @UiThread
  public CourseSyllabusActivity_ViewBinding(CourseSyllabusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CourseSyllabusActivity_ViewBinding(CourseSyllabusActivity target, View source) {
    this.target = target;

    target.courseSyllabusRV = Utils.findRequiredViewAsType(source, R.id.course_syllabus_list, "field 'courseSyllabusRV'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.course_syllabus_progress_bar, "field 'progressBar'", ProgressWheel.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.course_syllabus_no_internet_connection, "field 'noInternetLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CourseSyllabusActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseSyllabusRV = null;
    target.progressBar = null;
    target.noInternetLayout = null;
  }
}
