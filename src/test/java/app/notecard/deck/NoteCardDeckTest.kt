package app.notecard.deck

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import app.start.ProgramRun
import com.branera.branera.R
import com.branera.branera.notecard.NoteCardDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A course's flashcard decks (example data: Cloud Basics' deck "Cloud terms", cards Region and Zone). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class NoteCardDeckTest {

    /** The four level counts (new, familiar, mastering, learned) the screen shows. */
    private fun counts(deck: Activity) = listOf(R.id.content_notecard_progress_layout_new, R.id.content_notecard_progress_layout_familiar,
        R.id.content_notecard_progress_layout_mastering, R.id.content_notecard_progress_layout_learned)
        .map { deck.findViewById<View>(it).findViewById<TextView>(R.id.content_notecard_progress_amount).text.toString() }

    /**
     * The card turns: Robolectric's ViewAnimator shows the next side at once without animating, so
     * the turn's in-animation is played here as a device's frames play it (its listeners run).
     */
    private fun turned(flipper: ViewFlipper) {
        val turn = flipper.inAnimation
        turn.reset()
        turn.startTime = Animation.START_ON_FIRST_FRAME.toLong()
        turn.initialize(flipper.width, flipper.height, flipper.width, flipper.height)
        turn.getTransformation(SystemClock.uptimeMillis(), Transformation())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(turn.duration + 50))
        turn.getTransformation(SystemClock.uptimeMillis(), Transformation())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openDeck(main: Activity): Activity {
        val deck = StudyRun.open(main, R.string.syllabus_tab_title_notecard, "Cloud terms")
        assertEquals(NoteCardDetailActivity::class.java, deck.javaClass)
        ProgramRun.waitFor(deck, "the deck's two cards") { deck.findViewById<RecyclerView>(R.id.content_notecard_detail_cardlist).adapter!!.itemCount == 2 }
        return deck
    }

    @Test
    fun studyingADeckKeepsTheKnownCardAndTheRatingReachesTheServer() = ProgramRun.withServer {
        val main = StudyRun.course("Cloud Basics")
        val deck = openDeck(main)
        assertEquals(listOf("2", "0", "0", "0"), counts(deck))
        // The user picks the second card: its front comes up; a tap on the card turns it over.
        val list = deck.findViewById<RecyclerView>(R.id.content_notecard_detail_cardlist)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val flipper = deck.findViewById<ViewFlipper>(R.id.content_notecard_detail_cardview_flipper)
        turned(flipper)
        assertEquals("Zone", (flipper.currentView as TextView).text.toString())
        flipper.performClick()
        turned(flipper)
        assertEquals("An isolated location inside a region", (flipper.currentView as TextView).text.toString())
        deck.findViewById<View>(R.id.content_notecard_detail_mastered_button).performClick()
        assertEquals(listOf("1", "0", "0", "1"), counts(deck))

        // Thumbs up on the deck's rating.
        deck.findViewById<View>(R.id.content_notecard_detail_rating_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_ratings_thumbs_up).performClick()
        ProgramRun.waitFor(deck, "the rating stored") {
            StudyRun.server("ratings/0d6c5a6e-1001-4b1a-9c55-000000001001").path("rows")
                .any { it.path("entityId").asText() == "la_deck_0_Cloud terms" && it.path("score").asInt() == 1 }
        }

        // Opened again, the deck syncs with the stand-in and keeps what was learned.
        deck.finish()
        val again = openDeck(main)
        assertEquals(listOf("1", "0", "0", "1"), counts(again))
    }
}
