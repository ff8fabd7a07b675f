/*
 * Keeps one flag per style. Toggling flips a flag and restyles the current selection, and a text
 * watcher applies every enabled style to each run of newly inserted characters. Inline styles are
 * set as exclusive-exclusive spans over exactly the changed range. A bullet is stretched to the
 * whole paragraphs around that range and added only when none is there. Content is read and
 * written as HTML through the platform Html class.
 */
package com.branera.branera.widget.richeditor

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BulletSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text with bold, italic, underline, strikethrough and bullet styles that are toggled on
 * and off: a toggle styles the selected text, and text typed while a style is on takes it. Its
 * content reads and writes as HTML.
 */
class LARichEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /**
     * Each flag changes only through its toggle method. It is read both when text is typed and
     * when a toggle applies styles.
     */
    var boldEnabled = false
        private set
    var italicEnabled = false
        private set
    var underlineEnabled = false
        private set
    var strikethroughEnabled = false
        private set
    var bulletEnabled = false
        private set

    val html: String
        get() = toHtml()

    init {
        addTextChangedListener(object : TextWatcher {
            // Holds the range onTextChanged reported, so afterTextChanged can style exactly the
            // characters just inserted.
            private var typedStart = 0
            private var typedCount = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                typedStart = start
                typedCount = count
            }

            override fun afterTextChanged(s: Editable) {
                // Only insertions are styled, since a pure deletion reports a count of 0. Typing
                // "a" at index 2 gives start 2 and count 1, so spans cover 2 to 3. setHtml passes
                // through here as well, so styles that are on at that moment cover the whole
                // loaded text.
                if (typedCount > 0) applyStyles(s, typedStart, typedStart + typedCount)
                // Reset, so an afterTextChanged without a fresh onTextChanged styles nothing.
                typedCount = 0
            }
        })
    }

    /**
     * Bold and italic share StyleSpan, so the matcher tells them apart by the style value.
     */
    fun toggleBold() = toggle(!boldEnabled, StyleSpan::class.java, { it.style == Typeface.BOLD }) { boldEnabled = it }

    fun toggleItalic() = toggle(!italicEnabled, StyleSpan::class.java, { it.style == Typeface.ITALIC }) { italicEnabled = it }

    /**
     * Any span of these classes counts as the style, so the matcher accepts every one.
     */
    fun toggleUnderline() = toggle(!underlineEnabled, UnderlineSpan::class.java, { true }) { underlineEnabled = it }

    fun toggleStrikethrough() = toggle(!strikethroughEnabled, StrikethroughSpan::class.java, { true }) { strikethroughEnabled = it }

    fun toggleBullet() = toggle(!bulletEnabled, BulletSpan::class.java, { true }) { bulletEnabled = it }

    fun toHtml(): String = text?.let { Html.toHtml(it) } ?: ""

    fun setHtml(html: String) = setText(Html.fromHtml(html))

    /** Sets the style's flag; a selection gains the style, or loses every span of it. */
    private fun <T : Any> toggle(on: Boolean, type: Class<T>, matches: (T) -> Boolean, flag: (Boolean) -> Unit) {
        // The flag changes even without a selection, so the style then applies only to text typed
        // next.
        flag(on)
        val text = text ?: return
        val start = selectionStart
        val end = selectionEnd
        // A plain caret, or no cursor at all (-1), leaves the existing text untouched.
        if (start < 0 || start == end) return
        if (on) {
            // Spans of this class already in the range are noted, so the cleanup below keeps them.
            val before = text.getSpans(start, end, type).toSet()
            applyStyles(text, start, end, onlyType = type)
            // With onlyType StyleSpan, turning bold on while italic is on also adds a new italic
            // StyleSpan, since isInstance passes for both. That new non-matching span is removed
            // here.
            text.getSpans(start, end, type).filterNot { it in before || matches(it) }.forEach { text.removeSpan(it) }
        }
        else text.getSpans(start, end, type).filter(matches).forEach { text.removeSpan(it) }
    }

    /**
     * onlyType limits which styles are set. Null, as when typing, sets every enabled one.
     */
    private fun applyStyles(text: Editable, start: Int, end: Int, onlyType: Class<*>? = null) {
        listOfNotNull(
            StyleSpan(Typeface.BOLD).takeIf { boldEnabled },
            StyleSpan(Typeface.ITALIC).takeIf { italicEnabled },
            UnderlineSpan().takeIf { underlineEnabled },
            StrikethroughSpan().takeIf { strikethroughEnabled }
        ).filter { onlyType == null || onlyType.isInstance(it) }
            .forEach { text.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        if (bulletEnabled && (onlyType == null || onlyType == BulletSpan::class.java)) {
            // A bullet covers whole paragraphs.
            val paragraphStart = text.lastIndexOf('\n', (start - 1).coerceAtLeast(0)).let { if (it < 0 || start == 0) 0 else it + 1 }
            // For "ab\ncd" with end 4, there is no newline from 4 on, so the paragraph ends at the
            // length, 5. A newline that is found is included in the paragraph.
            val paragraphEnd = text.indexOf('\n', end).let { if (it < 0) text.length else it + 1 }
            // Any bullet already in the paragraph prevents a second, so typing on inside a
            // bulleted line adds none.
            if (text.getSpans(paragraphStart, paragraphEnd, BulletSpan::class.java).isEmpty()) {
                text.setSpan(BulletSpan(), paragraphStart, paragraphEnd, Spanned.SPAN_PARAGRAPH)
            }
        }
    }
}
