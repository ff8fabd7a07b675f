/*
 * Loads the dashboard's course lists, hands them to a DashboardView and keeps them fresh through
 * sync events. reloadContent reads all content on the IO scope and queries the newest courses.
 * onRefreshResult then shows the fixed and category rows and, on a first load, starts a sync.
 * EventBus handlers reload on sync results without syncing again. A stored boolean setting decides
 * whether the one-time sync of categories and catalogue is still due; otherwise only in-progress
 * courses and optional course activity are synced.
 */
package dashboard2.tv

import app.storage.scope.CoroutineContextProvider
import app.playback.settings.AppSettings
import h.d.a.v0.c.category.GetAllCategoriesCommand
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.content.query.ContentFilter
import app.content.query.ContentRepository
import h.d.b.e0.a.content.AllContentCommand
import h.d.b.e0.a.syllabus.CoursesInProgressCommand
import com.branera.branera.model.Content
import com.branera.branera.model.param.LAParameterType
import app.events.SyncAllCommand
import app.events.SyncEvent
import app.activity.command.GetCourseActivityCommand
import app.course.nextup.failed
import app.course.nextup.succeeded
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every call to the view goes through view?, so results that arrive with no view are dropped.
 */
class Dashboard2TvPresenter(view: DashboardView?, provider: SyncServiceProvider,
                            coroutineContextProvider: CoroutineContextProvider,
                            private val getAllContentCommand: AllContentCommand,
                            private val getAllCategoriesCommand: GetAllCategoriesCommand,
                            private val getCoursesInProgressCommand: CoursesInProgressCommand,
                            private val queryBuilder: ContentFilter,
                            private val contentManager: ContentRepository,
                            private val parameterManager: AppSettings,
                            private val getCourseActivityCommand: GetCourseActivityCommand? = null)
    : BasePresenter<Dashboard2TvPresenter.DashboardView>(provider, view,
        coroutineContextProvider) {


    /**
     * showCategoryRows has an empty default, so an implementation may leave category rows out.
     */
    interface DashboardView {
        fun hideProgress()
        fun showDashboard(progress: List<Content>, allContentList: List<Content>)
        fun showError(errorMessage: String)

        /** One row per category of the catalogue, after the fixed rows. */
        fun showCategoryRows(rows: List<Pair<String, List<Content>>>) {}
    }

    /**
     * Free courses first for a user without paid access; anyone else gets the order
     * FreeFirstComparator gives (the order the in-progress row keeps for everyone).
     */
    private val categoryOrder: Comparator<Content?>
        get() = if (parameterManager.getUserSubscriptionState().canAccessPaidContent) FreeFirstComparator else FreeFirstComparator.reversed()

    /** Category names in the order of their first course, each with its courses. */
    private fun groupByCategory(all: List<Content>): List<Pair<String, List<Content>>> =
            all.flatMap { it.categories }.distinct().map { name -> name to all.filter { name in it.categories }.sortedWith(categoryOrder) }

    // Only the first ten of the newest courses are shown
    private fun showContent(sortedContentList: List<Content>, sortedNewestCoursesList: List<Content>) {
        var newestCoursesLastSixteen: List<Content> = emptyList()


        if (sortedNewestCoursesList.isNotEmpty()) {
            // Example: 25 newest courses keep indices 0 to 9; 4 courses are all kept.
            newestCoursesLastSixteen = sortedNewestCoursesList.subList(0, Math.min(10, sortedNewestCoursesList.size))
        }

        view?.showDashboard(sortedContentList, newestCoursesLastSixteen)
        // Category rows use the whole newest list, not the first ten. Names keep first-seen order,
        // and a course in several categories appears in each of their rows. Example: A in [x, y]
        // and B in [y] give x: [A] and y: [A, B], each sorted by categoryOrder.
        view?.showCategoryRows(groupByCategory(sortedNewestCoursesList))
    }

    private fun loadSortedContent(): Deferred<List<Content>> =
            coroutineContextProvider.ioScope.async { contentManager.getAllContent().sortedWith(FreeFirstComparator)}

    private fun onRefreshResult(doSync: Boolean, sortedContentList: List<Content>, sortedNewestCoursesList: List<Content>) {
        var showErrorIfNotEmpty = false
        // An empty newest list leaves the shown rows as they were.
        if (sortedNewestCoursesList.isNotEmpty()) {
            showContent(sortedContentList, sortedNewestCoursesList)
        } else {
            showErrorIfNotEmpty = true
        }
        view?.hideProgress()
        if (doSync) {
            // Only a first load syncs, and then it does so instead of reporting an empty result.
            // force is true when the full content list came back empty.
            syncDashboard(sortedContentList.isEmpty())
        } else if (showErrorIfNotEmpty) {
            view?.showError("Refresh failed")
        }
    }

    fun reloadContent(firstLoad: Boolean) {
        coroutineContextProvider.mainScope.launch {
            // The content load is awaited before the newest query is made, so the two run one
            // after the other.
            val sortedContentList = loadSortedContent().await()
            val sortedNewestCoursesList = contentManager.queryContentAsync(queryBuilder.contentQuery.apply { withDefaultSorting() }).await()

            onRefreshResult(firstLoad, sortedContentList, sortedNewestCoursesList)
        }
    }

    // The first load also syncs all categories and content
    private fun syncDashboard(force: Boolean) {
        // The flag defaults to false, so the full branch runs until it is saved. Categories and
        // catalogue go under SyncAllCommand, then in-progress courses and activity go under
        // SyncEvent.
        if (!parameterManager.getBooleanParameter(LAParameterType.DashboardFirstTimeLoad, false).value) {
            executeSyncCommands(SyncAllCommand(), listOf(getAllCategoriesCommand, getAllContentCommand))

            executeSyncCommands(SyncEvent(force), listOfNotNull(
                    this.getCoursesInProgressCommand, getCourseActivityCommand))

            // Saved right after the calls, so later first loads take the lighter branch.
            parameterManager.saveBooleanParameter(LAParameterType.DashboardFirstTimeLoad, true)
        } else {
            executeSyncCommands(SyncEvent(force), listOfNotNull(this.getCoursesInProgressCommand, getCourseActivityCommand))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(syncEvent: SyncEvent) {
        if (syncEvent.succeeded)
            // Passing false keeps this reload from starting another sync and looping.
            reloadContent(false)
        else if (syncEvent.failed)
            view?.showError("Refresh failed")
    }

    /** The catalogue and its categories can arrive after the courses in progress: reload when they do. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(syncEvent: SyncAllCommand) {
        // Only a success reloads; a failed full sync shows nothing here.
        if (syncEvent.succeeded) reloadContent(false)
    }
}
