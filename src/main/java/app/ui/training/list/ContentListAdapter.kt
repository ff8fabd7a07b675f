package app.ui.training.list

import android.view.LayoutInflater
import android.view.ViewGroup
import adapter.list.SearchAdapter
import app.content.query.ContentSort
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import com.google.firebase.perf.FirebasePerformance
import com.branera.core.model.UserSubscriptionState
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.ca.exam.ContentDifficulty
import content.detail.ContentDetailShower
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ContentListAdapter constructor(coroutineContextProvider: CoroutineContextProvider,
                                     loadingListener: SearchAdapter.LoadingListener?,
                                     val parameterManager: AppSettings,
                                     val previewMode: Boolean) :
        SearchAdapter<Content, LantaDexViewHolder, String, String>(coroutineContextProvider, loadingListener) {

    internal var callFinishedLoading = false

    /** The items the list shows now, in their current order. */
    private val rawItemList: List<Content>
        get() = entityList.toList()

    private fun getItem(position: Int) = getItemAt(position)
    private var dialogPresenter: ContentDetailShower? = null
    /**
     * Holds the last chosen sort other than RELEVANCE; it starts as DATE_NEW_TO_OLD.
     */
    internal var previousSortType = ContentSort.DATE_NEW_TO_OLD
    internal var currentSubscription: UserSubscriptionState = parameterManager.userSubscriptionState

    /**
     * Setting the same value again does nothing. A new value re-sorts rawItemList on the main
     * scope and marks loading as finished.
     */
    var entityListSortType = ContentSort.DATE_NEW_TO_OLD
        set(value) {
            // Check for if the type has changed so we know whether to update the view.
            if (value != field) {

                // Update the type.
                field = value

                // Keep track of the last type other than relevance.
                if (field != ContentSort.RELEVANCE) {
                    previousSortType = field
                }

                // We should call finished loading now.
                callFinishedLoading = true

                coroutineContextProvider.mainScope().launch {
                    refreshListDirect(rawItemList, true)
                }

            }
        }

    /**
     * Only these fields are compared, so a change to any other field of Content is not treated as
     * a change.
     */
    override fun areEntitiesEquivalent(oldEntity: Content, newEntity: Content) = (oldEntity.id == newEntity.id
            && oldEntity.title == newEntity.title
            && oldEntity.duration == newEntity.duration
            && oldEntity.description == newEntity.description
            && oldEntity.author == newEntity.author
            && oldEntity.imageUrlPath == newEntity.imageUrlPath
            && oldEntity.cost == newEntity.cost)

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): LantaDexViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.viewholder_world_detail, parent, false)

        // The holder keeps the presenter set at creation, so a later setDialogPresenter call does
        // not reach existing holders.
        return LantaDexViewHolder(view, dialogPresenter)
    }

    override fun filterEntities(constraint: String): List<Content> {
        return filterContent(fullContentList, constraint)
    }

    fun updateSearchQuery(query: String?): Job? {
        // Just flip it to null if we don't have anything to search for.
        var searchFor = query

        // Blank and null queries count as the same search. The flag is set only when the query
        // really changes.
        if (searchFor != null && searchFor.isBlank()) {
            searchFor = null
        }

        if (searchValue != searchFor) {
            callFinishedLoading = true
        }

        return search(searchFor)
    }

    fun filterContent(list: List<Content>, s: String): List<Content> {
        val metric = FirebasePerformance.startTrace("TrainingListFilter")

        // If we have nothing to do, let's not use up any resources here.
        if (s.isBlank()) {
            metric.stop()
            return list
        }

        // Case is ignored by contains(..., true) below, so the query is only trimmed here.
        val queryStringLowercase = s.trim()
        val queryItemsLowerCase = s.split(" ").map { it.trim() }

        // Get the final list of queries to match against.
        val finalList = mutableListOf<String>()
        // The whole query comes first and sets the sort comparator. For "linux kernel" the list is
        // ["linux kernel", "linux", "kernel"], and an item matches if any entry is found.
        finalList.add(queryStringLowercase)
        finalList.addAll(queryItemsLowerCase.filterNot { it.isBlank() })

        val filtered = list.filter { item ->
            // Check for nulls.
            val title = item.title?.replace(" ", "") ?: ""
            val description = item.description?.replace(" ", "") ?: ""

            finalList.any { queryItem ->
                title.contains(queryItem, true) || description.contains(queryItem, true)
            }
        }

        // Filtered results are re-sorted only while a finish is pending. Otherwise they keep the
        // input order, which refreshList has already sorted.
        val ret = if (callFinishedLoading) {
            filtered.sortedWith(entityListSortType.comparatorFor(finalList.firstOrNull()))
        } else {
            filtered
        }

        metric.stop()

        return ret
    }

    override fun getEntityTitle(content: Content?): CharSequence =
            entityListSortType.sortKey(content)

    override fun getIdFrom(content: Content?): String? = content?.id

    fun setDialogPresenter(presenter: ContentDetailShower?) {
        // A null presenter is ignored, so the current one is kept.
        if (presenter != null && presenter != dialogPresenter) {
            dialogPresenter = presenter
        }
    }

    /**
     * The order matters: refresh the subscription state, sort a copy, hand it to super, then
     * re-apply the current search to the new list.
     */
    override fun refreshList(list: List<Content>, notifyChanged: Boolean) {
        // We want to make sure that the list and the values are sorted well before we do anything.
        val freshList = list.toList()

        // Update the subscription state.
        this.currentSubscription = parameterManager.userSubscriptionState

        val sortedInitially = freshList.sortedWith(entityListSortType.comparatorFor(searchValue))

        // Refresh the list as usual.
        super.refreshList(sortedInitially, notifyChanged)

        // Filter it last.
        updateSearchQuery(searchValue)
    }

    override fun getItemViewType(position: Int): Int {
        // If we have a sort type for difficulty, base the viewtype off of the item's difficulty.
        return if (entityListSortType == ContentSort.DIFFICULTY_EASIEST_TO_HARDEST) {
            val item = getItem(position)

            // The item's sort key under the difficulty sort is looked up as a difficulty. The view
            // type is a drawable id, or -1 when the sort is not by difficulty or nothing matches.
            when (ContentDifficulty.getFromValue(getEntityTitle(item).toString())) {
                ContentDifficulty.BEGINNER -> R.drawable.ic_difficulty_beginner
                ContentDifficulty.INTERMEDIATE -> R.drawable.ic_difficulty_intermediate
                ContentDifficulty.ADVANCED -> R.drawable.ic_difficulty_advanced
                else -> -1
            }
        } else {
            -1
        }
    }

    override fun hasSections(): Boolean {
        return entityListSortType.sortedListSupportsHeaders
    }

    override fun notifyLoadingFinished() {
        // The listener fires once for each time the flag is set, and clearing the flag stops
        // repeat calls.
        if (callFinishedLoading) {
            loadingListener?.onLoadingFinished()

            callFinishedLoading = false
        }
    }

    override fun refreshListDirect(list: List<Content>, notifyChanged: Boolean) {
        // Update the subscription state.
        this.currentSubscription = parameterManager.userSubscriptionState

        // Refresh the list as usual.
        super.refreshListDirect(list.toList().sortedWith(entityListSortType.comparatorFor(searchValue)), notifyChanged)

        // We also want to make sure to finish our presentation here.
        notifyLoadingFinished()
    }

    override fun onBindViewHolder(holder: LantaDexViewHolder, position: Int, item: Content?) {
        holder.bind(item, highlightColor, 0,
                searchValue ?: "",
                currentSubscription.canAccessPaidContent || previewMode)
    }

}
