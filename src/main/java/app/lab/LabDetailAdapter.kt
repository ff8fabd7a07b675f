/*
 * Lays out a lab's detail screen as a list of card rows, one per LabViewType in viewList. setLab
 * rebuilds viewList and sends RecyclerView notifications by comparing the new lab with the one
 * shown before, and only then stores it; every row binds the same whole Lab. No rows show until a
 * non-null lab has been set. Holders that are Recyclable are recycled when their view leaves the
 * list.
 */
package app.lab

import adapter.list.EntityAdapter
import adapter.list.InnerViewHolder
import app.mobile.common.ui.viewholder.updateWithEntity
import android.view.ViewGroup
import app.lab.view.LabDescriptionView
import app.lab.view.LabObjectiveListView
import app.lab.view.OnlineOnlyLabView
import app.lab.videos.LabMultiVideoView
import app.playback.host.Recyclable
import app.util.AppUtils
import com.branera.branera.model.ca.Lab

class LabDetailAdapter : EntityAdapter<Lab, InnerViewHolder<Lab, *>, String>() {

    private var lab: Lab? = null
    val viewList = mutableListOf<LabViewType>()

    /**
     * Matches viewType against the enum codes; any code other than the first three, OBJECTIVES
     * included, gets the objective list view.
     */
    override fun constructViewHolder(parent: ViewGroup, viewType: Int): InnerViewHolder<Lab, *> {
        return if (viewType == LabViewType.WEBSITE_ONLY.type) {
            AppUtils.getViewHolderWrappedInCardView(
                    parent,
                    OnlineOnlyLabView(parent.context),
                    false)
        } else if (viewType == LabViewType.DESCRIPTION.type) {
            AppUtils.getViewHolderWrappedInCardView(
                    parent,
                    LabDescriptionView(parent.context),
                    true)
        } else if (viewType == LabViewType.LAB_VIDEO.type) {
            val labMultiVideoView = LabMultiVideoView(parent.context)
            AppUtils.getViewHolderWrappedInCardView(
                    parent,
                    labMultiVideoView,
                    true)
        } else {
            AppUtils.getViewHolderWrappedInCardView(
                    parent,
                    LabObjectiveListView(parent.context),
                    true)
        }
    }

    override fun getIdFrom(lab: Lab?): String? = lab?.uid

    override fun onBindViewHolder(holder: InnerViewHolder<Lab, *>, position: Int) {
        // Position is not used: each holder gets the same stored lab, with zeros for the two extra
        // arguments.
        holder.updateWithEntity(lab, 0, 0)
    }

    override fun onViewRecycled(holder: InnerViewHolder<Lab, *>) {
        super.onViewRecycled(holder)

        if (holder is Recyclable) {
            holder.recycle(true)
        }
    }

    override fun getItemCount(): Int = if (lab != null) viewList.size else 0

    override fun getItemViewType(position: Int): Int = viewList[position].type

    override fun areEntitiesEquivalent(oldEntity: Lab, newEntity: Lab): Boolean {
        return true
    }

    fun setLab(lab: Lab?) {
        // A null lab, or one equal to the current lab, leaves the rows untouched.
        if (lab != null && lab != this.lab) {
            val isInitialLab = this.lab == null
            val hadVideoRow = viewList.contains(LabViewType.LAB_VIDEO)

            viewList.clear()
            viewList.add(LabViewType.WEBSITE_ONLY)
            viewList.add(LabViewType.DESCRIPTION)

            // Row 1 is the description; it is refreshed only when the text differs from the lab
            // shown before.
            if (!isInitialLab && this.lab?.description != lab.description) {
                notifyItemChanged(1)
            }

            if (lab.videos.isNotEmpty()) {
                val videosIds = lab.videos.mapNotNull { it.id }
                // ids of videos the previously shown lab did not have
                val newVideosIds = videosIds.filter { videoId ->
                    this.lab?.videos?.any { it.id == videoId } != true
                }
                val differentVideos = newVideosIds.isNotEmpty()
                viewList.add(LabViewType.LAB_VIDEO)
                // The video row sits at index 2. For example, going from an old lab without videos
                // to a new one with videos gives an insert at 2, while a new lab with the same
                // video ids gives no notification.
                if (!isInitialLab && !hadVideoRow) {
                    notifyItemInserted(2)
                } else if (!isInitialLab && differentVideos) {
                    notifyItemChanged(2)
                }
            } else if (!isInitialLab && hadVideoRow) {
                notifyItemRemoved(2)
            }
            viewList.add(LabViewType.OBJECTIVES)
            if (!isInitialLab) {
                // Objectives is the last row, at index 3 with videos or 2 without, and it is
                // always refreshed when one lab replaces another.
                notifyItemChanged(viewList.size - 1)
            }

            // Stored only after the comparisons above, because they read the previous lab.
            this.lab = lab
            if (isInitialLab) {
                // The first lab inserts all rows at once; later calls insert or remove the video
                // row and send change notifications.
                notifyItemRangeInserted(0, viewList.size)
            }
        }
    }

    enum class LabViewType(val type: Int) {
        WEBSITE_ONLY(0),
        DESCRIPTION(1),
        OBJECTIVES(3),
        LAB_VIDEO(4)
    }
}
