/*
 * Lists a deck's note cards with one highlighted row at selectedPosition, and moves that highlight
 * either by index or by a random pick weighted toward less-mastered cards. Each move reports the
 * chosen card to the listener together with a direction. Updates swap in cards by id and redraw
 * only the rows that changed, so the adapter's list, not the table, is what rows display.
 */
package app.study.notecard

import adapter.list.EntityAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.branera.R
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardMastery
import java.util.Random

class NoteCardAdapter(private val listener: NoteCardSelectionListener?, private val selectedTextColor: Int) : EntityAdapter<NoteCard, NoteCardViewHolder, String>() {
    interface NoteCardSelectionListener {
        fun onNoteCardSelected(noteCard: NoteCard, direction: Int)
    }

    /**
     * Index into entityList of the highlighted row, starting at the first card.
     */
    var selectedPosition = 0

    override fun constructViewHolder(parent: ViewGroup, viewType: Int) = NoteCardViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.content_note_card_viewholder, parent, false))

    override fun getIdFrom(noteCard: NoteCard?) = noteCard?.id

    override fun areEntitiesEquivalent(oldEntity: NoteCard, newEntity: NoteCard) = oldEntity == newEntity

    override fun onBindViewHolder(holder: NoteCardViewHolder, position: Int) {
        getItemAt(position)?.let {
            holder.bind(it, position == selectedPosition, selectedTextColor)
        }
    }

    /**
     * Returns the NoteCard at selected position
     */
    val selectedNoteCard: NoteCard? get() = getItemAt(selectedPosition)

    /**
     * Returns 1 when moving to a lower index, -1 to a higher one, and 0 when unchanged. For
     * example, 5 to 2 returns 1. Both the old and the new row are redrawn so the highlight moves.
     */
    fun selectPosition(newPosition: Int): Int {
        val direction: Int
        if (newPosition != selectedPosition) {
            direction = if (selectedPosition > newPosition) 1 else -1
            notifyItemChanged(selectedPosition)
            notifyItemChanged(newPosition)
            selectedPosition = newPosition
        } else {
            direction = 0
        }

        return direction
    }

    /**
     * A card gets maxToInclude.value minus its own mastery value plus one slots in the pool. If
     * maxToInclude has value 3, a card of value 0 gets 4 slots and one of value 3 gets 1. Cards
     * above maxToInclude get none, and the current card is skipped. Every card must have a
     * non-null mastery or the !! throws. With one eligible card or fewer besides the selected one,
     * the pool can be empty and the selection stays put.
     */
    fun selectRandomCard(maxToInclude: NoteCardMastery): Int {
        val chooseOutOf = ArrayList<Int>()
        entityList.forEachIndexed { index, noteCard ->
            if (index != selectedPosition) {
                // Count the amount of times that an index needs to be added
                // This weights the probability of choosing harder cards more than more familiar cards
                val toIncreaseWeightBy = (maxToInclude.value - noteCard.mastery!!.value) + 1
                // Add the index the proper amount of times based on the card's mastery
                (0 until toIncreaseWeightBy).forEach { _ ->
                    chooseOutOf.add(index)
                }
            }
        }

        // Select a random card from the pool
        if (chooseOutOf.isNotEmpty()) {
            val randomIndex = chooseOutOf[Random().nextInt(chooseOutOf.size)]
            val direction = selectPosition(randomIndex)
            selectedPosition = randomIndex
            listener?.onNoteCardSelected(getItemAt(randomIndex) ?: return randomIndex, direction)
        }

        return selectedPosition
    }

    /**
     * Changes only the in-memory cards, redrawing each row whose mastery was not already New.
     */
    fun resetAllMastery() {
        entityList.forEachIndexed { index, noteCard ->
            if (noteCard.mastery != NoteCardMastery.New) {
                noteCard.mastery = NoteCardMastery.New
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Updates the noteCard that is passed in
     */
    fun updateNoteCard(updatedNoteCard: NoteCard) {
        // Checks the selected row first, then scans by id. If no card shares the id, nothing
        // changes.
        if (entityList[selectedPosition].id == updatedNoteCard.id) {
            entityList[selectedPosition] = updatedNoteCard
            notifyItemChanged(selectedPosition)
        } else {
            entityList.forEachIndexed { index, noteCard ->
                if (noteCard.id == updatedNoteCard.id) {
                    entityList[index] = updatedNoteCard
                    notifyItemChanged(index)
                    return
                }
            }
        }
    }
}
