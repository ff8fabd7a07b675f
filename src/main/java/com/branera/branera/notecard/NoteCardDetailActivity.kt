/*
 * Shows one note-card deck for study: a scrolling card list, a two-sided flipper showing the
 * selected card, four mastery counters and buttons that grade the selected card or reset the deck.
 * The Kodein graph builds the presenter, the adapter and the deck, which is loaded by the id
 * passed in the launching intent. Taps on list items go through flipCard, which writes the card's
 * front into the hidden side of the flipper, animates it into view, and then writes the back into
 * the side that is hidden afterwards. Each onResume asks the presenter to refresh counts and
 * reload cards. The presenter answers through the DeckStudyView callbacks such as showNoteCards
 * and showMasteryCounts, and the activity detaches it in onDestroy.
 */
package com.branera.branera.notecard

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branera.core.StaticCore
import com.branera.core.model.keyword.Key
import com.branera.branera.R
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.NoteCardMastery
import adapter.list.ItemClickListener
import adapter.list.SpacingItemDecoration
import adapter.list.EntityViewHolder
import app.core.widget.Orientation
import app.util.SnackbarHelper.setVisibilityIfNeeded
import app.view.flip.FlipAnimator
import app.view.flip.FlipDirection
import app.ratings.dialog.RatingsDialog
import app.dialog.showDialog
import app.deletable.setItemOnClick
import app.analytics.flashcard.FlashcardDeckViewedEvent
import analytics.event.TrackedEvent
import app.study.notecard.DeckStudyPresenter
import app.study.notecard.NoteCardAdapter
import app.base.activity.BaseActivity
import app.data.notecard.NoteCardDeckTable
import kotlinx.android.synthetic.main.activity_notecard_detail.*
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/**
 * Acts both as the presenter's view and as the adapter's selection listener, so either source can
 * trigger a card flip.
 */
