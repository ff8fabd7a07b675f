/*
 * Collects a bug report or feedback from a short description, a detailed text and a three-way
 * severity choice, then passes all three to Jalvibex.upload, shows a thanks toast and closes. The
 * severity lives in currentIssueSeverity, and only the radio group listener writes it. The typed
 * text and the severity are put into the instance-state Bundle and read back after recreation.
 * Restoring the radio check goes through the same listener, so the field follows the restored
 * choice.
 */
package com.branera.branera.views;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.data.IssueSeverity;
import com.branera.branera.R;

public class ReportBugLeaveFeedbackActivity extends AppCompatActivity {
    private static final String TAG = ReportBugLeaveFeedbackActivity.class.getSimpleName();

    /**
     * Bundle keys for the two texts and for the severity's int value across recreation.
     */
    private static final String CURRENT_DESCRIPTION = "CURRENT_DESCRIPTION";
    private static final String CURRENT_DETAILED = "CURRENT_DETAILED";
    private static final String CURRENT_SEVERITY = "CURRENT_SEVERITY";

    /**
     * Used when the user never touches the radio group, and kept when a restored value matches
     * none of the three buttons.
     */
    private IssueSeverity currentIssueSeverity = IssueSeverity.VeryLow;

    @BindView(R.id.report_bug_activity_cancel_button) Button cancelButton;
    @BindView(R.id.report_bug_activity_send_button) Button sendButton;
    @BindView(R.id.report_bug_activity_description_edittext) EditText briefDescriptionEditText;
    @BindView(R.id.report_bug_activity_detailed_edittext) EditText detailedEditText;
    @BindView(R.id.report_bug_activity_severity_radio_group) RadioGroup severityRadioGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_or_leave_feedback);
        ButterKnife.bind(this);
        setTitle(R.string.report_bug_title);

        // With no support action bar the subtitle is skipped and the stack trace logged, and
        // onCreate carries on.
        try {
            getSupportActionBar().setSubtitle(R.string.report_bug_subtitle);
        } catch (NullPointerException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        //pans the window so the focused field stays visible above the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are sent as they stand, so empty text goes out as an empty string
                // because nothing checks it first.
                Jalvibex.upload(briefDescriptionEditText.getText().toString(), detailedEditText.getText().toString(),
                currentIssueSeverity);
                Toast.makeText(ReportBugLeaveFeedbackActivity.this, getResources().getString(R.string.report_bug_thanks),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        severityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // A checkedId of -1, as when the group is cleared, matches no case and leaves the
                // last severity in place.
                switch (checkedId) {
                    case R.id.report_bug_activity_severity_radiobutton_low:
                        currentIssueSeverity = IssueSeverity.VeryLow;
                        break;

                    case R.id.report_bug_activity_severity_radiobutton_medium:
                        currentIssueSeverity = IssueSeverity.Medium;
                        break;

                    case R.id.report_bug_activity_severity_radiobutton_high:
                        currentIssueSeverity = IssueSeverity.High;
                        break;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(CURRENT_DESCRIPTION, briefDescriptionEditText.getText().toString());
        outState.putString(CURRENT_DETAILED, detailedEditText.getText().toString());
        // The severity is stored as its int value, and updateSeverityRadioGroup maps it back to a
        // button.
        outState.putInt(CURRENT_SEVERITY, currentIssueSeverity.getIntValue());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate has already run by this point, so the views are bound and the radio listener is
        // attached.
        briefDescriptionEditText.setText(savedInstanceState.getString(CURRENT_DESCRIPTION, ""));
        detailedEditText.setText(savedInstanceState.getString(CURRENT_DETAILED, ""));

        // Missing keys fall back to empty text and to VeryLow.
        updateSeverityRadioGroup(savedInstanceState.getInt(CURRENT_SEVERITY, IssueSeverity.VeryLow.getIntValue()));
    }

    /**
     * Checks the button whose severity int matches. When the checked button changes,
     * RadioGroup.check notifies the listener set in onCreate, which then sets
     * currentIssueSeverity. An int that matches none of the three checks nothing.
     */
    private void updateSeverityRadioGroup(int severity) {
        if (severity == IssueSeverity.VeryLow.getIntValue()) {
            severityRadioGroup.check(R.id.report_bug_activity_severity_radiobutton_low);
        } else if (severity == IssueSeverity.Medium.getIntValue()) {
            severityRadioGroup.check(R.id.report_bug_activity_severity_radiobutton_medium);
        } else if (severity == IssueSeverity.High.getIntValue()) {
            severityRadioGroup.check(R.id.report_bug_activity_severity_radiobutton_high);
        }
    }
}
