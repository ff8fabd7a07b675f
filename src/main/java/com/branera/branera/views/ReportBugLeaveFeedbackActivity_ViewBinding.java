/*
 * Wires ReportBugLeaveFeedbackActivity's annotated view fields to their views by id and clears
 * them again on unbind. The one-argument constructor searches the activity window's decor view,
 * and the two-argument one searches any root it is given. unbind may run only once: it drops the
 * target first, so a second call finds it null and throws.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branera.branera.R;

public class ReportBugLeaveFeedbackActivity_ViewBinding implements Unbinder {
  private ReportBugLeaveFeedbackActivity target;

  @UiThread
  public ReportBugLeaveFeedbackActivity_ViewBinding(ReportBugLeaveFeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportBugLeaveFeedbackActivity_ViewBinding(ReportBugLeaveFeedbackActivity target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if its id is missing from source or
    // the view is of another type.
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.report_bug_activity_cancel_button, "field 'cancelButton'", Button.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.report_bug_activity_send_button, "field 'sendButton'", Button.class);
    target.briefDescriptionEditText = Utils.findRequiredViewAsType(source, R.id.report_bug_activity_description_edittext, "field 'briefDescriptionEditText'", EditText.class);
    target.detailedEditText = Utils.findRequiredViewAsType(source, R.id.report_bug_activity_detailed_edittext, "field 'detailedEditText'", EditText.class);
    target.severityRadioGroup = Utils.findRequiredViewAsType(source, R.id.report_bug_activity_severity_radio_group, "field 'severityRadioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportBugLeaveFeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields is what lets a repeated call be detected.
    this.target = null;

    target.cancelButton = null;
    target.sendButton = null;
    target.briefDescriptionEditText = null;
    target.detailedEditText = null;
    target.severityRadioGroup = null;
  }
}
