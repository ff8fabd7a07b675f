package com.branera.branera.exam

import app.playback.settings.AppSettings
import android.app.Activity
import app.start.ProgramRun
import com.branera.branera.BraneRaApplication
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RuntimeEnvironment

/** The study screens' tests start signed in as on a phone (ProgramRun.signIn). */
object StudySignIn {
    /** The main screen the sign-in reached, from which the study screens are opened; signIn returns the access token. */
    lateinit var main: Activity

    fun signIn(email: String = "ada@learner.example", password: String = "ada-pass-1"): String {
        main = ProgramRun.signIn(email, password)
        return (RuntimeEnvironment.getApplication() as BraneRaApplication).kodein.direct.instance<AppSettings>().newAuthAccessToken
    }
}
