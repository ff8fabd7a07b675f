/*
 * Binds one deck row: the title, a deck icon or a lock, and a subtitle with the card count as a
 * plural string. When the row is recycled, its controller is released. Both interaction flags
 * start true and nothing here changes them, so isOnline and isDownloadable report true. Deletion
 * depends on the download setting and on the controller's download state.
 */
package app.notecard.deck

import android.view.View
import app.syllabus.download.DownloadableLineItemHolder
import com.branera.branera.R
import com.branera.branera.model.NoteCardDeck

class NoteCardDeckViewHolder(itemView: View, controller: NoteCardDeckController, private val locked: Boolean) : DownloadableLineItemHolder<NoteCardDeck, NoteCardDeckController>(itemView, controller) {
    private var canEntityBeInteractedWith: Boolean = true

    private var canEntityBeDownloaded: Boolean = true

    fun recycle() {
        controller.release()
    }

    private fun setIconOrLock(iconRes: Int) {
        if (locked) {
            frontImageView?.setImageResource(R.drawable.baseline_lock_black)
        } else {
            frontImageView?.setImageResource(iconRes)
        }
    }

    override fun bindContent(entity: NoteCardDeck?) {
        // A null deck or name gives an empty title.
        titleView?.text = entity?.name ?: ""

        // When locked, the lock icon replaces the deck icon in every case.
        setIconOrLock(R.drawable.baseline_file_multiple_black)

        // When length is null, the subtitle keeps whatever text it already had.
        entity?.length?.toInt()?.let { numCards ->

            subtitleView?.text = itemView.resources.getQuantityString(
                R.plurals.content_notecard_list_number_of_cards,
                numCards,
                numCards
            )
        }
    }



    override val isOnline: Boolean get() {
        return canEntityBeInteractedWith
    }

    override fun canDelete(): Boolean {
        // Delete is offered only when downloading is disabled and this deck is already downloaded.
        return !isDownloadEnabled && controller.isDownloaded()
    }

    override val isDownloadable: Boolean get() {
        return canEntityBeDownloaded
    }
}
