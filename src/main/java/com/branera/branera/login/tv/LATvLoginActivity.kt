/*
 * TV login screen that only supplies its layout and views to the token-login base: the code text
 * serves as the error view, and there is no footer and no viewed event.
 */
package com.branera.branera.login.tv

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import analytics.event.TrackedEvent
import h.d.a.auth.tokenlogin.LoginBaseActivity
import com.branera.branera.R
import kotlinx.android.synthetic.main.activity_login_tv.*

class LATvLoginActivity : LoginBaseActivity() {
  override val viewedEvent: TrackedEvent?
    get() = null

  override val errorView: TextView?
    get() = activity_login_tv_code
  override val loadingView: ProgressBar?
    get() = activity_login_tv_loading
  override val footerView: View?
    get() = null

  override val contentViewId = R.layout.activity_login_tv

}
