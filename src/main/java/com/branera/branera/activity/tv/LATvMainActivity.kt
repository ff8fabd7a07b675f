/*
 * Hosts the TV dashboard fragment and builds its own lazy DI container on top of the app's,
 * binding itself as the IntentProvider so anything resolved here gets an onboarding intent that
 * lists every onboarding type.
 */
package com.branera.branera.activity.tv

import android.content.Intent
import android.os.Bundle
import app.base.fragment.BaseContentActivity
import app.intent.provider.IntentProvider
import dashboard2.tv.Dashboard2TvFragment
import app.nav.MainTab
import app.onboarding.OnboardingType
import com.branera.branera.onboarding.OnboardingActivity
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.provider

class LATvMainActivity : BaseContentActivity(), IntentProvider {

  override val kodein: Kodein = Kodein.lazy {
    extend((applicationContext as KodeinAware).kodein)

    bind<IntentProvider>() with provider { this@LATvMainActivity }
  }

  override fun buildIntent(): Intent {
    return OnboardingActivity.createIntent(this, OnboardingType.values().toList())
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Adds the dashboard only on a fresh start, because after recreation the framework restores
    // the previously shown fragment and a second one would be stacked.
    if (savedInstanceState == null) {
      showFragment(Dashboard2TvFragment(), MainTab.Dashboard.itemId)
    }
  }

}