class NoteCardDetailActivity : BaseActivity(), DeckStudyPresenter.DeckStudyView,
    NoteCardAdapter.NoteCardSelectionListener {

    /**
     * Built lazily, so the bindings below can use the intent and the resources only when something
     * first requests them.
     */
    override val kodein: Kodein = Kodein.lazy {

        // Everything not bound here is resolved from the parent graph, including the unnamed
        // instance() arguments of the presenter.
        extend(parentKodein)

        // Passes this activity as the view argument, so presenter callbacks arrive on the
        // DeckStudyView methods below.
        bind<DeckStudyPresenter>() with provider {
            DeckStudyPresenter(
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                this@NoteCardDetailActivity,
                instance()
            )
        }

        // Reads noteCardColor when the adapter is first built, which is also the first read of
        // that lazy colour.
        bind<NoteCardAdapter>() with provider {
            NoteCardAdapter(this@NoteCardDetailActivity, noteCardColor)
        }

        // Falls back to an empty NoteCardDeck when no row matches, including when the intent has
        // no deck id and getDeckIdExtra returns "".
        bind<NoteCardDeck>() with provider {
            (instance<NoteCardDeckTable>().findById(getDeckIdExtra()) ?: NoteCardDeck())
        }
    }

    override val contentViewId = R.layout.activity_notecard_detail

    /**
     * Delegated properties resolve from the graph above on first access, after the activity has a
     * context.
     */
    private val controller: DeckStudyPresenter by instance()

    private val horizontalAdapter: NoteCardAdapter by instance()

    private val noteCardDeck: NoteCardDeck by instance()

    /**
     * Lazy because it reads resources through the activity, which is not ready during
     * construction.
     */
    private val noteCardColor by lazy { StaticCore.getPrimaryBlue(this) }

    private val noteCardTextColor by lazy { StaticCore.white }

    /* *** ANDROID LIFECYCLE METHODS ******************************************/

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // With this off, the flipper measures only the displayed side, not the hidden one, so its
        // size follows the side on screen.
        content_notecard_detail_cardview_flipper.setMeasureAllChildren(false)

        // Uses the default title string when the deck has no name, for example when the empty
        // fallback deck was bound.
        content_notecard_detail_title?.text = (noteCardDeck.name ?: getString(R.string.note_card_default_title))

        // indeterminateTintList is available only from API 21, so older devices keep the default
        // spinner colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            activity_notecard_detail_loading?.indeterminateTintList =
                ColorStateList.valueOf(noteCardColor)

        }

        (content_notecard_progress_layout_new as NoteCardDetailLevelView).render(NoteCardMastery.New, 0, noteCardColor)
        (content_notecard_progress_layout_familiar as NoteCardDetailLevelView).render(NoteCardMastery.Familiar, 0, noteCardColor)
        (content_notecard_progress_layout_mastering as NoteCardDetailLevelView).render(NoteCardMastery.Mastering, 0, noteCardColor)
        (content_notecard_progress_layout_learned as NoteCardDetailLevelView).render(NoteCardMastery.Learned, 0, noteCardColor)

        // In portrait the list scrolls horizontally; any other orientation gets a vertical list.
        // flipCard picks its flip axis by the same orientation test.
        content_notecard_detail_cardlist.apply {

            // Check orientation for proper layout manager configuration
            layoutManager = if (this@NoteCardDetailActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayoutManager(
                    this@NoteCardDetailActivity,
                    RecyclerView.HORIZONTAL,
                    false
                )
            }
            else {
                LinearLayoutManager(
                    this@NoteCardDetailActivity,
                    RecyclerView.VERTICAL,
                    false
                )
            }

            // The spacing is applied along the axis the layout manager actually uses, read back
            // from it.
            addItemDecoration(
                SpacingItemDecoration(
                    if ((layoutManager as LinearLayoutManager).orientation == RecyclerView.HORIZONTAL) Orientation.Horizontal else Orientation.Vertical,
                    this@NoteCardDetailActivity,
                    R.dimen.horizontal_list_spacing
                )
            )

            // Tells the RecyclerView that adapter changes do not resize the list itself, so it can
            // skip full relayouts.
            setHasFixedSize(true)

            adapter = horizontalAdapter
        }

        // Item taps in the list go through selectPosition before reaching flipCard.
        horizontalAdapter.setItemOnClick(object : ItemClickListener<NoteCard> {

            override fun itemClicked(model: NoteCard?, holder: EntityViewHolder<NoteCard>) {
                // The position returned by selectPosition is what flipCard checks: 0 skips the
                // animation, and its sign picks the flip direction.
                if (model != null) flipCard(model, horizontalAdapter.selectPosition(holder.adapterPosition))
            }

        })

        // region *** CARD FLIPPER ********************************************

        // Load the flip animations used by the card flipper
        val animationFlipIn =
            AnimationUtils.loadAnimation(this, R.anim.anim_notecard_flip_in)
        val animationFlipOut =
            AnimationUtils.loadAnimation(this, R.anim.anim_notecard_flip_out)
        // These flip animations are used only when the card itself is tapped. Their end re-enables
        // the grading buttons that flipCard disables while a list-driven flip runs.
        animationFlipIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                setButtonState(
                    content_notecard_detail_wrong_button,
                    true,
                    Color.BLACK
                ) // Wait for animation to complete before enabling buttons
                setButtonState(content_notecard_detail_right_button, true, Color.BLACK)
                setButtonState(content_notecard_detail_mastered_button, true, Color.BLACK)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        // Both outcomes of the ratings dialog dismiss it through dismissDialog.
        content_notecard_detail_rating_button?.setOnClickListener {
            showDialog(
                controller.showRatingsDialog(activity_notecard_detail_root, object :
                    RatingsDialog.RatingsListener {
                    override fun onRatingsSubmitted() {
                        dismissDialog()
                    }
                    override fun onRatingsDismissed() {
                        dismissDialog()
                    }
                })
            )
        }

        // With exactly two children, showNext alternates between the sides, wrapping from the
        // second back to the first.
        content_notecard_detail_cardview_flipper.setOnClickListener(View.OnClickListener { // Set animations on both the Flipper, which is holding two Views (The Text View cards).
            content_notecard_detail_cardview_flipper.inAnimation = animationFlipIn
            content_notecard_detail_cardview_flipper.outAnimation = animationFlipOut
            content_notecard_detail_cardview_flipper.showNext() // Show the other side of the card
        })

        // endregion

        // Initialize flipper for text view cards, set colors for each side of the card
        val color = ContextCompat.getColor(this, R.color.off_white)
        val contrastColor = ContextCompat.getColor(this, R.color.black)
        // Starting colours: side1 uses the primary colour with white text and side2 uses off-white
        // with black text. setFrontText and setBackText repaint them per card.
        content_notecard_detail_cardview_text_side1.setBackgroundColor(noteCardColor)
        content_notecard_detail_cardview_text_side1.setTextColor(noteCardTextColor)
        content_notecard_detail_cardview_text_side2.setBackgroundColor(color)
        content_notecard_detail_cardview_text_side2.setTextColor(contrastColor)
        // Child 0 (side1) is shown first; isFrontShowing treats child 0 as the front.
        content_notecard_detail_cardview_flipper.displayedChild = 0

        // The three grading buttons act on whatever card the adapter currently marks as selected.
        content_notecard_detail_wrong_button.setOnClickListener {
            controller.markIncorrect(horizontalAdapter.selectedNoteCard)
        }

        content_notecard_detail_right_button.setOnClickListener {
            controller.markCorrect(horizontalAdapter.selectedNoteCard)
        }

        content_notecard_detail_mastered_button.setOnClickListener {
            controller.markLearned(horizontalAdapter.selectedNoteCard)
        }

        // Asks for confirmation before wiping mastery, because a reset cannot be undone from this
        // screen.
        content_notecard_detail_reset_button.setOnClickListener {

            val builder = AlertDialog.Builder(this)

            builder.setMessage(R.string.content_notecard_detail_button_reset_question)

            builder.setIcon(android.R.drawable.ic_dialog_alert)

            builder.setPositiveButton(android.R.string.yes) { _, _ ->
                horizontalAdapter.resetAllMastery()
                // The adapter's local mastery is cleared first, so the list updates at once while
                // the presenter resets the stored deck.
                controller.resetDeck()
            }

            builder.setNegativeButton(android.R.string.no) { dialog, _ ->
                dialog.dismiss()
            }

            // Only one dialog is tracked at a time, so any earlier dialog is closed before the new
            // one replaces it.
            dismissDialog() // Cancels previous if exists

            // A dialog shown while the activity is finishing would have no valid window, so the
            // dialog is skipped in that case.
            if (!isFinishing) {
                showDialog(builder)
            }

        }

    }

    override fun onDestroy() {

        super.onDestroy()

        // Detaching stops the presenter from calling back into views of a destroyed activity. The
        // open dialog is closed as well.
        controller.detach()

        dismissDialog()

    }

    override fun onResume() {

        super.onResume()

        // Counts and cards are reloaded on every resume, so changes made on other screens appear
        // when the user returns.
        controller.refreshAmounts()

        controller.loadNoteCards(isOfflineOnly())

    }

    /**
     * Replaces the zero placeholders rendered in onCreate with the real counts for each mastery
     * level.
     */
    override fun showMasteryCounts(new: Int, familiar: Int, mastering: Int, learned: Int) {
        (content_notecard_progress_layout_new as NoteCardDetailLevelView).setAmount(new)
        (content_notecard_progress_layout_familiar as NoteCardDetailLevelView).setAmount(familiar)
        (content_notecard_progress_layout_mastering as NoteCardDetailLevelView).setAmount(mastering)
        (content_notecard_progress_layout_learned as NoteCardDetailLevelView).setAmount(learned)
    }

    override fun showNoteCards(cards: List<NoteCard>) {
        // Copies the list because the adapter takes a MutableList, and the caller's list stays
        // unchanged.
        horizontalAdapter.refreshList(cards.toMutableList())
    }

    override fun showMessage(key: Key) {
        growlToast(key)
    }

    // region *** NOTECARD FLIPPER HELPER METHODS *****************************

    fun flipCard(model: NoteCard, position: Int) {

        // The card area is made visible even when no flip follows, so the first selection still
        // shows the card.
        content_notecard_detail_cardview_flipper_root?.setVisibilityIfNeeded(View.VISIBLE)

        // Position 0 means no move happened, so the card is left as it is and no animation runs.
        if (position == 0) return

        // Positive positions flip left-to-right (portrait) or top-to-bottom (landscape); negative
        // ones flip the opposite way, matching the list's scroll axis.
        val dir: FlipDirection
        if (position > 0) {
            dir = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                FlipDirection.LEFT_RIGHT
            } else {
                FlipDirection.TOP_BOTTOM
            }
        } else {
            dir = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                FlipDirection.RIGHT_LEFT
            } else {
                FlipDirection.BOTTOM_TOP
            }
        }

        setFrontText(model)
        // Both sides get the container's current height as a minimum so the card keeps its height
        // while flipping. Before the first layout this measured height is 0.
        content_notecard_detail_cardview_text_side2.minHeight =
            content_notecard_detail_cardview_layout.measuredHeight
        content_notecard_detail_cardview_text_side1.minHeight =
            content_notecard_detail_cardview_layout.measuredHeight

        // The animation lasts FLIP_DURATION (350 ms), and the three-value float array goes to
        // FlipAnimator unchanged.
        FlipAnimator.flip(content_notecard_detail_cardview_flipper, dir, FLIP_DURATION,
            floatArrayOf(
                FLIP_FLOAT_ZERO,
                FLIP_FLOAT_ZERO,
                FLIP_FLOAT_EIGHT
            ), object : Animation.AnimationListener {

                // At the start of the flip the loading spinner is hidden, the card is shown, and
                // the grading buttons turn grey and stop responding.
                override fun onAnimationStart(animation: Animation) {

                    activity_notecard_detail_loading?.setVisibilityIfNeeded(View.GONE) // Hide loading spinner

                    content_notecard_detail_cardview_flipper_root?.setVisibilityIfNeeded(View.VISIBLE) // Show NoteCard

                    setButtonState(
                        content_notecard_detail_wrong_button,
                        false,
                        Color.LTGRAY
                    ) // Disable buttons for animation period
                    setButtonState(content_notecard_detail_right_button, false, Color.LTGRAY)
                    setButtonState(content_notecard_detail_mastered_button, false, Color.LTGRAY)
                }

                // The back is written only after the flip, so it lands on the side that is now
                // hidden and appears when the user taps the card.
                override fun onAnimationEnd(animation: Animation) {
                    setBackText(model)
                }

                override fun onAnimationRepeat(animation: Animation) {}

            })

    }

    /**
     * True whenever side1 (child 0) is displayed, whichever text it holds at the moment.
     */
    fun isFrontShowing(): Boolean {
        return content_notecard_detail_cardview_flipper.displayedChild == 0
    }

    /**
     * Writes into the side that is not displayed. For example, with side2 showing, the back goes
     * into side1 and becomes visible on the next tap.
     */
    fun setBackText(card: NoteCard) {
        val isFrontShowing = isFrontShowing()
        val textView = if (isFrontShowing) {
            content_notecard_detail_cardview_text_side2
        } else {
            content_notecard_detail_cardview_text_side1

        }
        // A null back becomes an empty string, so the side is cleared rather than keeping the
        // previous card's text.
        textView.text = (card.back?.trim() ?: "").toSpanned()
        if (isFrontShowing) {
            content_notecard_detail_cardview_text_side2.setTextColor(noteCardTextColor)
            content_notecard_detail_cardview_text_side2.setBackgroundColor(noteCardColor)
        }
        else {
            content_notecard_detail_cardview_text_side1.setTextColor(noteCardTextColor)
            content_notecard_detail_cardview_text_side1.setBackgroundColor(noteCardColor)
        }
    }

    /**
     * Also targets the hidden side, since flipCard calls it before the animation brings that side
     * into view. Front sides are painted off-white with black text.
     */
    fun setFrontText(card: NoteCard) {
        val isFrontShowing = isFrontShowing()
        val textView = if (isFrontShowing) {
            content_notecard_detail_cardview_text_side2
        } else {
            content_notecard_detail_cardview_text_side1
        }
        // A null front is shown as empty text instead of failing.
        textView.text = (card.front?.trim() ?: "").toSpanned()
        if (isFrontShowing) {
            content_notecard_detail_cardview_text_side2.setTextColor(ContextCompat.getColor(this, R.color.black))
            content_notecard_detail_cardview_text_side2.setBackgroundColor(ContextCompat.getColor(this, R.color.off_white))
        }
        else {
            content_notecard_detail_cardview_text_side1.setTextColor(ContextCompat.getColor(this, R.color.black))
            content_notecard_detail_cardview_text_side1.setBackgroundColor(ContextCompat.getColor(this, R.color.off_white))
        }
    }

    /**
     * Null buttons are ignored. Both the enabled state and the text colour change together, so a
     * disabled button also looks disabled.
     */
    fun setButtonState(button: Button?, enable: Boolean, color: Int) {
        button?.isEnabled = enable
        button?.setTextColor(color)
    }

    /**
     * The adapter chooses a random card no higher than the given mastery level and returns its
     * index, and the list scrolls there so the choice is visible.
     */
    override fun showMastery(maxMasteryToInclude: NoteCardMastery) {
        val privInt = horizontalAdapter.selectRandomCard(maxMasteryToInclude)

        content_notecard_detail_cardlist.scrollToPosition(privInt)
    }

    /* *** NOTECARD DECK SELECTION ********************************************/

    override fun onNoteCardSelected(card: NoteCard, position: Int) {
        // Selections reported by the adapter follow the same flip path as direct item taps.
        flipCard(card, position)
    }

    /* *** HELPER METHODS *****************************************************/

    /**
     * Returns whether only offline content was requested with the intent.
     *
     * @return the OFFLINE_ONLY flag provided with the Intent, false if absent
     */
    fun isOfflineOnly() = intent?.extras?.getBoolean(OFFLINE_ONLY, false) ?: false

    /**
     * Returns the primary analytics event of this screen.
     *
     * @return TrackedEvent
     */
    override fun getPrimaryAnalyticsEvent(): TrackedEvent? {
        // A new event object is returned on each call.
        return FlashcardDeckViewedEvent()
    }

    /**
     * Returns the Deck ID that was provided with the Intent.
     *
     * @return the Deck ID that was provided with the Intent
     */
    fun getDeckIdExtra() = intent?.extras?.getString(NOTE_CARD_DECK_MODEL, "") ?: ""

    /**
     * Line breaks are turned into HTML breaks because Html.fromHtml treats raw newlines as spaces.
     * "\r\n" is replaced first, so "a\r\nb" becomes "a<br />b" rather than "a\r<br />b".
     */
    fun String.toSpanned(): Spanned {
        val text = this
            .replace("\r\n", "<br />")
                .replace("\n", "<br />")
        // Flag 0 on API 24 and above is the legacy mode, which matches the one-argument call used
        // on older releases.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(text, 0) // for 24 api and more
        } else {
            Html.fromHtml(text)// or for older api
        }
    }

    override fun showNoteCardUpdated(updatedCard: NoteCard) {
        horizontalAdapter.updateNoteCard(updatedCard)
    }

    /**
     * The intent keys here are shared by createIntent and by the readers isOfflineOnly and
     * getDeckIdExtra.
     */
    companion object {

        const val FLIP_FLOAT_ZERO = 0.0f

        const val FLIP_FLOAT_EIGHT = -8.0f

        /**
         * The flip animation length in milliseconds, passed to FlipAnimator.flip.
         */
        const val FLIP_DURATION = 350L

        const val SIDE_FRONT = 0

        const val SIDE_BACK = 1

        /* *** ANDROID INTENT FACTORY *****************************************/

        const val OFFLINE_ONLY = "OFFLINE_ONLY"

        /**
         * Holds only the deck id; the activity reloads the full deck from NoteCardDeckTable.
         */
        const val NOTE_CARD_DECK_MODEL = "NOTE_CARD_DECK_MODEL"

        /**
         * Creates an intent which launches the NoteCardDetailActivity.
         *
         * @param context the Context that will be used to open the intent
         * @param offlineOnly whether only offline content should be shown
         * @param noteCardDeck the NoteCardDeck to be displayed
         * @return Intent to start the NoteCardDetailActivity
         */
        fun createIntent(context: Context, offlineOnly: Boolean, noteCardDeck: NoteCardDeck): Intent {

                // Only the id and the offline flag travel in the intent, so the deck object itself
                // is never written into the Bundle.
                val intent = Intent(context, NoteCardDetailActivity::class.java)

                // Both extras go into one Bundle, which is added to the intent in a single call.
                intent.putExtras(
                    Bundle().apply {
                        putBoolean(OFFLINE_ONLY, offlineOnly)
                        putString(
                            NOTE_CARD_DECK_MODEL,
                            noteCardDeck.id
                        )
                    }
                )

                return intent

            }

    }

}
