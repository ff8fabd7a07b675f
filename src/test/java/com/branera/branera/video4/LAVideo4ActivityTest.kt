/*
 * Plays course videos on the video screen and checks what playback leaves behind: completion and
 * watch statistics, the saved speed, transcript rows, a reparsed subtitle file and a background
 * notification. open signs in, syncs the course syllabus to get the item and builds the activity
 * from VideoNavigator's intent. until advances the main looper's clock in steps, and call queries
 * the server directly with the signed-in token. The screen controller is kept so that a test can
 * pause the activity.
 */
package com.branera.branera.video4

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import analytics.NavigationMode
import app.auth.AuthService
import app.auth.login.BaseAuthManager
import app.auth.provider.AuthStateChecker
import app.auth.token.AuthTokenProvider
import app.auth.login.TokenRefresher
import com.auth0.android.result.Credentials
import java.util.Date
import app.data.notecard.SyllabusItemTable
import app.playback.settings.AppSettings
import app.transcript.TranscriptParserFactory
import app.video.subtitles.VideoSubtitleTable
import app.start.ProgramRun
import com.branera.branera.BraneRaApplication
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.SyllabusItem
import com.branera.core.model.VideoPlaybackRate
import com.branera.core.model.param.ParameterType
import org.joda.time.DateTime
import com.branera.core.video4.exo.Video4ExoPlayerView
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.exoplayer2.Player
import h.d.b.e0.a.syllabus.CourseSyllabusCommandFactory
import h.d.b.navigation.VideoNavigator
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import android.app.Notification
import android.app.NotificationManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.branera.core.sync.service.SyncService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class LAVideo4ActivityTest {
    /**
     * Read through a getter so each test reaches the application Robolectric made for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BraneRaApplication
    private val kodein get() = app.kodein.direct
    private val json = ObjectMapper()
    /**
     * Set by signIn and sent by call as a bearer token, so call works only after signIn.
     */
    private var token = ""

    /**
     * Ada signs in on the phone (the run puts the device on Wi-Fi and binds the sync service).
     */
    private fun signIn() {
        ProgramRun.signIn("ada@learner.example", "ada-pass-1")
        token = kodein.instance<AppSettings>().newAuthAccessToken
    }

    private fun call(url: String, body: String? = null): JsonNode {
        val request = Request.Builder().url(url).header("Authorization", "Bearer $token")
        // A body makes the request a JSON POST; without one it stays a GET.
        if (body != null) request.post(RequestBody.create(MediaType.get("application/json"), body))
        return json.readTree(OkHttpClient().newCall(request.build()).execute().body()!!.string())
    }

    /** The course's syllabus as the app syncs it; the item as the syllabus screen hands it on. */
    private fun syllabusItem(course: String, id: String): SyllabusItem {
        val command = kodein.instance<CourseSyllabusCommandFactory>().createCommand()
        command.entity = Content(course)
        // Runs the sync on this thread with the app's auth provider, so the table read below sees
        // its rows.
        command.execute(kodein.instance<AuthStateChecker>().authProvider)
        // Fails the test here if the synced syllabus holds no item with this id.
        return kodein.instance<SyllabusItemTable>().findById(id)!!
    }

    /** Runs the main looper and the clock (the player's clock too) until the condition holds. */
    private fun until(seconds: Int = 10, step: Duration = Duration.ofMillis(50), condition: () -> Boolean) {
        // seconds * 20 tries. With the defaults that is 200 tries, each moving the looper clock 50
        // ms and sleeping 50 ms of real time for work off the main thread.
        repeat(seconds * 20) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(50)
        }
        // One last check after the final step, so a condition met by that step still passes.
        assertTrue("timed out", condition())
    }

    /**
     * Kept so that a test can drive the activity's lifecycle after open, as the screen-off test
     * does with pause.
     */
    private lateinit var screen: ActivityController<LAVideo4Activity>

    private fun open(id: String): LAVideo4Activity {
        // Sends Log output to stdout so the app's logging shows in the test output.
        ShadowLog.stream = System.out
        signIn()
        val item = syllabusItem("LA_COURSE_7", id)
        screen = Robolectric.buildActivity(LAVideo4Activity::class.java,
            VideoNavigator.createVideoIntent(app, false, item, NavigationMode.SELECT)).setup()
        return screen.get()
    }

    /**
     * The view's player must already be attached by setup, or the !! fails.
     */
    private fun playerOf(activity: LAVideo4Activity) =
        activity.findViewById<Video4ExoPlayerView>(R.id.content_video4_view_video).player!!

    @Test
    fun aVideoPlaysFromItsSyllabusItemAndIsMarkedCompleteAtItsEnd() = ProgramRun.withServer {
        val activity = open("v702")
        // Set after the screen opens but before the video ends, in time for the next-up title
        // below.
        kodein.instance<AppSettings>().isAutoPlayNextVideo = true  // the video settings' autoplay switch
        val player = playerOf(activity)
        until { player.playbackState == Player.STATE_READY }
        // 30 with 500 ms steps gives 600 tries: 300 s of looper time and up to 30 s of real sleep.
        until(30, Duration.ofMillis(500)) { player.playbackState == Player.STATE_ENDED }
        // Next up (autoplay on): the course's following video.
        until { activity.findViewById<TextView>(R.id.content_core_exo2_next_up_title)?.text == "Object storage" }
        // Completion is read from the server's syllabus: the second video of the first item must
        // be marked completed.
        until { call("https://learnhub.example/api/v2/course/syllabus", """{"id":"7"}""").path("items").path(0).path("videos").path(1).path("completed").asBoolean() }
        // A watch statistic for each 5 s window of the 12 s video, under the id the statistics service is sent.
        until { call("https://learnhub.example/_standin/video_stats?videoID=mobile.android.online.v702").map { it.path("checkpoint").asInt() } == listOf(1, 2) }
    }

    @Test
    fun theSpeedButtonChangesThePlayersSpeedAndKeepsIt() = ProgramRun.withServer {
        val activity = open("v701")
        val player = playerOf(activity)
        until { player.playbackState == Player.STATE_READY }
        activity.findViewById<View>(R.id.content_video4_exoplayer_controller_speed).performClick()
        // One click is expected to move the speed to 1.25.
        assertEquals(1.25f, player.playbackParameters.speed)
        // The chosen rate is also stored in AppSettings as the default speed, which is what "keeps
        // it" checks.
        assertEquals(VideoPlaybackRate.FIVE_QUARTERS, kodein.instance<AppSettings>().defaultVideoPlaybackSpeed)
    }

    @Test
    fun theTranscriptListsTheCuesOfTheSubtitleFileWhilePlaying() = ProgramRun.withServer {
        val activity = open("v701")
        val player = playerOf(activity)
        until { player.playbackState == Player.STATE_READY }
        activity.findViewById<View>(R.id.content_video4_exoplayer_controller_transcripts).performClick()
        val transcript = activity.findViewById<View>(R.id.activity_play_video4_transcripts)
        // Each row shows the cue's times and its text; the file ends right after the last cue's text.
        val cues = { ProgramRun.texts(transcript).filter { "->" !in it } }
        val expected = listOf("Hello and welcome.", "The cloud is someone else's computer.", "Next we look at regions and zones.")
        // cues() drops the time rows, so three means every cue's text row is drawn.
        until { cues().size == 3 }
        assertEquals(expected, cues())
        // Playback moves on: each progress event redraws the rows, which keep their cues.
        until(10, Duration.ofMillis(500)) { player.currentPosition > 3000 }
        // Ten more 100 ms steps let further redraws happen before the rows are compared again.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        assertEquals(expected, cues())
    }

    @Test
    fun aTranscriptParsedAgainKeepsTheCuesItStillHas() {
        // Both parses use video id v9 and differ only in the middle cue's time line.
        fun parse(middle: String) = kodein.instance<TranscriptParserFactory>().createParser().parse("v9",
            "WEBVTT\n\n00:00:00.000 --> 00:00:02.000\nOne\n\n$middle\nTwo\n\n00:00:04.000 --> 00:00:06.000\nThree".byteInputStream())
        // The first parse gives three cues for v9: 0 to 2 s, 2 to 4 s and 4 to 6 s.
        parse("00:00:02.000 --> 00:00:04.000")
        parse("00:00:03.000 --> 00:00:03.000") // the middle cue now ends where it starts, and is skipped
        // Two is gone, so the second parse replaced what the first stored for v9 rather than
        // adding to it.
        assertEquals(listOf("One", "Three"), kodein.instance<VideoSubtitleTable>().getSubtitles("v9").map { it.text })
    }

    @Test
    fun withScreenOffPlayingOnTheVideoGoesOnInTheBackgroundUnderItsNotification() = ProgramRun.withServer {
        val player = playerOf(open("v701"))
        // Set before the pause below, while playback is still getting ready.
        kodein.instance<AppSettings>().isPlayVideoWithScreenOff = true
        until { player.playbackState == Player.STATE_READY }
        // Moves the activity to paused, as leaving the screen would.
        screen.pause()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Waits for a notification whose title is the title of video v701.
        until { notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "What is the cloud?" } }
        // playWhenReady stays true after the pause, so playback was not stopped.
        assertTrue(player.playWhenReady)
    }
}
