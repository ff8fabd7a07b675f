/*
 * Migration notice screen whose Kodein container only extends parentKodein, adding no bindings.
 * One button opens an external website in whatever app handles ACTION_VIEW. The other finishes
 * this activity, returning to the screen that started it.
 */
package com.branera.branera.migration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import com.branera.branera.R
import kotlinx.android.synthetic.main.content_acg_migration.*
import org.kodein.di.Kodein

class ACGMigrationActivity : BaseActivity() {
  override var viewedEvent: TrackedEvent? = null
  override val kodein: Kodein = Kodein.lazy {
    extend(parentKodein)
  }
  override val contentViewId = R.layout.activity_acg_migration

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Safe calls mean a listener is skipped if the view is absent from the inflated layout.
    content_acg_migration_go_to_acg_website_button?.setOnClickListener {
      val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse("https://training-site.example"))
      startActivity(launchBrowser)
    }

    content_acg_migration_back_to_login_button?.setOnClickListener {
      finish()
    }
  }
}
