package com.branera.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.branera.branera.R

/**
 * The placeholder of an empty list: a spinner while the list loads, then a "nothing here" image
 * and text once it turned out empty.
 */
class LALoadingNothingHereView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.content_nothing_here, this)
        showContent()
    }

    /** Shows the spinner in place of the "nothing here" image and text. */
    fun showLoading() {
        findViewById<View>(R.id.content_nothing_here_loading)?.visibility = View.VISIBLE
        findViewById<View>(R.id.content_nothing_here_imageview)?.visibility = View.INVISIBLE
        findViewById<View>(R.id.content_nothing_here_textview)?.visibility = View.INVISIBLE
    }

    /** Shows the "nothing here" image and text in place of the spinner. */
    fun showContent() {
        findViewById<View>(R.id.content_nothing_here_loading)?.visibility = View.GONE
        findViewById<View>(R.id.content_nothing_here_imageview)?.visibility = View.VISIBLE
        findViewById<View>(R.id.content_nothing_here_textview)?.visibility = View.VISIBLE
    }
}
