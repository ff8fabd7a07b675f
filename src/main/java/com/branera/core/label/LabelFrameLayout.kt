/*
 * Custom FrameLayout that shows a list of strings as label views inside a FlowLayout it creates in
 * its constructor. setTagList replaces the stored tags and the optional tag-to-drawable map,
 * clears the old views and calls renderTags, which inflates one tinted label per tag and appends
 * it. Tags found in the map also show that drawable in the label's image view.
 */
package com.branera.core.label

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.branera.branera.R.color as ColorIds
import com.branera.branera.R.layout as LayoutRes
import app.dialog.ViewIds
import app.ui.flow.FlowLayout
import androidx.core.content.ContextCompat

class LabelFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    val tagList = mutableListOf<String>()
    /**
     * Maps tag text to a drawable resource id; tags without an entry keep the image view as the
     * layout defines it.
     */
    val specialList = mutableMapOf<String, Int>()
    var labelViewGroup: FlowLayout? = null
    var lastSelectTagView: TextView? = null
    var isDelAction = false
    /**
     * Holds the background of the first label ever rendered, after tinting, and is never replaced
     * later.
     */
    var defaultTagBg: Drawable? = null

    init {
        // Runs in the constructor, so labelViewGroup already exists before any setTagList call.
        initViews()
    }

    /**
     * Appends without removing existing children, so calling it twice shows every tag twice;
     * setTagList clears the views first.
     */
    fun renderTags() {
        for (i in 0 until tagList.size) {
            val child = createTagView(labelViewGroup, tagList[i])
            // Above API 21 the background drawable is tinted and keeps its shape; on API 21 and
            // lower it is replaced by a flat color.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                child.backgroundTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            ColorIds.learning_center_green
                        )
                    )

            } else {
                child.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        ColorIds.learning_center_green
                    )
                )
            }
            if (defaultTagBg == null) {
                defaultTagBg = child.background
            }
            child.setOnClickListener(this)
            labelViewGroup?.addView(child)
        }
    }

    fun createTagView(parent: ViewGroup?, tag: String): View {
        // Passing the parent with attachToRoot false lets the parent's layout params apply, while
        // the view is added later in renderTags.
        val view = LayoutInflater.from(context).inflate(LayoutRes.view_default_label, parent, false)
        view.findViewById<TextView>(ViewIds.view_default_label_textview)?.text = tag
        specialList[tag]?.let { drawableId ->
            view.findViewById<ImageView>(ViewIds.view_default_label_imageview)?.let { imageView ->
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(drawableId)
            }
        }
        return view
    }

    /**
     * The default empty map means no tag shows an image.
     */
    fun setTagList(mTagList: List<String>, specials: Map<String, Int> = mutableMapOf()) {
        // Old views are removed before the lists change, so each tag shows one label after the
        // call.
        labelViewGroup?.removeAllViews()

        specialList.clear()
        specialList.putAll(specials)
        tagList.clear()
        tagList.addAll(mTagList)
        renderTags()
    }

    fun initViews() {

        labelViewGroup = FlowLayout(context)
        labelViewGroup?.layoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(labelViewGroup)
    }

    override fun onClick(v: View?) {}
}
