/*
 * Tests GetAllCategoriesCommand against a MockWebServer while using the app's own database helper,
 * parser and CategoryApi wiring. command() builds a fresh set of collaborators and returns the
 * command together with the CategoryTable it writes to. Each test enqueues one canned response and
 * runs execute with a fixed token provider. It then checks the recorded request path, the sync
 * result and what the table holds. The logger discards everything, so the outcome shows only
 * through the result and the table.
 */
package app.sync.command

import api.category.CategoryApi
import app.environment.ServiceType
import app.environment.UrlResolver
import app.logging.Logger
import app.mobile.main.database.AppDatabaseHelper
import app.parsing.ParsingManager
import app.parsing.ParsingManagerContract
import app.storage.tables.CategoryTable
import com.branera.branera.model.param.LAParameterConverter
import com.branera.core.model.Category
import com.branera.core.model.auth.AuthenticationModel
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.auth.OAuthAuthenticationModel
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import h.d.a.v0.c.category.GetAllCategoriesCommand
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import sync.category.CategorySyncHandler
import java.util.logging.Level

@RunWith(RobolectricTestRunner::class)
class GetSyncCommandTest {
    /**
     * JUnit creates a new test instance per test method, so each test gets its own server, and
     * stop() shuts it down afterwards.
     */
    private val server = MockWebServer()
    private val context = RuntimeEnvironment.getApplication()
    private val logger = object : Logger {
        override fun logError(tag: String, error: Throwable, errorMessage: String) {}
        override fun logDebug(tag: String, debugMessage: String) {}
        override fun logWarning(tag: String, warningMessage: String) {}
        override fun logInfo(tag: String, infoMessage: String) {}
        override fun log(level: Level?, message: String?) {}
        override fun log(level: Level?, message: String?, throwable: Throwable?) {}
    }
    private val auth = object : MultiAuthProvider {
        override val auth0AuthenticationModel: AuthenticationModel = OAuthAuthenticationModel("token")
        override val legacyAuthenticationModel: AuthenticationModel = OAuthAuthenticationModel("token")
    }

    @After
    fun stop() = server.shutdown()

    private fun command(): Pair<GetAllCategoriesCommand, CategoryTable> {
        val database = AppDatabaseHelper(context).apply { initStorIOSQLite(context, LAParameterConverter()) }
        val urls = object : UrlResolver {
            // The endpoint type and arguments are ignored, and every path is mapped onto the mock
            // server. That is what lets the first test assert the path the command asked for.
            override fun resolveUrl(endpoint: ServiceType, path: String, vararg args: Pair<String, Any>) = server.url(path).toString()
        }
        val retrofit = Retrofit.Builder().baseUrl(server.url("/")).build()
        val api = CategoryApi(retrofit.create(CategoryApi.CategoryRetrofitService::class.java), ObjectMapper(), urls)
        val parsing = object : ParsingManagerContract {
            override fun build() = ParsingManager(JsonFactory(ObjectMapper()), logger)
        }
        // The cast assumes the helper's resolver for Category is a CategoryTable. The same table
        // goes both to the sync handler and back to the test, which is how the assertions see what
        // the command stored.
        val table = database.getResolver(Category::class.java) as CategoryTable
        return GetAllCategoriesCommand(parsing, logger, database, api, CategorySyncHandler(table)) to table
    }

    @Test
    fun aGetCommandStoresTheParsedRows() {
        server.enqueue(MockResponse().setBody("""[{"uid":"c-3","id":3,"name":"Containers"},{"uid":"c-4","id":4,"name":"Networking"}]"""))
        val (command, table) = command()

        val result = command.execute(auth)

        // takeRequest returns the first request the server recorded; its path shows which endpoint
        // the command called.
        assertEquals("/categories", server.takeRequest().path)
        assertTrue(result.isSyncComplete())
        assertEquals(listOf("Containers", "Networking"), table.getAll().mapNotNull { it.name }.sorted())
    }

    @Test
    fun anHttpErrorFailsTheCommandAndStoresNothing() {
        // The error response still has a JSON body, so this also checks that a failed call's body
        // is not turned into rows: the table must stay empty.
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"error":"down"}"""))
        val (command, table) = command()

        val result = command.execute(auth)

        assertFalse(result.isSyncComplete())
        assertEquals(500, result.networkResponseCode)
        assertTrue(table.getAll().isEmpty())
    }
}
