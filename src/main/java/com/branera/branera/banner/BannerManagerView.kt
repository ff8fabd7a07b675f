/*
 * Frame layout that inflates the banner layout when constructed and shows the migration banner
 * once the phase-one presenter reports phase one as enabled. Its DI container extends the closest
 * parent container and binds a presenter wired to this view as its PhaseOneView. The presenter is
 * resolved lazily on the first reload or recycle call. Callers drive it with reloadController and
 * release it with recycle.
 */
package com.branera.branera.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.playback.host.Recyclable
import app.syllabus.phaseone.PhaseOnePresenter
import com.branera.branera.R
import com.branera.branera.migration.ACGMigrationBanner
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class BannerManagerView : FrameLayout, KodeinAware, PhaseOnePresenter.PhaseOneView, Recyclable {

  private val parentKodein by closestKodein()
  override val kodein = Kodein.lazy {
    extend(parentKodein)

    // A provider binding builds a new presenter on each lookup, but the controller delegate
    // resolves it once and keeps that instance for later reload and destroy calls.
    bind<PhaseOnePresenter>() with provider {
      PhaseOnePresenter(
        provider = instance(),
        view = this@BannerManagerView,
        coroutineContextProvider = instance(),
        parameterManager = instance(),
        getPhaseOneStatusCommand = instance()
      )
    }
  }

  private val controller by instance<PhaseOnePresenter>()

  constructor(context: Context) : this(context, null)
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    inflateLayout()
  }

  override fun onPhaseOneEnabled() {
    // Uses a safe call, so nothing happens if the inflated layout has no view with this id.
    findViewById<ACGMigrationBanner>(R.id.content_banner_manager_migrate)?.visibility = View.VISIBLE
  }

  fun inflateLayout() {
    LinearLayout.inflate(context, R.layout.content_banner_manager, this)
  }

  fun reloadController() {
    controller.reload()
  }

  override fun recycle(isFinishing: Boolean) {
    controller.destroy(isFinishing)
  }

}
