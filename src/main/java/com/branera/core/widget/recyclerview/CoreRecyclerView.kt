package com.branera.core.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The [RecyclerView] the app's lists are laid out in; [com.branera.core.util.RecyclerViewInitializer]
 * sets it up.
 */
open class CoreRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr)
