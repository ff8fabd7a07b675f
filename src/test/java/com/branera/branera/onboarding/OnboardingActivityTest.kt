/*
 * Walks the onboarding pager through one page per OnboardingType value and checks that its upgrade
 * button opens the pricing page. It needs no server and no sign-in.
 */
package com.branera.branera.onboarding

import app.onboarding.OnboardingType
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.start.ProgramRun
import com.branera.branera.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The onboarding pages, each a page type of the intent's list, and the pricing link. */
@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {
    @Test
    fun onboardingPagesAdvanceToTheEnd() {
        val pages = OnboardingType.values().toList()
        val intent = OnboardingActivity.createIntent(RuntimeEnvironment.getApplication(), pages)
        // createIntent must target OnboardingActivity, since the same intent starts the screen
        // below.
        assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        val pager = onboarding.findViewById<ViewPager>(R.id.activity_onboarding_viewpager)
        assertTrue(ProgramRun.texts(onboarding.window.decorView).contains("Learn at your own pace"))
        // Pages are moved one at a time starting from index 1. With four types the loop sets 1, 2
        // and 3, ending on size minus 1.
        for (page in 1 until pages.size) {
            pager.currentItem = page
            ProgramRun.waitFor { pager.currentItem == page }
        }
        assertEquals(pages.size - 1, pager.currentItem)
        onboarding.findViewById<View>(R.id.activity_onboarding_upgrade_button).performClick()
        // nextStartedActivity returns the intent the click started, and its data must be the
        // pricing page address.
        assertEquals("https://learning.example/join/pricing", shadowOf(onboarding).nextStartedActivity.dataString)
    }
}
