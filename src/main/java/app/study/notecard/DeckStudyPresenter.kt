/*
 * Ties one deck's note cards in the local table to a study view and keeps a per-mastery card count
 * that decides the deck's overall mastery. loadNoteCards either shows what the table holds or
 * starts a sync, and the sync's DeckSyncEvent comes back through onEventMainThread, which shows
 * the new cards or falls back to the table. Answer, learned and reset actions first write mastery
 * to the table, then refreshAmounts re-counts it and updateMastery reads those counts.
 * refreshAmounts must therefore run before updateMastery. Every view call is skipped while the
 * view is null.
 */
package app.study.notecard

import android.view.ViewGroup
import analytics.event.ContentType as ContentType2
import app.data.notecard.NoteCardTable
import app.events.DeckSyncEvent
import app.notecard.deck.command.NoteCardDeckCommandFactory
import app.rating.RatingType
import app.ratings.dialog.RatingsDialog
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.NoteCardMastery
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeckStudyPresenter(private val getNoteCardsForDeckCommandBuilder: NoteCardDeckCommandFactory,
                         private val noteCardDao: NoteCardTable,
                         private val noteCardDeck: NoteCardDeck,
                         private val ratingsDialogProvider: RatingsDialog,
                         syncServiceProvider: SyncServiceProvider,
                         view: DeckStudyView?,
                         coroutineContextProvider: CoroutineContextProvider
) : BaseSyncPresenter<DeckStudyPresenter.DeckStudyView>(syncServiceProvider, view, coroutineContextProvider) {

    interface DeckStudyView {

        fun showNoteCards(noteCards: List<NoteCard>)

        fun showMessage(key: Key)

        fun showNoteCardUpdated(noteCard: NoteCard)

        fun showMastery(newMastery: NoteCardMastery)

        fun showMasteryCounts(newCount: Int, familiarCount: Int, masteringCount: Int, learnedCount: Int)
    }

    // Mastery counts
    private var amountNew = 0

    private var amountFamiliar = 0

    private var amountMastering = 0

    private var amountLearned = 0

    /**
     * Update mastery
     */
    private fun updateMastery() {
        // Each check compares a level with a quarter of the level below, using integer division,
        // and a later passing check overrides an earlier one. For example New 20, Familiar 6,
        // Mastering 1, Learned 0: 6 > 5 gives Familiar, 1 > 1 fails, and 0 > 0 fails, so the
        // result is Familiar. With every count zero the result is New. Learned 1 and all others 0
        // gives Learned.
        var newMastery: NoteCardMastery = NoteCardMastery.New

        if (amountFamiliar > amountNew / MASTERY_DIVIDER) newMastery = NoteCardMastery.Familiar

        if (amountMastering > amountFamiliar / MASTERY_DIVIDER) newMastery = NoteCardMastery.Mastering

        if (amountLearned > amountMastering / MASTERY_DIVIDER) newMastery = NoteCardMastery.Learned

        view?.showMastery(newMastery)
    }

    /**
     * Shows the ratings dialog
     */
    fun showRatingsDialog(attachTo: ViewGroup?, listener: RatingsDialog.RatingsListener?) = attachTo?.let {
        // Returns null without showing anything when attachTo is null. A null deck name is shown
        // as an empty title.
        ratingsDialogProvider.showRatingsDialogFor(RatingType.DECK,
                getDeckKey(), noteCardDeck.name ?: "", ContentType2.FLASHCARD_DECK, it, listener)
    }

    /**
     * Retrieves the rating key for this deck
     */
    private fun getDeckKey(): String = "${noteCardDeck.userId}_${noteCardDeck.name ?: ""}"

    /**
     * Load notecards for this deck
     */
    fun loadNoteCards(fromCache: Boolean) {
        // The table is read on both paths. When a sync is requested, the result only decides
        // whether the sync should alert on error, which it does when no cards are held locally.
        val noteCards = noteCardDao.findByDeckId(noteCardDeck.id)
        val noCards = noteCards.isEmpty()
        if (!fromCache) {
            requestDeckSync(noCards)
        } else {
            if (!noCards) {
                view?.showNoteCards(noteCards)
                refreshAmounts()
                updateMastery()
            } else {
                // Reached only when reading from cache and the deck has no stored cards.
                view?.showMessage(KeyRes(R.string.course_syllabus_download_error))
            }
        }
    }

    /**
     * Updates card mastery based on the result of an answer
     */
    private fun updateMasteryFromAnswer(noteCard: NoteCard?, wasCorrect: Boolean) {
        noteCard?.let {
            // A card with no mastery yet is treated as New before the answer moves it to its next
            // level.
            val currentMastery = it.mastery ?: NoteCardMastery.New
            it.mastery = NoteCardMastery.getFromAnsweredNoteCard(currentMastery, wasCorrect)
            // The card is saved before the counts are refreshed, because refreshAmounts counts
            // from the table, not from the in-memory card.
            noteCardDao.insertOrUpdate(it)
            refreshAmounts()
            view?.showNoteCardUpdated(it)
            updateMastery()
        }
    }

    fun markCorrect(noteCard: NoteCard?) {
        updateMasteryFromAnswer(noteCard, true)
    }

    fun markIncorrect(noteCard: NoteCard?) {
        updateMasteryFromAnswer(noteCard, false)
    }

    fun markLearned(noteCard: NoteCard?) {
        noteCard?.let {
            // Sets Learned directly, whatever the card's current level, instead of stepping it
            // through getFromAnsweredNoteCard.
            it.mastery = NoteCardMastery.Learned
            noteCardDao.insertOrUpdate(it)
            refreshAmounts()
            view?.showNoteCardUpdated(it)
            updateMastery()
        }
    }

    /**
     * Get up to date NoteCards
     */
    private fun requestDeckSync(alertIfError: Boolean) {
        val getNoteCardsForDeckCommand = getNoteCardsForDeckCommandBuilder.createCommand()
        // The command is given the whole deck as its entity. The event carries the deck id, or an
        // empty string if that id is null, plus the alert flag, so the result can be matched in
        // onEventMainThread.
        getNoteCardsForDeckCommand.entity = noteCardDeck

        startSyncAlternate(DeckSyncEvent(noteCardDeck.id ?: "", alertIfError), listOf(getNoteCardsForDeckCommand))
    }

    /**
     * Resets deck to only having new mastery notecards again
     */
    fun resetDeck() {
        // Only the table and the counts change here; cards the view already shows are not re-sent,
        // so their displayed mastery is left as it was.
        noteCardDao.updateMasteryByDeck(noteCardDeck.id, NoteCardMastery.New)
        refreshAmounts()
        updateMastery()
    }

    /**
     * Refreshes notecard counts by mastery
     */
    fun refreshAmounts() {
        // Four separate count queries, one per level, pushed to the view together once all are
        // read.
        amountNew = noteCardDao.countByDeckAndMastery(noteCardDeck.id, NoteCardMastery.New)
        amountFamiliar = noteCardDao.countByDeckAndMastery(noteCardDeck.id, NoteCardMastery.Familiar)
        amountMastering = noteCardDao.countByDeckAndMastery(noteCardDeck.id, NoteCardMastery.Mastering)
        amountLearned = noteCardDao.countByDeckAndMastery(noteCardDeck.id, NoteCardMastery.Learned)
        view?.showMasteryCounts(amountNew, amountFamiliar, amountMastering, amountLearned)
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DeckSyncEvent) {
        // A successful sync that yields no cards stays silent unless it was processed offline. A
        // failed sync that was not offline falls back to loadNoteCards(true), which only reads the
        // table and cannot start another sync.
        if (event.isSuccessful) {
            val noteCards: List<NoteCard> = noteCardDao.findByDeckId(noteCardDeck.id)
            if (!noteCards.isEmpty()) {
                view?.showNoteCards(noteCards)
                refreshAmounts()
                updateMastery()
            } else if (event.syncResult?.processedOffline == true) {
                view?.showMessage(KeyRes(R.string.toast_message_no_internet))
            }
        } else {
            if (event.syncResult?.processedOffline == true) {
                view?.showMessage(KeyRes(R.string.toast_message_no_internet))
            } else {
                loadNoteCards(true)
            }
        }
    }

    companion object {
        /**
         * Used by updateMastery: a level counts once it exceeds a quarter of the level below it.
         */
        private const val MASTERY_DIVIDER = 4
    }
}
