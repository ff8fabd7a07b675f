/*
 * Copies views from SettingsFragment's inflated layout into the fragment's annotated fields and
 * later clears them. The constructor looks up each view by id, so it needs the inflated layout.
 * unbind drops every reference to the view tree and can succeed only once.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branera.branera.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind sets it to null, which is how a second unbind is detected.
   */
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class; the quoted field name goes into that error message.
    target.switchSwipeChangeTabs = Utils.findRequiredViewAsType(source, R.id.settings_fragment_swipe_to_change_tabs, "field 'switchSwipeChangeTabs'", Switch.class);
    target.switchAwesomeUnique = Utils.findRequiredViewAsType(source, R.id.settings_fragment_awesome_and_unique, "field 'switchAwesomeUnique'", Switch.class);
    target.switchAutoDeleteVideo = Utils.findRequiredViewAsType(source, R.id.settings_fragment_delete_video_after_finishing, "field 'switchAutoDeleteVideo'", Switch.class);
    target.buttonLogOut = Utils.findRequiredViewAsType(source, R.id.settings_fragment_logout, "field 'buttonLogOut'", Button.class);
    // Plain View fields need no type check, so findRequiredView only requires that the view
    // exists.
    target.viewReportOrLeaveFeedback = Utils.findRequiredView(source, R.id.settings_fragment_report_bug, "field 'viewReportOrLeaveFeedback'");
    target.viewDefaultVideoSpeedLayout = Utils.findRequiredView(source, R.id.settings_fragment_default_video_speed_layout, "field 'viewDefaultVideoSpeedLayout'");
    target.viewDefaultVideoSpeedSeparator = Utils.findRequiredView(source, R.id.settings_fragment_default_video_speed_separator, "field 'viewDefaultVideoSpeedSeparator'");
    target.spinnerDefaultVideoSpeed = Utils.findRequiredViewAsType(source, R.id.settings_fragment_default_video_speed, "field 'spinnerDefaultVideoSpeed'", Spinner.class);
    target.storageLocationSeparator = Utils.findRequiredView(source, R.id.settings_fragment_storage_location_separator, "field 'storageLocationSeparator'");
    target.storageLocationLayout = Utils.findRequiredView(source, R.id.settings_fragment_storage_location_layout, "field 'storageLocationLayout'");
    target.storageLocationSpinner = Utils.findRequiredViewAsType(source, R.id.settings_fragment_storage_location_spinner, "field 'storageLocationSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second call throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the fragment outlive its views without keeping them reachable.
    target.switchSwipeChangeTabs = null;
    target.switchAwesomeUnique = null;
    target.switchAutoDeleteVideo = null;
    target.buttonLogOut = null;
    target.viewReportOrLeaveFeedback = null;
    target.viewDefaultVideoSpeedLayout = null;
    target.viewDefaultVideoSpeedSeparator = null;
    target.spinnerDefaultVideoSpeed = null;
    target.storageLocationSeparator = null;
    target.storageLocationLayout = null;
    target.storageLocationSpinner = null;
  }
}
