/*
 * Wires a LogInActivity to its layout. The constructor finds the email and password fields and the
 * log-in button, stores them on the activity, and attaches click listeners that forward to
 * logInOnClick and createAccount. It keeps its own references to the two clickable views so that
 * unbind can detach their listeners later. unbind may run only once after construction; it nulls
 * the activity's fields and listeners so the views no longer refer back to the activity.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branera.branera.R;

public class LogInActivity_ViewBinding implements Unbinder {
  private LogInActivity target;

  private View logInView;
  private View createAccountView;

  @UiThread
  public LogInActivity_ViewBinding(LogInActivity target) {
    // Uses the window's decor view as the search root, so lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogInActivity_ViewBinding(final LogInActivity target, View source) {
    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.log_in_email_et, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.log_in_password_et, "field 'password'", EditText.class);
    // One view is both the logIn field and a click target; findRequiredView throws if the id is
    // missing, and castView then checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.log_in_button, "field 'logIn' and method 'logInOnClick'");
    target.logIn = Utils.castView(view, R.id.log_in_button, "field 'logIn'", TextView.class);
    logInView = view;
    // DebouncingOnClickListener guards against rapid repeated taps, so a double tap does not start
    // two log-ins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logInOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.log_in_create_account_tv, "method 'createAccount'");
    createAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createAccount(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LogInActivity target = this.target;
    // Reading target first makes a second unbind throw instead of touching views that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;
    target.logIn = null;

    logInView.setOnClickListener(null);
    logInView = null;
    createAccountView.setOnClickListener(null);
    createAccountView = null;
  }
}
