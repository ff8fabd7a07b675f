/*
 * Starts LauncherActivity under different device and sign-in conditions and checks the class of
 * the activity that ProgramRun.start returns. Each case changes one condition before the launch:
 * nobody signed in, a television UI mode, a signed-in account, or an emulator build fingerprint.
 */
package com.branera.core.launcher

import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import org.robolectric.RuntimeEnvironment
import app.start.ProgramRun
import com.branera.branera.BraneRaApplication
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.branera.login.mobile.LAMobileLoginActivity
import com.branera.branera.login.tv.LATvLoginActivity
import com.branera.core.emulation.EmulationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** The launcher's routes, through the real Application and its container. */
@RunWith(RobolectricTestRunner::class)
class LauncherRoutesTest {
    private val app = (RuntimeEnvironment.getApplication() as BraneRaApplication)
    /**
     * Runs one launch inside ProgramRun.withServer and returns the class of what ProgramRun.start
     * gave, so each test only compares activity classes.
     */
    private fun launch() = ProgramRun.withServer { ProgramRun.start(Intent(app, LauncherActivity::class.java)) }.javaClass

    @Test
    fun signedOutGoesToSignIn() = assertEquals(LAMobileLoginActivity::class.java, launch())

    @Test
    fun signedOutOnATvGoesToTheTvSignIn() {
        // Robolectric's shadow switches the UI mode to television before the launch, so the
        // launcher runs as it would on a TV.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertEquals(LATvLoginActivity::class.java, launch())
    }

    @Test
    fun signedInWithASubscriptionThatCanLogInGoesToTheMainScreen() = ProgramRun.withServer {
        ProgramRun.signIn("ada@learner.example", "ada-pass-1")
        assertEquals(LAMobileMainActivity::class.java, ProgramRun.start(Intent(app, LauncherActivity::class.java)).javaClass)
    }

    @Test
    fun anEmulatorGoesToTheEmulationScreen() {
        // A generic SDK fingerprint of the kind emulator builds report; the test expects this
        // alone to send the launch to EmulationActivity.
        ShadowBuild.setFingerprint("generic/sdk/generic:15/test-keys")
        assertEquals(EmulationActivity::class.java, launch())
    }
}
