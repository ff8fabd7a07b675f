/*
 * Connects a NuggetsFragment to its inflated view by finding the RecyclerView and the progress
 * wheel and assigning them to the fragment's fields. unbind nulls them again. The caller supplies
 * the root view, as NuggetsFragment does with its inflated layout.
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

public class NuggetsFragment_ViewBinding implements Unbinder {
  private NuggetsFragment target;

  @UiThread
  public NuggetsFragment_ViewBinding(NuggetsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type.
    target.nuggetsRecyclerview = Utils.findRequiredViewAsType(source, R.id.nuggets_courses_list, "field 'nuggetsRecyclerview'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.nuggets_progress_bar, "field 'progressBar'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NuggetsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nuggetsRecyclerview = null;
    target.progressBar = null;
  }
}
