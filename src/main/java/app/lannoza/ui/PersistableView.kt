package app.lannoza.ui

import android.content.Context
import android.util.AttributeSet
import com.github.barteksc.pdfviewer.PDFView

class PersistableView(context: Context, attrs: AttributeSet?) : PDFView(context, attrs) {

    /**
     * Starts false, so the inherited call runs until a caller sets this.
     */
    var needsToPersist: Boolean = false

    // The base behaviour is skipped while the view has to keep its state.
    override fun recycle() {
        if (!needsToPersist) {
            super.recycle()
        }
    }
}
