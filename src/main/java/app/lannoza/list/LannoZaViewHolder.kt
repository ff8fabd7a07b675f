/*
 * Shows a LannoZa row with its title, its body as the subtitle, and a PDF icon that becomes a lock
 * icon when locked is set. The online and downloadable flags are fixed at true. Delete is offered
 * only outside download mode and once the controller reports the item downloaded.
 */
package app.lannoza.list

import android.text.TextUtils
import android.view.View
import app.syllabus.download.DownloadableLineItemHolder
import com.branera.branera.R
import com.branera.branera.model.LannoZa

class LannoZaViewHolder(itemView : View, controller : LannoZaController, private val locked : Boolean) : DownloadableLineItemHolder<LannoZa, LannoZaController>(itemView, controller) {

    private val canEntityBeInteractedWith = true
    private val canEntityBeDownloaded = true



    private fun setGuideIcon(guideIcon : Int) {
        if(locked){
            frontImageView?.setImageResource(R.drawable.baseline_lock_black)
        } else {
            frontImageView?.setImageResource(guideIcon)
        }
    }

    override fun bindContent(entity: LannoZa?) {
        titleView?.text = entity?.title.orEmpty()
        setGuideIcon(R.drawable.baseline_file_pdf_black)
        // A null or empty body clears the subtitle, so a recycled row does not keep the previous
        // item's text.
        if (!TextUtils.isEmpty(entity?.body)) {
            subtitleView?.text = entity?.body.orEmpty()
        } else {
            subtitleView?.text = ""
        }
    }

    override val isOnline: Boolean get() {
        return canEntityBeInteractedWith
    }

    override fun canDelete(): Boolean {
        // Deletion is hidden while download mode is on, even for items already downloaded.
        return !isDownloadEnabled && controller.isDownloaded()
    }

    override val isDownloadable: Boolean get() {
        return canEntityBeDownloaded
    }
}
