/*
 * Checks how long a stored sign-in stays valid by writing values directly into the app's
 * ParameterManager and then asking the auth classes. Both objects come from the application's
 * Kodein container, so they read the same stored settings. The second test runs in steps that each
 * overwrite a previous setting, so its order matters.
 */
package app.auth

import org.robolectric.RuntimeEnvironment
import app.data.manager.ParameterManager
import com.branera.branera.BraneRaApplication
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.param.ParameterType
import h.d.a.auth.reauth.ReAuthPresenter
import org.joda.time.DateTime
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner

/** How long a sign-in lasts: four weeks signed in, 21 days of offline access. */
@RunWith(RobolectricTestRunner::class)
class SignInRulesTest {
    private val kodein = (RuntimeEnvironment.getApplication() as BraneRaApplication).kodein
    private val settings = kodein.direct.instance<ParameterManager>()

    @Test
    fun aSignInLastsFourWeeks() {
        // The AuthSession binding is cast to AuthManager to reach isLoggedIn. A different bound
        // type would fail the test with a ClassCastException.
        val auth = kodein.direct.instance<AuthSession>() as AuthManager
        // One hour on either side of exactly four weeks brackets the cutoff.
        settings.setLastTimeLoggedIn(DateTime.now().minusWeeks(4).plusHours(1))
        assertTrue(auth.isLoggedIn())
        settings.setLastTimeLoggedIn(DateTime.now().minusWeeks(4).minusHours(1))
        assertFalse(auth.isLoggedIn())
    }

    @Test
    fun offlineAccessLasts21DaysWithBothTokensAndASubscriptionThatCanLogIn() {
        val presenter = kodein.direct.run {
            // The six instance() arguments are resolved from the container by their constructor
            // parameter types.
            ReAuthPresenter(null, false, instance(), instance(), instance(), instance(), instance(), instance())
        }
        settings.saveIntegerParameter(ParameterType.UserSubscriptionState, UserSubscriptionState.Active.id)
        settings.saveStringParameter(ParameterType.OAuthAccessToken, "device token")
        settings.saveStringParameter(ParameterType.NewAuthAccessToken, "token")
        // Twenty and 22 days bracket the 21-day limit.
        settings.setLastTimeLoggedIn(DateTime.now().minusDays(20))
        assertTrue(presenter.hasOfflineAccess())

        settings.setLastTimeLoggedIn(DateTime.now().minusDays(22))
        assertFalse(presenter.hasOfflineAccess())

        // The date goes back to one day, so the emptied device token is the only reason left for
        // refusal.
        settings.setLastTimeLoggedIn(DateTime.now().minusDays(1))
        settings.saveStringParameter(ParameterType.OAuthAccessToken, "")
        assertFalse(presenter.hasOfflineAccess())

        settings.saveStringParameter(ParameterType.OAuthAccessToken, "device token")
        // The token is restored first, so only the subscription state differs in this step.
        settings.saveIntegerParameter(ParameterType.UserSubscriptionState, UserSubscriptionState.Inactive.id)
        assertFalse(presenter.hasOfflineAccess())
    }
}
