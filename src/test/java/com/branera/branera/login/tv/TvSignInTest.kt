package com.branera.branera.login.tv

import app.start.ProgramRun
import com.branera.branera.activity.tv.LATvMainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** TV sign-in: the screen shows a code, the user approves it elsewhere, the poll signs the TV in. */
@RunWith(RobolectricTestRunner::class)
class TvSignInTest {
    @Test
    fun anApprovedCodeSignsTheTvIn() = ProgramRun.withServer {
        assertTrue(ProgramRun.signInTv("ada@learner.example") is LATvMainActivity)
    }
}
