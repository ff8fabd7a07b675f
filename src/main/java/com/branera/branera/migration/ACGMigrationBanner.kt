/*
 * Dismissible banner view that inflates its own layout and takes its settings object from the
 * nearest Kodein. Its close button stores the dismissal and hides the banner.
 */
package com.branera.branera.migration

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.playback.settings.AppSettings as ParameterManager
import com.branera.branera.R
import kotlinx.android.synthetic.main.content_acg_migration_banner.view.*
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class ACGMigrationBanner @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KodeinAware {
  /**
   * closestKodein walks up the context to find the container this view extends.
   */
  private val parentKodein: Kodein by closestKodein()
  override val kodein = Kodein.lazy {
    extend(parentKodein)
  }

  /**
   * Resolved lazily, so the lookup first happens when the close button is clicked.
   */
  private val parameterManager: ParameterManager by instance()

  init {
    // Passing this as the root attaches the inflated children directly to this LinearLayout.
    View.inflate(context, R.layout.content_acg_migration_banner, this)

    content_acg_migration_banner_close?.setOnClickListener {
      // The dismissal is stored before the view is hidden.
      parameterManager.setHasDismissedUpgradeBanner(true)
      visibility = View.GONE
    }
  }

}
