/*
 * Binds IndividualSavedItemFragment's savedVideosRV by id and nulls it on unbind.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branera.branera.R;

public class IndividualSavedItemFragment_ViewBinding implements Unbinder {
  private IndividualSavedItemFragment target;

  @UiThread
  public IndividualSavedItemFragment_ViewBinding(IndividualSavedItemFragment target, View source) {
    this.target = target;

    target.savedVideosRV = Utils.findRequiredViewAsType(source, R.id.saved_videos_list, "field 'savedVideosRV'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndividualSavedItemFragment target = this.target;
    // A second unbind throws because the target reference is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.savedVideosRV = null;
  }
}
