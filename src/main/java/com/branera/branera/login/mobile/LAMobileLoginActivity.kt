/*
 * Phone login screen that builds a Kodein container extending the application's, binding a re-auth
 * presenter and a status controller that reports back to this activity. It hands its loading,
 * trouble, retry and footer views to the base class. In re-auth mode the preview entry is hidden
 * and no status request is made. Otherwise the preview opens the training preview and a status
 * request is started. Once the controller calls onStatusChanged, the footer button is shown and
 * leads to the migration screen.
 */
package com.branera.branera.login.mobile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import analytics.event.TrackedEvent
import app.login.BaseLoginController
import h.d.a.auth.reauth.AuthBaseActivity
import h.d.a.auth.reauth.ReAuthPresenter
import com.branera.branera.R
import com.branera.branera.migration.ACGMigrationActivity
import app.sync.status.StatusSyncController as LoginMigrationController
import com.branera.branera.training.preview.TrainingPreviewActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class LAMobileLoginActivity : AuthBaseActivity(),
  LoginMigrationController.StatusListener {
  override var viewedEvent: TrackedEvent? = null
  override val loadingView: View?
    get() = activity_login_loading
  override val troubleView: View?
    get() = activity_login_trouble_logging_in
  override val retryView: Button?
    get() = activity_login_button
  override val footerView: Button?
    get() = activity_signup_button

  /**
   * The bindings are built on first access, and each provider constructs a new object whenever one
   * is resolved.
   */
  override val kodein: Kodein = Kodein.lazy {
    extend((applicationContext as KodeinAware).kodein)
    bind<BaseLoginController<*>>() with provider {
      ReAuthPresenter(this@LAMobileLoginActivity,
          intent?.extras?.getBoolean("IsReAuth", false) ?: false,
          instance(), instance(), instance(), instance(),
          instance(), instance())
    }
    bind<LoginMigrationController>() with provider {
      LoginMigrationController(
          instance(),
          this@LAMobileLoginActivity,
          instance(),
          instance()
      )
    }
  }
  /**
   * Resolved from the container above the first time it is read, which happens in onCreate.
   */
  val migrationController: LoginMigrationController by instance()

  override val contentViewId = R.layout.activity_login

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (isReAuth()) {
      activity_login_preview?.visibility = View.GONE
    } else {
      activity_login_preview?.setOnClickListener {
        startActivity(TrainingPreviewActivity.createIntent(this))
      }
      // Only non-re-auth logins ask for status, so onStatusChanged can only come after this call.
      migrationController.requestStatus()
    }
  }

  override fun onStatusChanged() {
    footerView?.visibility = View.VISIBLE
    // Calling this again replaces the listener rather than adding another.
    footerView?.setOnClickListener {
      startActivity(Intent(this,
          ACGMigrationActivity::class.java))
    }
  }
}
