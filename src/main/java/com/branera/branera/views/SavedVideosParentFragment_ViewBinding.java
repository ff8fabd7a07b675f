/*
 * Fills SavedVideosParentFragment's three annotated view fields by looking up their ids inside the
 * given root view, and clears them on unbind. Only the two-argument constructor exists, matching
 * the fragment binding to the view it inflated in onCreateView. A second unbind finds the target
 * already null and throws.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branera.branera.R;

public class SavedVideosParentFragment_ViewBinding implements Unbinder {
  private SavedVideosParentFragment target;

  @UiThread
  public SavedVideosParentFragment_ViewBinding(SavedVideosParentFragment target, View source) {
    this.target = target;

    // An id missing from source, or bound to another view type, makes the lookup fail with an
    // error naming the quoted field.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.saved_videos_coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.saved_videos_tab_header, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.saved_videos_viewpager, "field 'viewPager'", SwipeOptionalViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SavedVideosParentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
