/*
 * Checks that a rating command still works after being turned into its queued form and rebuilt
 * from it. A PostRatingCommand from the application's Kodein container is given a rating and
 * converted with toQueuedCommand. A new PostRatingCommand is then constructed from that queued
 * form alone. The rebuilt command is executed with a token fetched from the sign-in endpoint.
 * Finally, the rating is read back from the RatingsTable under its entity id.
 */
package app.sync.command

import app.start.ProgramRun
import app.storage.tables.RatingsTable
import app.storage.tables.TableRegistry
import com.branera.branera.BraneRaApplication
import com.branera.core.model.auth.AuthenticationModel
import com.branera.core.model.auth.MultiAuthProvider
import com.branera.core.model.auth.OAuthAuthenticationModel
import com.branera.core.model.ratings.CoreRatings
import com.branera.core.retrofit.ratings.RatingsService
import com.fasterxml.jackson.databind.ObjectMapper
import command.ratings.PostRatingCommand
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A send command, as the queue keeps it and the sync service replays it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SendSyncCommandTest {
    /**
     * The container is taken from the Robolectric application, so the command, the registry and
     * the table read in the assertion all come from the same container.
     */
    private val kodein = (RuntimeEnvironment.getApplication() as BraneRaApplication).kodein.direct

    /** A user of the example data signs in with the sign-in service's password grant. */
    private fun signIn(): MultiAuthProvider {
        val body = """{"grant_type":"password","username":"ada@learner.example","password":"ada-pass-1","client_id":"AUTH0_PROD_CLIENT_ID_PLACEHOLDER"}"""
        val response = OkHttpClient().newCall(
            Request.Builder().url("https://login.learnhub.example/oauth/token")
                .post(RequestBody.create(MediaType.get("application/json"), body)).build()
        ).execute()
        // path() gives a missing node instead of null when access_token is absent, so a refused
        // grant shows up as a failed execute rather than an exception here.
        val token = ObjectMapper().readTree(response.body()!!.string()).path("access_token").asText()
        return object : MultiAuthProvider {
            // Both authentication models carry the same token, so the command can use either one.
            override val auth0AuthenticationModel: AuthenticationModel = OAuthAuthenticationModel(token)
            override val legacyAuthenticationModel: AuthenticationModel = OAuthAuthenticationModel(token)
        }
    }

    @Test
    fun aQueuedRatingIsSentAndTheAnswerStored() = ProgramRun.withServer {
        val command = kodein.instance<PostRatingCommand>().apply {
            entity = RatingsService.PostRatingModel(
                "0d6c5a6e-1001-4b1a-9c55-000000001001", "la_video_7", RatingsService.PostRatingDTO("LA-video", "clear", 1)
            )
        }
        val queued = command.toQueuedCommand(kodein.instance())
        // This command is built only from the queued form, so any field toQueuedCommand failed to
        // keep would be missing here, and the assertions below would catch it.
        val replayed = PostRatingCommand(kodein.instance(), queued, kodein.instance<TableRegistry>(), kodein.instance())

        val result = replayed.execute(signIn())

        assertTrue(result.isSyncComplete())
        val stored = (kodein.instance<TableRegistry>().getResolver(CoreRatings::class.java) as RatingsTable).findByEntityId("la_video_7")
        // stored is null when nothing was kept under that entity id, which also fails this check.
        assertEquals(1, stored?.score?.positive)
    }
}
