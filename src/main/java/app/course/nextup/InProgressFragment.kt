/*
 * Shows the user's in-progress courses and a short notification list together in one RecyclerView,
 * fed by a single DashboardFeedAdapter. A DashboardPresenter loads courses and a
 * NotificationsController loads notifications, and both call back into this fragment through the
 * two view interfaces it implements. The fragment passes their results to the adapter.
 * onViewCreated sets up the list, the swipe helper and the click listeners, then starts both loads
 * with the same first-load flag. Swiping or tapping a notification marks it read through the
 * controller, while tapping a course goes through the presenter, which can call showCourse.
 */
package app.course.nextup

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import analytics.NavigationMode
import app.analytics.events.DashboardViewedEvent
import analytics.event.TrackedEvent
import app.base.CastFragment
import h.d.b.e0.a.content.AllContentCommand
import h.d.b.e0.a.syllabus.CourseSyllabusCommandFactory
import h.d.b.e0.a.syllabus.CoursesInProgressCommand
import app.data.notecard.ContentTable
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.dialog.showDialog
import app.events.bus.EventPublisher
import app.nav.MainTab
import app.notifications.NotificationsController
import app.notifications.all.AllNotificationsFragment
import app.notification.preference.NotificationPreferenceFragment
import app.playback.settings.AppSettings
import app.notification.repo.NotificationRepository
import app.storage.scope.CoroutineContextProvider
import h.d.a.v0.c.category.GetAllCategoriesCommand
import h.d.a.v0.c.notification.BulkUpdateNotificationsCommand
import h.d.a.v0.c.notification.GetUserNotificationsCommand
import h.d.a.v0.c.notification.UpdateNotificationCommand
import app.command.notification.GetNotificationPreferencesCommand
import app.sync.handler2.SyncServiceProvider
import app.syllabus.Syllabus2Fragment
import com.branera.core.model.keyword.Key
import com.branera.core.model.notification.CoreNotification
import com.branera.core.notification.NotificationListView
import com.branera.core.util.RecyclerViewInitializer
import com.branera.branera.R
import com.branera.branera.model.Content
import kotlinx.android.synthetic.main.fragment_in_progress.*
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/**
 * Implements both view interfaces so that the presenter and the notifications controller built in
 * the kodein block can call their results straight back to this instance.
 */
