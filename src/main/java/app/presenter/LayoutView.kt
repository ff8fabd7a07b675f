/*
 * Base leanback card that makes itself focusable, also in touch mode, and then has the subclass
 * build its views.
 */
package app.presenter

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes
import androidx.leanback.widget.BaseCardView

import com.branera.core.model.BaseContentEntity

abstract class LayoutView<T : BaseContentEntity> @JvmOverloads constructor(context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0):BaseCardView(context, attrs, defStyleAttr) {

    /**
     * setupViews runs from this constructor, before subclass properties are initialized.
     */
    init {
        initView(attrs, defStyleAttr)
    }

    fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        // The focusable int setter needs API 26.
        if(Build.VERSION.SDK_INT>=26){
            focusable = View.FOCUSABLE
        }

        isFocusableInTouchMode = true
        setupViews()
    }

    @get:LayoutRes
    abstract val layoutResId: Int

    abstract fun setupViews()
}
