/*
 * Robolectric tests for two things: that settings survive a new ParameterManager over the same
 * database, and that UserSession's signed-in rule holds. Events and logging are replaced by
 * objects that do nothing, so no listener or log output affects the results.
 */
package app.session

import app.data.manager.ParameterManager
import app.events.bus.EventPublisher
import app.logging.Logger
import app.mobile.main.database.AppDatabaseHelper
import app.storage.tables.ParameterTable
import com.branera.branera.model.param.LAParameterConverter
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.param.BaseParameter
import com.branera.core.model.param.ParameterType
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.logging.Level

@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = object : EventPublisher {
        override fun register(listener: Any) {}
        override fun unregister(listener: Any) {}
        override fun post(event: Any) {}
    }
    private val logger = object : Logger {
        override fun logError(tag: String, error: Throwable, errorMessage: String) {}
        override fun logDebug(tag: String, debugMessage: String) {}
        override fun logWarning(tag: String, warningMessage: String) {}
        override fun logInfo(tag: String, infoMessage: String) {}
        override fun log(level: Level?, message: String?) {}
        override fun log(level: Level?, message: String?, throwable: Throwable?) {}
    }

    /**
     * Each call opens a new helper and manager on the same application database, so a second call
     * reads what the first one stored.
     */
    private fun settings(): ParameterManager {
        val database = AppDatabaseHelper(context).apply { initStorIOSQLite(context, LAParameterConverter()) }
        return ParameterManager(database.getResolver(BaseParameter::class.java) as ParameterTable, events)
    }

    /**
     * Values are written through one manager and read back through a fresh one, each by its own
     * type.
     */
    @Test
    fun settingsAreStoredAndReadBackByType() {
        val settings = settings()
        // a first read stores its default: a last login long enough ago to count as signed out
        assertTrue(settings.lastTimeLoggedIn.isBefore(DateTime.now().minusWeeks(4)))

        val login = DateTime.now().minusDays(3)
        settings.setLastTimeLoggedIn(login)
        settings.saveBooleanParameter(ParameterType.SSOLogin, true)
        settings.saveIntegerParameter(ParameterType.UserSubscriptionState, UserSubscriptionState.Trial.id)

        val reread = settings()
        // Compared in milliseconds, so the stored time must round-trip exactly.
        assertEquals(login.millis, reread.lastTimeLoggedIn.millis)
        assertTrue(reread.getBooleanParameter(ParameterType.SSOLogin).value)
        // The state is stored as its integer id and read back as the enum value.
        assertEquals(UserSubscriptionState.Trial, reread.userSubscriptionState)
    }

    /**
     * An Active subscription with no token is not signed in; adding a token signs in; switching to
     * Inactive signs out while the token is kept.
     */
    @Test
    fun signedInNeedsATokenAndASubscriptionThatCanLogIn() {
        val settings = settings()
        val session = UserSession(settings, logger, object : SessionClearable { override fun clearSession() {} })
        settings.saveIntegerParameter(ParameterType.UserSubscriptionState, UserSubscriptionState.Active.id)
        assertFalse(session.isLoggedIn)

        settings.saveStringParameter(ParameterType.NewAuthAccessToken, "token")
        assertTrue(session.isLoggedIn)

        settings.saveIntegerParameter(ParameterType.UserSubscriptionState, UserSubscriptionState.Inactive.id)
        assertFalse(session.isLoggedIn)
    }
}
