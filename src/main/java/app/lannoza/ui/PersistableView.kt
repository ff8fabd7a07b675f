package app.lannoza.ui

import android.content.Context
import android.util.AttributeSet
import h.b.a.a.e_2

class PersistableView(context: Context, attrs: AttributeSet?) : e_2(context, attrs) {

    /**
     * Starts false, so the inherited call runs until a caller sets this.
     */
    var needsToPersist: Boolean = false

    // The base behaviour is skipped while the view has to keep its state.
    override fun T() {
        if (!needsToPersist) {
            super.T()
        }
    }
}
