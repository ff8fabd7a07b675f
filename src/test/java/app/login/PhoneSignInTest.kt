/*
 * Runs the phone sign-in flow inside ProgramRun.withServer. ProgramRun.signIn returns whichever
 * activity is on screen afterwards, so each test asserts its type to tell success from refusal.
 * Later checks read the last page shown by the sign-in browser, the latest dialog, or stored data
 * through the application's Kodein container. Asynchronous outcomes are polled with
 * ProgramRun.waitFor, which returns whether its condition came true.
 */
package app.login

import android.view.View
import androidx.fragment.app.FragmentActivity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.start.ProgramRun
import app.storage.profile.UserDao
import com.branera.branera.BraneRaApplication
import com.branera.branera.R
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.branera.branera.login.mobile.LAMobileLoginActivity
import com.branera.core.launcher.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Phone sign-in through the sign-in service's web page, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PhoneSignInTest {
    private val app = RuntimeEnvironment.getApplication() as BraneRaApplication

    @Test
    fun theRightPasswordReachesTheMainScreen() = ProgramRun.withServer {
        assertTrue(ProgramRun.signIn("ada@learner.example", "ada-pass-1") is LAMobileMainActivity)
    }

    @Test
    fun aWrongPasswordIsRefusedOnTheSignInPage() = ProgramRun.withServer {
        // A refused password leaves the login activity on screen, and the error text appears in
        // the last page the browser shows.
        val screen = ProgramRun.signIn("ada@learner.example", "not-her-password")
        assertTrue(screen is LAMobileLoginActivity)
        assertTrue(ProgramRun.Browser.lastPage.contains("Wrong email or password."))
    }

    @Test
    fun aUserWithoutALoginRoleGetsTheSubscriptionDialog() = ProgramRun.withServer {
        // This account signs in but lacks a login role, so the login screen stays and shows a
        // dialog.
        val screen = ProgramRun.signIn("ivy@sso-company.example", "ivy-pass-3")
        assertTrue(screen is LAMobileLoginActivity)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        // The dialog's message must equal the subscription string resource exactly.
        assertEquals(app.getString(R.string.message_valid_subscription), message.text.toString())
    }

    /** Signed in, a re-auth (the launcher with IsReAuth) renews the token silently and closes the sign-in screen. */
    @Test
    fun reAuthenticationClosesTheSignInScreen() = ProgramRun.withServer {
        ProgramRun.signIn("ada@learner.example", "ada-pass-1")
        // The IsReAuth extra starts the launcher in re-authentication mode after a normal sign-in.
        val screen = ProgramRun.start(Intent(app, LauncherActivity::class.java).putExtra("IsReAuth", true))
        assertTrue(screen is LAMobileLoginActivity)
        // This only passes if the login screen finishes without any input from the test.
        assertTrue(ProgramRun.waitFor { screen.isFinishing })
    }

    /** An SSO user without a recovery address is asked for one after sign-in; it is saved. */
    @Test
    fun theRecoveryAddressIsSaved() = ProgramRun.withServer {
        val main = ProgramRun.signIn("sam@sso-company.example", "sam-pass-5") as FragmentActivity
        // A var is used so the polling lambda can hand out the dialog view it found.
        var dialog: View? = null
        assertTrue(ProgramRun.waitFor {
            // The dialog fragment appears some time after sign-in, so it is looked up again on
            // each poll.
            dialog = main.supportFragmentManager.findFragmentByTag("dialog")?.view
            dialog?.findViewById<View>(R.id.dialog_sso_update_recovery_edittext) != null
        })
        dialog!!.findViewById<EditText>(R.id.dialog_sso_update_recovery_edittext).setText("sam.home@mail.example")
        // The address is typed before the button is pressed, so the click submits it.
        dialog!!.findViewById<Button>(R.id.dialog_sso_update_recovery_button).performClick()
        val users = app.kodein.direct.instance<UserDao>()
        // The save completes asynchronously, so the stored user is polled until it holds the
        // address.
        assertTrue(ProgramRun.waitFor { users.currentUser.recoveryEmail == "sam.home@mail.example" })
    }
}