class InProgressFragment : CastFragment(),
    DashboardPresenter.DashboardView,
    NotificationsController.NotificationsView {

    companion object {
        /**
         * Passed to setTargetFragment in showCourse. onActivityResult never checks it and acts
         * only on the result code.
         */
        const val DASHBOARD_FRAGMENT_REQUEST = 2537
    }

    override val fragmentTitle = R.string.nav_title_in_progress
    override val fragmentTag = InProgressFragment::class.java.simpleName
    override val fragmentIcon = -1

    override val screenName = fragmentTag
    override val titleResId = fragmentTitle
    override val fragment = this

    /**
     * Extends parentKodein, so every instance<...>() not bound here resolves from the parent. The
     * provider bindings build a new object on each retrieval, and each one is handed this fragment
     * where it needs a view.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)

        // getCourseId reads the fragment arguments only when the presenter is built, so the
        // arguments must be set before the controller property is first used.
        bind<DashboardPresenter>() with provider {
            DashboardPresenter(
                getAllContentCommand = instance<AllContentCommand>(),
                getAllCategoriesCommand = instance<GetAllCategoriesCommand>(),
                contentDao = instance<ContentTable>(),
                getCoursesInProgressCommand = instance<CoursesInProgressCommand>(),
                shortcutCourseId = getCourseId(),
                parameterManager = instance<AppSettings>(),
                coroutineContextProvider = instance<CoroutineContextProvider>(),
                serviceProvider = instance<SyncServiceProvider>(),
                view = this@InProgressFragment)
        }

        bind<DashboardFeedAdapter>() with provider {
            DashboardFeedAdapter(
                courseSyllabusCommandBuilder = instance<CourseSyllabusCommandFactory>(),
                syllabusItemDao = instance<SyllabusItemTable>(),
                syllabusItemProgressDao = instance<SyllabusItemProgressTable>(),
                syncServiceProvider = instance<SyncServiceProvider>(),
                parameterManager = instance<AppSettings>(),
                coroutineContextProvider = instance<CoroutineContextProvider>(),
                eventBus = instance<EventPublisher>())
        }

        // Passes 3 as maxToShow, along with the notification repository and commands the
        // controller uses to load and update notifications.
        bind<NotificationsController>() with provider {
            NotificationsController(syncServiceProvider = instance<SyncServiceProvider>(),
                view = this@InProgressFragment,
                provider = instance<CoroutineContextProvider>(),
                maxToShow = 3,
                repository = instance<NotificationRepository>(),
                getNotificationPreferencesCommand = instance<GetNotificationPreferencesCommand>(),
                getUserNotificationsCommand = instance<GetUserNotificationsCommand>(),
                bulkUpdateCommand = instance<BulkUpdateNotificationsCommand>(),
                updateCommand = instance<UpdateNotificationCommand>())
        }
    }

    /**
     * These delegated properties are resolved from the kodein above on first use, which happens in
     * onViewCreated.
     */
    private val controller: DashboardPresenter by instance()
    private val notificationController: NotificationsController by instance()
    private val adapter: DashboardFeedAdapter by instance()

    /**
     * Returned by [isAnalyticsEnabled].
     */
    override var isHomeEnabled: Boolean = false

    /**
     * Starts false and is set to true by the first showContent call, and nothing resets it. After
     * that, every notification update scrolls the list to the top.
     */
    var refreshedInProgress = false

    /**
     * Zero drag flags and RIGHT as the only swipe direction: rows cannot be reordered and can be
     * swiped only to the right.
     */
    private val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(0,
        ItemTouchHelper.RIGHT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                            target: RecyclerView.ViewHolder): Boolean {
            return false
        }

        // Only notification rows act on a swipe. The item is removed from the adapter first so its
        // row disappears, then it is marked read with true.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (viewHolder is NotificationItemViewHolder) {
                (viewHolder.entity as? CoreNotification)?.let {
                    adapter.removeItem(it)
                    notificationController.toggleReadStatus(it, true)
                }
            }
        }

        // Does not call super, so the default item translation is skipped. Only the cardView of a
        // notification holder follows the finger, and other rows do not move.
        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView,
                                 viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                                 actionState: Int, isCurrentlyActive: Boolean) {
            if (viewHolder is NotificationItemViewHolder) {
                viewHolder.cardView?.translationX = dX
            }
        }

        // Resets the card offset so a recycled holder is not drawn still shifted from an earlier
        // swipe.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (viewHolder is NotificationItemViewHolder) {
                viewHolder.cardView?.translationX = 0f
            }
        }
    }

    private val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)

    /*******************************************
     *
     * LIFECYCLE METHODS
     *
     *******************************************/

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list gets its adapter before the touch helper is attached to it.
        RecyclerViewInitializer.initRecyclerView(requireContext(),
            content_in_progress_courses_list, adapter)
        itemTouchHelper.attachToRecyclerView(content_in_progress_courses_list)

        // onMarkAllUnavailable opens the color selector, onViewAllClicked opens the course
        // selector, and only mark-all-read goes to the controller.
        adapter.viewAllListener = (object : NotificationSummaryViewHolder.NotificationSummaryListener {
            override fun onMarkAllUnavailable() {
                showColorSelector()
            }

            override fun onMarkAllRead() {
                notificationController.markAllRead()
            }

            override fun onViewAllClicked() {
                showCourseSelector()
            }
        })

        adapter.itemOnClick = (object : ItemClickListener<Any> {
            override fun itemClicked(entity: Any?, holder: EntityViewHolder<Any>) {
                // A null entity is ignored. Holder and entity types must both match for a branch
                // to run, and any other pair does nothing.
                if (entity == null) return
                when {
                    // Opens the notification in a dialog and marks it read in the same tap.
                    holder is NotificationItemViewHolder && entity is CoreNotification -> {
                        showNotificationDialog(entity)
                        notificationController.toggleReadStatus(entity, true)
                    }
                    holder is NextUpViewHolder && entity is Content -> controller.onCourseSelected(
                        entity)
                }
            }
        })

        // Tapping the empty-state view asks the host to show the Courses tab by its item id.
        fragment_in_progress_nothing_here?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    hostCallback?.showMessage(MainTab.Courses.getItemId())
                }
            })

        hostCallback?.openUrl(screenName)
        applyMediaRouteIconColor(Color.BLACK)

        // consumeFirstLoad is read once so the presenter and the controller get the same flag.
        val refresh = consumeFirstLoad()
        controller.refreshContent(refresh)
        notificationController.refresh(refresh)
    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter, the notifications controller and the adapter's controllers, then
        // clears the list's child views.
        controller.destroy()
        notificationController.destroy()
        adapter.clearControllers()
        content_in_progress_courses_list?.removeAllViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_in_progress, container, false)
    }

    override fun getDefaultAnalyticsEvent(): TrackedEvent = DashboardViewedEvent()

    override fun isAnalyticsEnabled() = isHomeEnabled

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two result codes force a content refresh. Every other result is ignored
        // whatever the request code.
        if (resultCode == 5137 || resultCode == 7315) {
            controller.refreshContent(true)
        }
    }

    /*******************************************
     *
     * VIEW CALLBACKS
     *
     *******************************************/

    override fun showCourse(content: Content) {
        // A null course title becomes an empty display title. This fragment is set as the target
        // so the syllabus screen's result comes back to onActivityResult.
        val syllabusFragment = Syllabus2Fragment.newInstance(content,
            startPath = null,
            displayTitle = content.title ?: "",
            gradedActivitiesAvailable = false)
        syllabusFragment.setTargetFragment(this, DASHBOARD_FRAGMENT_REQUEST)
        hostCallback?.showDetailFragment(syllabusFragment)
    }

    override fun showMessage(message: String) {
        // Shows the empty-state view. hideLoading hides it again.
        fragment_in_progress_nothing_here?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        fragment_in_progress_nothing_here?.visibility = View.GONE
    }

    override fun showEmptyState() {
    }

    override fun showUpdateFailure() {
    }

    override fun showSyncFailure() {
    }

    override fun showContent(courses: List<Content>) {
        // The recycled view pool is cleared only for a non-empty list, before the adapter receives
        // the courses, so the new rows are not bound to old pooled holders.
        if (!courses.isEmpty()) {
            val inProgressCoursesList = content_in_progress_courses_list
            inProgressCoursesList?.recycledViewPool?.clear()
        }
        refreshedInProgress = true
        adapter.setCourses(courses)
    }

    override fun showNotifications(notifications: List<CoreNotification>, unreadCount: Int,
                                   remaining: Boolean) {
        adapter.setNotifications(notifications, unreadCount, remaining)

        // Scrolls to the top only after courses have been shown at least once.
        if (refreshedInProgress) {
            content_in_progress_courses_list?.smoothScrollToPosition(0)
        }
    }

    override fun openNotification(note: CoreNotification) {
    }

    override fun showError(error: Key) {
        growlToast(error)
    }

    /*******************************************
     *
     * CUSTOM METHODS
     *
     *******************************************/

    private fun getCourseId(): String {
        // Returns an empty string when there are no arguments or the key is absent.
        return arguments?.getString("INPROGRESS_WIDGET_COURSE_ID", "") ?: ""
    }

    private fun showNotificationDialog(notification: CoreNotification) {
        // The dialog button opens the notification's link with ACTION_VIEW. A null link does
        // nothing, and runCatching swallows any exception, such as no activity being able to
        // handle the URI.
        val noteListView = NotificationListView.create(notification,
            context,
            fragment_in_progress_root,
            DialogInterface.OnClickListener { _, _ ->
                runCatching {
                    notification?.link?.link?.let { link ->
                        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    }
                }
            })
        // The dialog is shown only if NotificationListView.create returned a view.
        noteListView?.let {
            showDialog(it)
        }
    }

    private fun showCourseSelector() {
        // Both selectors open a detail fragment in SELECT navigation mode with elId 100.
        hostCallback?.showDetailFragment(AllNotificationsFragment.newInstance(),
            navigationMode = NavigationMode.SELECT,
            elId = 100L)
    }

    private fun showColorSelector() {
        hostCallback?.showDetailFragment(NotificationPreferenceFragment.newInstance(Color.BLACK),
            navigationMode = NavigationMode.SELECT,
            elId = 100L)
    }

}
