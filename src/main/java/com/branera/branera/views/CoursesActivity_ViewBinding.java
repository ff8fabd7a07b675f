/*
 * Fills the list and progress-wheel fields of CoursesActivity by finding required views by id
 * under a root view, and nulls them in unbind. The one-argument constructor uses the window's
 * decor view as the root. unbind clears its own target first, so a second call throws.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branera.branera.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class CoursesActivity_ViewBinding implements Unbinder {
  private CoursesActivity target;

  @UiThread
  public CoursesActivity_ViewBinding(CoursesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CoursesActivity_ViewBinding(CoursesActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is absent or of
    // another type.
    target.coursesRecyclerView = Utils.findRequiredViewAsType(source, R.id.courses_list, "field 'coursesRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.courses_progress_bar, "field 'progressBar'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoursesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coursesRecyclerView = null;
    target.progressBar = null;
  }
}
