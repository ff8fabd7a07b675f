/*
 * The main mobile activity opens the dashboard tab on first creation and keeps bottom-nav icons in
 * step with the selected tab. It layers its own bindings over the application's container and
 * serves as the intent provider, returning an onboarding intent that covers every onboarding type.
 * A banner view is reloaded after each resume and recycled on destroy.
 */
package com.branera.branera.activity.mobile

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import com.branera.branera.R
import com.branera.branera.banner.BannerManagerView
import com.branera.branera.onboarding.OnboardingActivity
import analytics.event.TrackedEvent
import app.intent.provider.IntentProvider
import app.navigation.NavigationMenu
import app.sso.SsoChecker
import app.base.activity.BaseNavActivity
import app.resources.ids.ViewIdConstants
import app.nav.MainNavigationProvider
import app.nav.MainTab
import app.onboarding.OnboardingType
import app.lantadex.selection.Selectable
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class LAMobileMainActivity : BaseNavActivity(), IntentProvider {

  companion object {
    const val INPROGRESS_WIDGET_COURSE_ID = "INPROGRESS_WIDGET_COURSE_ID"
    const val INPROGRESS_WIDGET_ACTION = "INPROGRESS_WIDGET_ACTION"
  }

  /**
   * Starts null and is also what getPrimaryAnalyticsEvent returns, so there is no primary event
   * until something sets it.
   */
  override var viewedEvent: TrackedEvent? = null

  override fun getLayoutResId(): Int {
    return R.layout.activity_la_main
  }

  override fun getPrimaryAnalyticsEvent(): TrackedEvent? {
    return viewedEvent
  }

  override fun buildIntent(): Intent {
    return OnboardingActivity.createIntent(this, OnboardingType.values().toList())
  }

  override fun updateBottomNavMenu(menu: Menu?, navItem: Int) {
    if (menu != null) {
      // Items are collected by index from 0 to size minus one, because Menu exposes items only
      // through getItem.
      for (menuItem in (0 until menu.size()).map { menu.getItem(it) }) {
        if (menuItem.itemId == navItem) {
          // Only the item whose id equals navItem gets its tab's iconState; every other item falls
          // back to iconResId.
          menuItem.setIcon(MainTab.fromItemId(navItem).iconState)
        } else {
          menuItem.setIcon(MainTab.fromItemId(menuItem.itemId).iconResId)
        }
      }
    }
  }

  // Activity bindings layered on top of the application's container
  override val kodein = Kodein.lazy {
    // Kodein.lazy builds the container on first access, when applicationContext exists. The cast
    // throws if the application is not KodeinAware.
    extend((applicationContext as KodeinAware).kodein)

    bind<NavigationMenu>() with provider { MainNavigationProvider() }
    bind<IntentProvider>() with provider { this@LAMobileMainActivity }
    // The provider creates a new PreviewSettings on each request, so isSelected starts false and
    // changes are not shared between instances.
    bind<Selectable>() with provider { PreviewSettings() }

    bind<SsoChecker>() with provider {
      // All six arguments are resolved from this container or the one it extends.
      SsoChecker(
          instance(),
          instance(),
          instance(),
          instance(),
          instance(),
          instance())
    }
  }

  @SuppressLint("MissingSuperCall")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Only a fresh launch opens the dashboard, since after recreation the fragment manager
    // restores the fragment that was showing.
    if (savedInstanceState == null) {
      showFragmentAndSelect(MainTab.Dashboard.build(), MainTab.Dashboard.itemId)
    }
  }

  private class PreviewSettings() : Selectable {
    var previewModeEnabled = false
    override fun isSelected(): Boolean =
      previewModeEnabled
  }

  override fun onDestroy() {
    super.onDestroy()
    // isFinishing tells recycle whether the activity is really ending or only being recreated.
    findViewById<BannerManagerView>(ViewIdConstants.main_content_banner_manager)?.recycle(isFinishing)
  }

  override fun onPostResume() {
    super.onPostResume()
    findViewById<BannerManagerView>(ViewIdConstants.main_content_banner_manager)?.reloadController()
  }
}
