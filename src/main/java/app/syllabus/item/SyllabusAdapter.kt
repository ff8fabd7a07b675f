/*
 * Shows syllabus items as downloadable rows, optionally grouped into sections, together with a
 * course rating card. Each new row holder gets its own controller, which is kept in a list until
 * releaseControllers is called. updateSyllabus sets the colors and replaces the section header
 * titles, then hands the new list to refreshListBlocking. Changing downloadEnabled rebinds every
 * row. The two download properties start a bulk download through the saved item manager each time
 * they are read.
 */
package app.syllabus.item

import android.view.LayoutInflater
import android.view.ViewGroup
import app.storage.scope.CoroutineContextProvider
import app.rating.RatingType
import h.d.a.n0.rating.view.RatingsViewAdapter
import h.d.a.n0.rating.view.RatingsViewHolder
import app.download.SavedItemDataManager.DownloadResult
import app.sync.handler2.SyncServiceProvider
import app.network.NetworkObserver
import adapter.list.EntityViewHolder
import app.cache.saveditem.SyllabusItemSavedItemManager
import com.branera.core.StaticCore
import com.branera.branera.R
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType

/**
 * syllabus adapter
 */
class SyllabusAdapter(val savedItemManager: SyllabusItemSavedItemManager,
                      private val networkChecker: NetworkObserver,
                      downloadEnabled: Boolean,
                      private val serviceProvider: SyncServiceProvider,
                      private val coroutineContextProvider: CoroutineContextProvider,
                      private val locked: Boolean,
                      hasSections: Boolean = true) : RatingsViewAdapter<SyllabusItem, String>(hasSections) {
    /**
     * Ties the rating card to the course rating type, the same type whose name RateThisViewHolder
     * passes to its base.
     */
    override fun getRatingItem(): RatingType = RatingType.COURSE
    /**
     * Each controller made in createController is added here and never removed; releaseControllers
     * releases them but leaves them in the list.
     */
    private val controllerList: MutableList<SyllabusItemController> = ArrayList()
    /**
     * Maps a syllabus id to its section title, read by getEntityTitle and replaced as a whole by
     * updateSyllabus.
     */
    private val headerMap: HashMap<String, String> = HashMap()

    /** The syllabus items, in list order. */
    private val entities: List<SyllabusItem>
        get() = entityList

    /**
     * Copies the constructor flag onto the base adapter's property, even though the same flag also
     * goes to the base constructor.
     */
    init {
        this.hasSections = hasSections
    }

    /** Rebinds every row on screen. */
    private fun refreshAll() = notifyDataSetChanged()
    /**
     * Each assignment rebinds all rows, so holders pick up the new value through
     * bindNormalViewHolder.
     */
    var downloadEnabled: Boolean = downloadEnabled
        set(value) {
            field = value
            refreshAll()
        }

    override fun createNormalViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SyllabusItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.content_downloadable_line_item, parent, false)
        // The holder gets a fresh controller, already registered in controllerList, plus the
        // adapter-wide locked flag.
        return SyllabusItemHolder(
            view,
            createController(),
            "",
            locked
        )
    }

    override fun createRatingViewHolder(
        parent: ViewGroup
    ): RatingsViewHolder<SyllabusItem> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.content_rate_this_cardview, parent, false)

        return RateThisViewHolder(
            view
        )
    }

    override fun bindNormalViewHolder(
        holder: EntityViewHolder<SyllabusItem>,
        position: Int
    ) {
        // Rows whose item is missing or has a null id are not bound here, so they keep whatever
        // the holder showed before.
        if (holder is SyllabusItemHolder) {
            val item = getItemAt(position)
            if (null != item && item.id != null) {
                holder.bind(item,
                    StaticCore.getPrimaryBlue(holder.itemView.context),
                    StaticCore.getWhite(),
                    "",
                    downloadEnabled)
            }

        }
    }

    /**
     * Releases every controller created so far; since the list is not cleared, a second call
     * releases the same controllers again.
     */
    fun releaseControllers() {
        for (controller in controllerList) {
            controller.release()
        }
    }

    /**
     * Each read starts a download of all video items and returns the first value of the result;
     * with no videos, an empty list is passed.
     */
    val firstVideoItem: DownloadResult
        get() = savedItemManager.beginDownloadAll(
            entities.filter { item -> item.type == SyllabusItemType.VIDEO }).first

    /**
     * Like firstVideoItem but passes only unfinished videos; for example, three videos with one
     * completed pass two.
     */
    val firstIncompleteVideo: DownloadResult
        get() = savedItemManager.beginDownloadAll(
            entities.filter { item -> !item.completed && item.type == SyllabusItemType.VIDEO }).first

    /**
     * Items with a syllabus id take their title from headerMap, or an empty title when no header
     * is mapped; items with no syllabus id fall back to the base title.
     */
    override fun getEntityTitle(item: SyllabusItem?): CharSequence {
        val syllabusId = item?.syllabusId
        return if (syllabusId != null) {
            headerMap[syllabusId] ?: ""
        } else {
            super.getEntityTitle(item)
        }
    }

    override fun getIdFrom(item: SyllabusItem?): String? {
        return if (item != null) {
            item.id
        } else {
            null
        }
    }

    /**
     * Compares the displayed fields one by one; id is not part of the comparison.
     */
    override fun areEntitiesEquivalent(oldEntity: SyllabusItem,
                                       newEntity: SyllabusItem): Boolean {
        return oldEntity.completed == newEntity.completed && oldEntity.courseId == newEntity.courseId && oldEntity.duration == newEntity.duration && oldEntity.order == newEntity.order && oldEntity.videoProgress == newEntity.videoProgress &&
                oldEntity.syllabusId == newEntity.syllabusId && oldEntity.title == newEntity.title && oldEntity.type == newEntity.type
    }

    /**
     * Every controller shares the adapter's service provider, saved item manager, coroutine
     * contexts and network observer.
     */
    private fun createController(): SyllabusItemController {
        val controller = SyllabusItemController(serviceProvider,
            savedItemManager,
            coroutineContextProvider,
            networkChecker)
        controllerList.add(controller)
        return controller
    }

    /**
     * Marks the first item with a matching id as completed in place and rebinds only that row; a
     * null id matches an item whose id is null, and if nothing matches, nothing changes.
     */
    fun markCompleted(id: String?) {
        for (i in entities.indices) {
            if (entities[i].id == id) {
                entities[i].completed = true
                notifyItemChanged(i)
                break
            }
        }
    }

    fun updateSyllabus(syllabusList: List<SyllabusItem>,
                       headerMap: Map<String, String>,
                       primaryColor: Int,
                       primaryTextColor: Int) {
        // Colors and header titles are replaced before the list refresh, so anything read during
        // the refresh sees the new values.
        this
            .setPrimaryColor(primaryColor)
        this.primaryTextColor = primaryTextColor
        this.headerMap.clear()
        this.headerMap.putAll(headerMap)

        refreshListBlocking(syllabusList)
    }

}

/**
 * Private extension that sets the base adapter's primaryColor.
 */
private fun SyllabusAdapter.setPrimaryColor(color: Int) {
    primaryColor = color
}
