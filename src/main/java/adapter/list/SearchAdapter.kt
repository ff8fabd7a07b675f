/*
 * Adds filtering on top of an entity adapter: refreshList keeps an unfiltered copy in
 * fullContentList, and search filters it off the main thread. launchSearch records the constraint,
 * runs filterEntities on the IO scope or falls back to the full list when the constraint is null,
 * and computes highlight entries for the result. Then, on the main scope, it replaces entityList
 * and entityOffsets and notifies listeners.
 */
package adapter.list

import android.graphics.Color
import app.core.widget.SectionAdapterHost
import app.storage.scope.CoroutineContextProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class SearchAdapter<E: Any, H : EntityViewHolder<E>, K: Any, S: Comparable<S>>(val coroutineContextProvider: CoroutineContextProvider, val loadingListener: LoadingListener?) :
    EntityAdapter2<E, H, K>(), SectionAdapterHost {
    val fullContentList = mutableListOf<E>()
    /**
     * Set by launchSearch before filtering starts, so it reflects the latest request even while an
     * earlier search is still running.
     */
    var searchValue: S? = null
        private set
    var highlightColor = Color.parseColor("#17B298")

    interface LoadingListener {
        fun onLoadingFinished()
    }

    override fun refreshList(list: List<E>, highlightNew: Boolean) {
        synchronized(fullContentList) {
            fullContentList.clear()
            fullContentList.addAll(list)
            super.refreshList(list, highlightNew)
        }
    }

    fun computeHighlights(list: List<E>): Deferred<List<Map.Entry<Int, Boolean>>> =
        coroutineContextProvider.ioScope().async {
            buildEntityOffsets(list)
        }

    abstract fun filterEntities(value: S): List<E>

    open fun search(value: S?): Job? = launchSearch(value)

    // Filters in the background, then swaps the shown entries and their offsets
    fun launchSearch(constraint: S?) = constraint.also { searchValue = it }.let {
        coroutineContextProvider.mainScope().launch {
            loadMatches(it).await().let { filtered ->
                computeHighlights(filtered).await().let { highlights ->
                    entityList.clear()
                    entityList.addAll(filtered)
                    entityOffsets.clear()
                    entityOffsets.addAll(highlights)
                    notifyDataSetChanged()
                    notifyLoadingFinished()
                }
            }
        }
    }

    fun loadMatches(constraint: S?) =
        coroutineContextProvider.ioScope().async {
            // A null constraint yields fullContentList itself rather than a filtered list.
            constraint?.run(this@SearchAdapter::filterEntities)?: fullContentList
        }

    open fun notifyLoadingFinished() {
        loadingListener?.onLoadingFinished()
    }

    /**
     * Skips the copy into fullContentList, so a later null search shows the content from the last
     * refreshList call instead.
     */
    open fun refreshListDirect(list: List<E>, highlightNew: Boolean) {
        super.refreshList(list, highlightNew)
    }
}
