/*
 * Binds InProgressFragment's three view fields by id from a root view and nulls them again on
 * unbind.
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

public class InProgressFragment_ViewBinding implements Unbinder {
  private InProgressFragment target;

  @UiThread
  public InProgressFragment_ViewBinding(InProgressFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout change surfaces at bind time.
    target.coursesRecyclerView = Utils.findRequiredViewAsType(source, R.id.in_progress_courses_list, "field 'coursesRecyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.in_progress_progress_bar, "field 'progressBar'", ProgressWheel.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.in_progress_no_internet_connection, "field 'noInternetLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InProgressFragment target = this.target;
    // Unbinding is single-use: the target is dropped first, so a second call throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coursesRecyclerView = null;
    target.progressBar = null;
    target.noInternetLayout = null;
  }
}
