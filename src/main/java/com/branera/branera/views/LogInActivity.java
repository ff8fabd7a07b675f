/*
 * Login screen that keeps the login button disabled until both fields have text. When pressed, it
 * shows a modal progress dialog and hands the credentials to LogInPresenter. The presenter either
 * registers the device or logs in directly, depending on a stored flag. The presenter is built
 * with this activity, and showSuccessfulLogin, openMainActivity, showError and setIsLogging are
 * the view-side methods it can call. isLogging is saved across recreation so the dialog reappears
 * if a login was in progress.
 */
package com.branera.branera.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvibex.library.Jalvibex;
import com.branera.branera.R;
import com.branera.branera.presenters.LogInPresenter;
import com.branera.branera.providers.PreferencesManager;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

public class LogInActivity extends AppCompatActivity {

    private static final String TAG = LogInActivity.class.getSimpleName();

    @BindView(R.id.log_in_email_et) EditText email;
    @BindView(R.id.log_in_password_et) EditText password;
    @BindView(R.id.log_in_button) TextView logIn;

    private LogInPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in2);
        ButterKnife.bind(this);

        // Both fields share one watcher, so any edit re-evaluates whether the button is enabled.
        email.addTextChangedListener(textWatcher);
        password.addTextChangedListener(textWatcher);
        // Run once at start so the button is disabled when the fields begin empty.
        checkFieldsForEmptyValues();
        presenter = new LogInPresenter(this);

        // restore dialog state if needed
        if (savedInstanceState != null && savedInstanceState.getBoolean("BUNDLE_LOG_IN_IS_LOGGING")){
            showLoggingInDialog();
        }

    }

    private void showLoggingInDialog(){
        // The dialog is built once and reused; the isShowing check keeps repeated calls from
        // stacking it.
        if(loggingInDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(getLayoutInflater().inflate(R.layout.dialog_logging_in, null));
            loggingInDialog = builder.create();
        }
        if(!loggingInDialog.isShowing()){
            loggingInDialog.show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("BUNDLE_LOG_IN_IS_LOGGING", isLogging);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    protected void onPause() {
        presenter.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try{
            // The dialog is dismissed before destruction so its window does not outlive the
            // activity; any failure while dismissing is only logged.
            if(loggingInDialog != null && loggingInDialog.isShowing() ){
                loggingInDialog.dismiss();
            }
        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }

        presenter.destroy();
        presenter = null;
        super.onDestroy();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkFieldsForEmptyValues();
        }
    };

    private void checkFieldsForEmptyValues() {
        String s1 = email.getText().toString();
        String s2 = password.getText().toString();

        // Only fully empty strings disable the button: email "a" with an empty password disables
        // it, but a password of a single space enables it.
        if (s1.equals("") || s2.equals("")) {
            logIn.setEnabled(false);
        } else {
            logIn.setEnabled(true);
        }
    }

    @OnClick(R.id.log_in_create_account_tv)
    public void createAccount(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://branera.com/join/pricing"));
        startActivity(intent);
    }

    @OnClick(R.id.log_in_button)
    public void logInOnClick(View view) {
        showLoggingInDialog();
        onLogInClick();
    }

    private AlertDialog loggingInDialog;

    private boolean isLogging;
    private void onLogInClick() {
        // The swipe-to-delete tooltip flag is cleared on every login attempt, so it can be shown
        // again after login.
        PreferencesManager.getInstance().setHasShownTooltipSwipeVideosToDelete(false);
        // An unregistered device goes through registerDevice with the same credentials instead of
        // a direct userLogIn.
        if (PreferencesManager.getInstance().isDeviceRegistered()) {
            presenter.userLogIn(email.getText().toString(), password.getText().toString());
        } else {
            presenter.registerDevice(email.getText().toString(), password.getText().toString());
        }
    }

    public void showSuccessfulLogin(){
        // remember the user name and fetch the user's email address
        PreferencesManager.getInstance().setLastKnownUserName(email.getText().toString());
        // The typed user name is stored before the email lookup, so openMainActivity can read it
        // afterwards.
        presenter.getUserEmailForLogin(email.getText().toString());
    }

    public void openMainActivity(){
        // register email address to jalvibex.
        String userName = PreferencesManager.getInstance().getLastKnownUserName();
        // The same rule as LauncherActivity: a user name containing both "@" and "." is used as
        // the email, otherwise the stored email is used.
        if(userName.contains("@") && userName.contains(".")){
            Jalvibex.setEmail(userName);

            //Intercom
            Registration registration = Registration.create().withEmail(userName);
            Intercom.client().registerIdentifiedUser(registration);
        } else {
            userName = PreferencesManager.getInstance().getLastKnownUserEmail();
            Jalvibex.setEmail(userName);

            //Intercom
            Registration registration = Registration.create().withEmail(userName);
            Intercom.client().registerIdentifiedUser(registration);
        }

        // The new task is not cleared here; finishing this activity is what keeps login out of the
        // back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void showError(String errorMsg) {
        // The progress dialog is dismissed so the toast is visible and the form is usable again;
        // isLogging is left unchanged here.
        if(loggingInDialog != null && loggingInDialog.isShowing() ){
            loggingInDialog.dismiss();
        }

        Toast.makeText(LogInActivity.this, errorMsg, Toast.LENGTH_LONG).show();
    }

    public void setIsLogging(boolean isLogging){
        this.isLogging = isLogging;
    }

}
