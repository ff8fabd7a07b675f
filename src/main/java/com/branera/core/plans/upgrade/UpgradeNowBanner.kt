/*
 * Shows an upgrade banner with two tap targets. The button opens whatever the provider's built
 * intent points to. The close icon records the dismissal in settings and removes the banner from
 * layout. Both collaborators come straight from the parent Kodein container, because this
 * container adds no bindings.
 */
package com.branera.core.plans.upgrade

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.branera.branera.R
import app.playback.settings.AppSettings as ParameterManager
import app.intent.provider.IntentProvider as UpgradeNowIntentProvider
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class UpgradeNowBanner : LinearLayout, KodeinAware {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private val parentKodein: Kodein by closestKodein()

    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    private val intentProvider: UpgradeNowIntentProvider by instance()
    private val parameterManager: ParameterManager by instance()

    private fun initViews() {
        inflate(context, R.layout.content_upgrade_now_banner, this)

        // If the layout lacks this id, findViewById returns null and no click handler is set.
        findViewById<RelativeLayout>(R.id.content_upgrade_now_banner_button)?.apply {
            setOnClickListener {
                this@UpgradeNowBanner.context.startActivity(intentProvider.buildIntent())
            }
        }

        findViewById<ImageView>(R.id.content_upgrade_now_banner_close)?.apply {
            setOnClickListener {
                // The flag is stored before the view is hidden. GONE only hides this instance and
                // frees its space, while the stored flag outlives it.
                parameterManager.setHasDismissedUpgradeBanner(true)
                this@UpgradeNowBanner.visibility = View.GONE
            }
        }
    }
}
