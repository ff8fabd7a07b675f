/*
 * Shows onboarding pages in a swipeable pager with tab indicators, plus a button that opens a
 * pricing page in a browser. The page list travels in the launching Intent as type ids. It is
 * decoded lazily into OnboardingType values and handed to the pager adapter through a Kodein
 * binding. onCreate then links the pager and tabs and adjusts the status bar.
 */
package com.branera.branera.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import app.onboarding.OnboardingPagerAdapter
import app.onboarding.OnboardingType
import com.google.android.material.tabs.TabLayout
import com.branera.branera.R
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.with

class OnboardingActivity : BaseActivity() {

    companion object {

        const val ONBOARDING_PAGES = "onboardingPages"

        /**
         * Stores each page's typeId in an integer array list extra, which onboardingPages decodes
         * back with OnboardingType.findByTypeId.
         */
        fun createIntent(
            context: Context,
            pages: List<OnboardingType>
        ) = Intent(context, OnboardingActivity::class.java)
            .putIntegerArrayListExtra(ONBOARDING_PAGES, ArrayList(pages.map { it.typeId }))
    }

    override val viewedEvent: TrackedEvent?
        get() = null

    override val kodein = Kodein.lazy {
        extend(parentKodein)
        // The adapter reads onboardingPages, so it must be built after the activity has its
        // intent; this happens when pagerAdapter is first used in onCreate.
        bind<OnboardingPagerAdapter>() with provider {
            OnboardingPagerAdapter(
                onboardingPages,
                supportFragmentManager
            )
        }
    }

    private val pagerAdapter: OnboardingPagerAdapter by instance()

    override val contentViewId: Int = R.layout.activity_onboarding

    private val onboardingPages by lazy {

        // A missing extra yields an empty list, so the pager starts with no pages.
        intent
            ?.extras
            ?.getIntegerArrayList(ONBOARDING_PAGES)
            ?.map {
                OnboardingType.findByTypeId(it)
            } ?: emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ViewPager>(R.id.activity_onboarding_viewpager)
            ?.apply {
                adapter = pagerAdapter
                // Forwards page changes to the tab layout so the selected tab follows swipes.
                addOnPageChangeListener(
                    TabLayout
                        .TabLayoutOnPageChangeListener(
                            this@OnboardingActivity.findViewById<TabLayout>(R.id.activity_onboarding_tablayout)
                        )
                )
            }

        findViewById<TabLayout>(R.id.activity_onboarding_tablayout)
            ?.setupWithViewPager(
                findViewById<ViewPager>(R.id.activity_onboarding_viewpager)
            )

        // This is necessary to make the status bar text white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window?.apply {
                statusBarColor =
                    ContextCompat.getColor(context, R.color.learning_center_primary_black)
                // Clears only the light-status-bar flag by ANDing with its inverse, keeping every
                // other UI visibility flag.
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility.and(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    )
            }
        }

        findViewById<TextView>(R.id.activity_onboarding_upgrade_button)
            ?.setOnClickListener {
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://learning.example/join/pricing")
                    )

                startActivity(intent)
            }
    }
}
