/*
 * A LinearLayout that inflates a rich-text editor layout holding an LARichEditText and five
 * formatting buttons: bold, italic, underline, strikethrough and bullet. A button click calls the
 * matching toggle on the editor, then reads the editor's flag back and restyles the button to
 * match. The text accessors reach the editor through getRichEditor, which finds it by id on each
 * call, so they work only after inflation in init has run.
 */
package com.branera.branera.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import com.branera.branera.R
import com.branera.branera.widget.richeditor.LARichEditText
import androidx.core.content.ContextCompat

class BraneRaTextEditor @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        initViews()
    }

    /**
     * The editor is not cached. This returns null if the inflated layout lacks the id, and every
     * caller handles that with safe calls.
     */
    fun getRichEditor(): LARichEditText? {
        return findViewById(R.id.content_la_text_editor_textbox)
    }

    /**
     * A null argument is ignored, leaving the current content in place rather than clearing it.
     */
    fun setText(text: Editable?) {
        if (text != null) {
            getRichEditor()?.text = text
        }
    }

    fun getText(): Editable? {
        return getRichEditor()?.text
    }

    /**
     * Returns an empty string when the editor view is missing, so callers never get null.
     */
    fun getHtmlText(): String {
        return getRichEditor()?.toHtml() ?: ""
    }

    private fun initViews() {
        // Adds the layout's views directly as children of this view, and the button lookups below
        // depend on this running first.
        inflate(context, R.layout.content_linux_academy_text_editor, this)

        initBoldButton()
        initItalicButton()
        initUnderlineButton()
        initStrikethroughButton()
        initBulletButton()

    }

    private fun initBoldButton() {
        val boldButton = findViewById<ImageButton>(R.id.content_la_text_editor_option_bold)
        boldButton?.setOnClickListener {
            getRichEditor()?.toggleBold()

            // The flag is read after toggling, so the button shows the editor's resulting state
            // rather than an assumed flip. A missing editor counts as disabled.
            styleButton(getRichEditor()?.boldEnabled ?: false, boldButton)
        }
        // Long presses are consumed so they do nothing
        boldButton?.setOnLongClickListener {
            true
        }
    }

    private fun initItalicButton() {
        val italicButton = findViewById<ImageButton>(R.id.content_la_text_editor_option_italic)
        italicButton?.setOnClickListener {
            getRichEditor()?.toggleItalic()
            styleButton((getRichEditor()?.italicEnabled ?: false), italicButton)
        }
        italicButton?.setOnLongClickListener {
            true
        }
    }

    private fun initUnderlineButton() {
        val underlineButton = findViewById<ImageButton>(R.id.content_la_text_editor_option_underline)
        underlineButton?.setOnClickListener {
            getRichEditor()?.toggleUnderline()
            styleButton(getRichEditor()?.underlineEnabled ?: false, underlineButton)
        }
        underlineButton?.setOnLongClickListener {
            true
        }
    }

    private fun initStrikethroughButton() {
        val strikethroughButton = findViewById<ImageButton>(R.id.content_la_text_editor_option_strikethrough)
        strikethroughButton?.setOnClickListener {
            getRichEditor()?.toggleStrikethrough()
            styleButton(getRichEditor()?.strikethroughEnabled ?: false, strikethroughButton)
        }
        strikethroughButton?.setOnLongClickListener {
            true
        }
    }

    private fun initBulletButton() {
        val bulletButton = findViewById<ImageButton>(R.id.content_la_text_editor_option_bullet)
        bulletButton?.setOnClickListener {
            getRichEditor()?.toggleBullet()
            styleButton(getRichEditor()?.bulletEnabled ?: false, bulletButton)
        }
        bulletButton?.setOnLongClickListener { true }
    }


    // Highlights the button while its style is active, greys it out otherwise
    private fun styleButton(isEnabled: Boolean, imageButton: ImageButton) {
        imageButton.apply {
            if (isEnabled) {
                // SRC_ATOP tints only the icon's opaque pixels, so the icon keeps its shape.
                setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
                setBackgroundResource(R.drawable.content_community_subscribe_background)
            } else {
                setColorFilter(ContextCompat.getColor(this@BraneRaTextEditor.context, R.color.colorDisabled), PorterDuff.Mode.SRC_ATOP)
                setBackgroundResource(R.drawable.content_community_create_group_edittext)
            }
        }
    }


}
