/*
 * Decides whether the training list view shows content or an empty state, and starts the category
 * and content sync on first load. Content and category counts are read on the IO scope, and the
 * view is updated on the main scope. An EmptyEvent received on the main thread triggers a refresh
 * that only re-checks what is stored and never starts a new load.
 */
package app.ui.training.list

import h.d.b.e0.a.content.AllContentCommand
import app.content.query.ContentFilter
import app.content.query.ContentRepository
import app.event.EmptyEvent
import app.storage.scope.CoroutineContextProvider
import app.storage.tables.CategoryTable
import h.d.a.v0.c.category.GetAllCategoriesCommand
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.Category
import com.branera.branera.model.Content
import com.branera.branera.model.CourseAuthor
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContentListPresenter(view: ContentListPresenter.ContentListView,
                           syncServiceProvider: SyncServiceProvider,
                           coroutineContextProvider: CoroutineContextProvider,
                           private val getAllContentCommand: AllContentCommand,
                           private val getAllCategoriesCommand: GetAllCategoriesCommand,
                           private val contentManager: ContentRepository,
                           private val categoryDao: CategoryTable,
                           private val previewMode: Boolean) : BaseSyncPresenter<ContentListPresenter.ContentListView>(syncServiceProvider, view, coroutineContextProvider, false) {

    interface ContentListView {
        fun showEmptyState()
        fun showContent()
    }

    fun getCategories(): List<Category> {
        return categoryDao.all
    }

    fun queryContent(queryBuilder: ContentFilter.QueryBuilder): Deferred<List<Content>> {
        return contentManager.queryContentAsync(queryBuilder)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmptyEvent) {
        // Both flags are false, so this never dispatches a load. It shows content when categories
        // and content are stored, and the empty state otherwise.
        refreshContent(false, false)
    }

    fun getCourseAuthors(): Deferred<List<CourseAuthor>> = coroutineContextProvider.ioScope().async {
        contentManager.getCourseAuthors()
    }

    /**
     * This is true only when both counts are positive. For example, 5 content items and 0
     * categories still gives false.
     */
    private fun observeHasContent(): Deferred<Boolean> = coroutineContextProvider.ioScope().async {
        contentManager.countContent() > 0 && categoryDao.count() > 0
    }

    /**
     * On first load, the sync is always dispatched and the empty state is never shown, even with
     * nothing stored. A swipe refresh never calls showContent, so only the empty state can change
     * then.
     */
    fun refreshContent(firstLoad: Boolean, swipeRefresh: Boolean) {
        coroutineContextProvider.mainScope().launch {
            val hasContent = observeHasContent().await()

            if (hasContent && !swipeRefresh) {
                view?.showContent()
            }

            if (firstLoad) {
                dispatchLoad()
            } else if (!hasContent) {
                view?.showEmptyState()
            }
        }
    }

    /**
     * Both branches pass the same commands, categories before content. The previewMode flag only
     * chooses between startSync and startSyncAlternate.
     */
    private fun dispatchLoad() {
        if (previewMode) {
            startSync(EmptyEvent(), listOf(getAllCategoriesCommand, getAllContentCommand))
        } else {
            startSyncAlternate(EmptyEvent(), listOf(getAllCategoriesCommand, getAllContentCommand))
        }
    }

}

private val CategoryTable.all: List<Category>
    get() = getAll()

/**
 * This loads every category row just to take the size of the list.
 */
private fun CategoryTable.count(): Int = getAll().size
