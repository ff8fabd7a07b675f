/*
 * Wraps an inner view that receives each bound entity and supplies the holder's Recyclable.
 */
package adapter.list

import android.view.View
import app.core.widget.ValueCallback
import app.playback.host.Recyclable
import app.playback.host.RecyclableHost

class InnerViewHolder<E, T: ValueCallback<in E>>(itemView: View, val innerView: T?, requiresFullSpan: Boolean = false): EntityViewHolder<E>(itemView, requiresFullSpan) {

    override fun getRecyclable(): Recyclable? {
        // Prefers the inner view itself, then its host's Recyclable. Returns null when neither
        // applies or innerView is null.
        return innerView as? Recyclable ?: (innerView as? RecyclableHost)?.getRecyclable()
    }

    override fun updateView(entity: E?) {
        innerView?.accept(entity)
    }

}
