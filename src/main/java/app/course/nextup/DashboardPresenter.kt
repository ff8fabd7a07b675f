/*
 * Loads the dashboard's in-progress courses and opens syllabus items for a DashboardView.
 * loadDashboard dispatches sync commands, and on the very first load it also syncs all categories
 * and content, then saves a flag so that extra sync runs only once. Sync results come back as
 * SyncEvent on the main thread and trigger refreshContent. That method reads in-progress courses
 * from ContentTable on the IO scope and passes them to handleContent on the main scope. An
 * UpNextEvent opens its syllabus item by type, as a video, an exam or a lab.
 */
package app.course.nextup

import analytics.NavigationMode
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import h.d.a.v0.c.category.GetAllCategoriesCommand
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.fragment.core.CoreMobileFragment as BaseFragment
import h.d.b.e0.a.content.AllContentCommand
import h.d.b.e0.a.syllabus.CoursesInProgressCommand
import app.data.notecard.ContentTable
import app.events.SyncAllCommand
import app.events.SyncEvent
import app.events.UpNextEvent
import h.d.b.navigation.VideoNavigator
import com.branera.core.model.LegacyCategory
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.exam.ExamActivity
import com.branera.branera.labs.LabDetailActivity
import com.branera.branera.model.Content
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType
import com.branera.branera.model.param.LAParameterType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DashboardPresenter(
    private val getAllContentCommand: AllContentCommand,
    private val getAllCategoriesCommand: GetAllCategoriesCommand,
    private val contentDao: ContentTable,
    private val getCoursesInProgressCommand: CoursesInProgressCommand,
    private var shortcutCourseId: String,
    private val parameterManager: AppSettings,
    coroutineContextProvider: CoroutineContextProvider,
    serviceProvider: SyncServiceProvider,
    view: DashboardView
) : BasePresenter<DashboardPresenter.DashboardView>(
    serviceProvider,
    view,
    coroutineContextProvider
) {

    /**
     * The custom getter starts a new async query on each read, so every refresh re-reads the
     * table. Sorting is stable, so non-free courses come first and each group keeps its table
     * order.
     */
    val contentDeferred: Deferred<List<Content>> get() = coroutineContextProvider.ioScope.async { contentDao.getInProgressCourses().sortedWith(FreeContentComparator) }

    fun onCourseSelected(course: Content) {
        view?.showCourse(course)
    }

    fun launchLab(item: SyllabusItem) {
        // Returns silently when the item has no remote id, there is no view, or the fragment has
        // no activity.
        val activityId = item.remoteId ?: return
        val fragment = view?.fragment ?: return
        fragment.activity?.let { it.startActivityForResult(LabDetailActivity.newIntent(it, false, activityId), 0) }
    }

    fun launchExam(item: SyllabusItem, category: LegacyCategory) {
        val activityId = item.remoteId ?: return
        val fragment = view?.fragment ?: return
        fragment.activity?.let { it.startActivityForResult(ExamActivity.createIntent(it, activityId), 0) }
    }

    fun refreshContent(firstTry: Boolean) {
        // The await suspends inside the main scope, so handleContent and all view calls run on the
        // main thread.
        coroutineContextProvider.mainScope.launch {
            handleContent(firstTry, contentDeferred.await())
        }
    }

    /**
     * On a first try, the list is shown if not empty and a sync is always started. Here the
     * emptiness flag is passed as loadDashboard's firstTry argument.
     */
    private fun handleContent(firstTry: Boolean, content: List<Content>) {
        var failed = false
        if (!content.isEmpty()) {
            view?.showContent(content)
        } else {
            failed = true
        }
        // Loading is hidden in every branch, including an empty result.
        view?.hideLoading()
        if (firstTry) {
            loadDashboard(content.isEmpty())
        } else if (failed) {
            view?.showMessage("Refresh failed")
        } else if (shortcutCourseId != "-1") {
            // "-1" means no shortcut course is pending
            content.asSequence().filter { shortcutCourseId == it.id }.forEach { courseContent ->
                view?.showCourse(courseContent)
            }
            shortcutCourseId = "-1"
        }
    }

    fun openSyllabusItem(item: SyllabusItem, category: LegacyCategory) {
        when (item.type) {
            SyllabusItemType.VIDEO -> {
                VideoNavigator.openVideoFromFragment(
                    view?.fragment,
                    item,
                    false,
                    NavigationMode.SELECT
                )
            }

            // Exams and labs need a remote id and an attached activity. Other item types are
            // ignored.
            SyllabusItemType.PRACTICE_EXAM, SyllabusItemType.CA_ASSESSMENT -> {
                launchExam(item, category)
            }

            SyllabusItemType.CA_ACTIVITY -> {
                launchLab(item)
            }

            else -> Unit
        }
    }

    fun loadDashboard(firstTry: Boolean) {
        // The flag defaults to false, so a fresh install takes the full-sync branch.
        if (!parameterManager.getBooleanParameter(
                LAParameterType.DashboardFirstTimeLoad,
                false
            ).value
        ) {
            // We will only do this one time
            executeSyncCommands(
                SyncAllCommand(),
                listOf(getAllCategoriesCommand, getAllContentCommand)
            )
            executeSyncCommands(SyncEvent(firstTry), listOf(getCoursesInProgressCommand))
            // The flag is saved right after dispatch, without waiting for the sync to succeed.
            parameterManager.saveBooleanParameter(LAParameterType.DashboardFirstTimeLoad, true)
        } else {
            executeSyncCommands(SyncEvent(firstTry), listOf(getCoursesInProgressCommand))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(syncEvent: SyncEvent) {
        // A success refreshes with firstTry false, so handleContent does not call loadDashboard
        // again and no sync loop forms. Events that are neither successful nor failed are ignored.
        if (syncEvent.isSuccessful()) {
            refreshContent(false)
        } else if (syncEvent.isFailed()) {
            view?.showMessage("Refresh failed")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(upNextEvent: UpNextEvent) {
        // An event without an item shows a download error keyed by a string resource.
        if (upNextEvent.syllabusItem != null) {
            openSyllabusItem(upNextEvent.syllabusItem, upNextEvent.category)
        } else {
            view?.showError(
                KeyRes(R.string.course_syllabus_download_error)
            )
        }
    }

    interface DashboardView {
        /**
         * Null when no fragment is attached, in which case the exam, lab and video launches get no
         * fragment.
         */
        val fragment: BaseFragment?

        fun showContent(content: List<Content>)
        fun showCourse(content: Content)
        fun showError(error: Key)
        fun showMessage(message: String)
        fun hideLoading()
    }
}
