/*
 * Shows a note card's mastery level as text and a tinted star image, plus an optional amount.
 * render stores all three values and setAmount changes only the amount. Both then call refresh,
 * which reapplies every stored value to the child views it finds by id.
 */
package com.branera.branera.notecard

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.branera.branera.R
import com.branera.branera.model.NoteCardMastery

class NoteCardDetailLevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Null until render is first called, so refresh falls back to NoteCardMastery.New.
     */
    private var mastery: NoteCardMastery? = null
    private var amount: Int? = null

    @ColorInt
    private var color: Int = 0

    fun render(
        mastery: NoteCardMastery,
        amount: Int?,
        @ColorInt color: Int
    ) {
        this.mastery = mastery
        this.amount = amount
        this.color = color
        refresh()
    }

    fun refresh() {
        findViewById<TextView>(R.id.content_notecard_progress_level)
            ?.setText((mastery ?: NoteCardMastery.New).associatedText)

        findViewById<ImageView>(R.id.content_notecard_progress_stars)
            ?.setImageResource((mastery ?: NoteCardMastery.New).associatedImage)

        findViewById<ImageView>(R.id.content_notecard_progress_stars)
            ?.setColorFilter(color)

        // A null amount empties the text instead of showing "null".
        findViewById<TextView>(R.id.content_notecard_progress_amount)
            ?.text = amount?.toString() ?: ""
    }

    fun setAmount(amount: Int?) {
        this.amount = amount
        refresh()
    }
}
