/*
 * Groups downloaded saved items by the course Content they belong to and shows per-course item
 * counts in a view. A map keyed by content id holds each course's Content and its list of saved
 * items. A reload rebuilds that map from the saved-item table on the IO scope, then counts are
 * built, sorted and pushed to the view on the main scope. Download events add single items to the
 * map as they arrive, and removal deletes a course's items and files through the saved-item
 * manager.
 */
package app.saved.courses

import app.cache.saveditem.SyllabusItemSavedItemManager
import java.util.AbstractMap.SimpleEntry as CorrectSubmittedPair
import app.data.notecard.ContentTable
import app.data.notecard.NoteCardDeckTable
import app.data.notecard.LannoZaTable
import app.data.notecard.SyllabusItemTable
import app.events.saved.SavedItemFailedEvent
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.storage.tables.SavedItemTable
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import com.branera.branera.model.Content
import com.branera.branera.model.param.LAParameterType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.ConcurrentHashMap

class SavedCoursesPresenter(
        view: SavedCoursesView?,
        val savedItemDao: SavedItemTable,
        val syllabusItemDao: SyllabusItemTable,
        val noteCardDeckDao: NoteCardDeckTable,
        val lannoZaDao: LannoZaTable,
        val contentDao: ContentTable,
        val syllabusItemSavedItemManager: SyllabusItemSavedItemManager,
        val parameterManager: AppSettings,
        coroutineContextProvider: CoroutineContextProvider,
        syncServiceProvider: SyncServiceProvider) : BaseSyncPresenter<SavedCoursesPresenter.SavedCoursesView>(syncServiceProvider, view, coroutineContextProvider) {

    /**
     * The hint appears only when at least one course is indexed and the stored flag is still
     * false; setLongPressHintShown sets that flag.
     */
    private fun maybeShowLongPressHint() {
        if (courseMap.size > 0 && !parameterManager.getBooleanParameter(LAParameterType.LongPressToDeleteShown).value) {
            view?.showLongPressHint()
        }
    }

    /**
     * Items are dropped without notice when their course lookup returned null or the content has
     * no id.
     */
    private fun addToCourseMap(content: Content?, item: SavedItem) {
        if (content == null) {
            return
        }

        content.id?.let {
            // The lock makes the check-then-insert atomic, so two threads indexing items of the
            // same course cannot both create a fresh entry and lose one item.
            synchronized(courseMap) {
                val courseCountPair = courseMap[it]

                if (courseCountPair?.value != null) {
                    courseCountPair.value?.add(item)
                } else {
                    courseMap[it] = CorrectSubmittedPair(content, mutableListOf(item))
                }
            }
        }
    }

    /**
     * Runs on a background thread so the DAO lookups in indexing stay off the main thread; events
     * with error set are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEventMainThread(event: SavedItemFailedEvent) {
        if (!event.error) {
            indexDownloadedItem(event.savedItem)
        }
    }

    internal fun onContentRemoved(content: Content?) {
       content?.let {
           view?.onCourseRemoved(it)
       }
    }

    /**
     * The map entry is removed before any deletion, so a later count load no longer lists the
     * course; an unknown or null id does nothing.
     */
    internal fun removeSavedItemsForCourse(content: Content?) {
        content?.id?.let {
            courseMap.remove(it)?.value?.forEach {
                syllabusItemSavedItemManager.deleteSavedItemAndFiles(it)
            }
        }
    }

    /**
     * The Int counts in the entries are ignored; only each Content key is used.
     */
    internal fun removeSavedItemsForCourses(courses: List<Map.Entry<Content, Int>>) {
        courses.forEach { removeSavedItemsForCourse(it.key) }
    }

    private fun reloadCourseMap() {
        // Clearing and rebuilding under the same lock as addToCourseMap keeps incremental adds
        // from landing in a half-rebuilt map.
        synchronized(courseMap) {
            courseMap.clear()

            savedItemDao.getAll()
                    .asSequence()
                    .filter { it.isDownloaded }
                    .forEach { indexSavedItem(it) }
        }
    }

    /**
     * Takes a snapshot of the map and sorts courses by item count, highest first; counts 2, 5, 3
     * come out as 5, 3, 2.
     */
    private fun loadCourseCountsFlow(): Deferred<List<MutableMap.MutableEntry<Content, Int>>> = coroutineContextProvider.ioScope.async {
        val result = ArrayList<MutableMap.MutableEntry<Content, Int>>()
        courseMap.values.forEach {
            result.add(CorrectSubmittedPair(it.key, it.value.size))
        }

        result.sortWith(Comparator { a, b ->
            b.value.compareTo(a.value)
        })

        result
    }

    /**
     * Finds the parent course by item type: video and quiz through the syllabus item, notecard
     * through the deck's associatedId, LANNOZA through its courseId; other types are not indexed.
     */
    fun indexSavedItem(item: SavedItem) {
        when (item.savedItemType) {
            SavedItemType.VIDEO, SavedItemType.QUIZ -> {
                val syllabusItem = syllabusItemDao.findById(item.savedItemId)
                addToCourseMap(contentDao.getContentById(syllabusItem?.courseId), item)
            }

            SavedItemType.NOTECARD -> {
                val deck = noteCardDeckDao.findById(item.savedItemId ?: "")
                addToCourseMap(contentDao.getContentById(deck?.associatedId), item)
            }

            SavedItemType.LANNOZA -> {
                val lannoZa = lannoZaDao.findById(item.savedItemId?.toInt() ?: -1)
                addToCourseMap(contentDao.getContentById(lannoZa?.courseId), item)
            }

            else -> {}
        }
    }

    /**
     * Load data into courseMap if a new item has been downloaded
     */
    fun indexDownloadedItem(item: SavedItem) {
        // Items not yet downloaded are skipped; the view refresh awaits the count computation from
        // the main scope.
        if (item.isDownloaded) {
            indexSavedItem(item)

            coroutineContextProvider.mainScope.launch {
                updateCourseView(loadCourseCountsFlow().await())
            }
        }
    }

    fun reloadAndRefresh() {
        coroutineContextProvider.mainScope.launch {
            // The rebuild must finish before counts are read, or the view would show a partly
            // filled map.
            reloadCourseMapAsync().await()
            updateCourseView(loadCourseCountsFlow().await())
            maybeShowLongPressHint()
        }
    }

    fun reloadCourseMapAsync(): Deferred<Unit> = coroutineContextProvider.ioScope.async { reloadCourseMap() }

    internal fun setLongPressHintShown() {
        parameterManager.saveBooleanParameter(LAParameterType.LongPressToDeleteShown, true)
    }

    /**
     * An empty list switches the view to its no-courses state.
     */
    private fun updateCourseView(savedItemList: List<MutableMap.MutableEntry<Content, Int>>) {
        if (savedItemList.isEmpty()) {
            view?.showNoCourses()
        } else {
            view?.showCourses(savedItemList)
        }
    }

    interface SavedCoursesView {
        fun showCourses(courses: List<Map.Entry<Content, Int>>)
        fun showNoCourses()
        fun showLongPressHint()
        fun onCourseRemoved(content: Content)
    }

    companion object {
        /**
         * Kept in the companion, so every presenter instance reads and writes the same map.
         */
        private val courseMap = ConcurrentHashMap<String, CorrectSubmittedPair<Content, MutableList<SavedItem>>>()
    }
}
