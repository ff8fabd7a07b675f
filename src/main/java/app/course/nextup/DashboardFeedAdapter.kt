/*
 * Builds the dashboard list: a notification header row, then notification previews, then course
 * cards. setNotifications and setCourses each replace one backing list and rebuild the combined
 * list, notifications first, before handing it to refreshListBlocking. getItemViewType relies on
 * that order and on the size of notificationList. onBindViewHolder creates one NextUpController
 * per course id on first bind and keeps it until clearControllers.
 */
package app.course.nextup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import h.d.b.e0.a.syllabus.CourseSyllabusCommandFactory
import app.events.bus.EventPublisher
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import adapter.list.EntityAdapter2
import app.core.widget.SectionAdapterHost
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.notification.CoreNotification
import com.branera.branera.R
import com.branera.branera.model.Content

class DashboardFeedAdapter(
    private val courseSyllabusCommandBuilder: CourseSyllabusCommandFactory,
    private val syllabusItemDao: SyllabusItemTable,
    private val syllabusItemProgressDao: SyllabusItemProgressTable,
    private val syncServiceProvider: SyncServiceProvider,
    parameterManager: AppSettings,
    private val coroutineContextProvider: CoroutineContextProvider,
    private val eventBus: EventPublisher
): EntityAdapter2<Any, FeedViewHolder<*>, String>(), SectionAdapterHost {

    /**
     * One controller per course id, built on first bind and reused on later binds; removeItem
     * leaves entries here, and only clearControllers drops them.
     */
    private val controllerSparseArray = hashMapOf<String, NextUpController>()
    /**
     * After setNotifications this holds the view-all placeholder at index 0, then the previews;
     * its size decides which rows are previews.
     */
    private val notificationList  = mutableListOf<CoreNotification>()
    private val courseList  = mutableListOf<Content>()
    /**
     * Read only when a summary holder is created, so it must be set before that row is first
     * built.
     */
    var viewAllListener : NotificationSummaryViewHolder.NotificationSummaryListener? = null
    var totalUnreadNotifications  = 0

    init { hasSections = true }

    override fun getIdFrom(item: Any?): String? {
        // A null or unrecognised item gets an empty id; the header placeholder's id is
        // VIEW_ALL_NOTIFICATION_ID.
        return when (item) {
            is Content -> item.id
            is CoreNotification -> item.id
            else -> ""
        }
    }

    /**
     * Read once when the adapter is built, and every course card is bound with this same value, so
     * later changes in settings are not seen.
     */
    private val userSubscriptionState : UserSubscriptionState = parameterManager.getUserSubscriptionState()

    override fun getEntityTitle(position: Any?): CharSequence {
        // The parameter is an item, not a position: free courses go under "Previous Courses",
        // other courses under "Courses in Progress", and notification rows, the placeholder
        // included, under "Recent Activity".
        return when (position) {
            null -> ""
            is Content -> {
                if (position.free)
                    "Previous Courses"
                else
                    "Courses in Progress"
            }
            else -> "Recent Activity"
        }
    }

    var hasSetSectionColor = false

    /**
     * Detaches every controller while iterating a copy of the values, then empties the map, so the
     * next bind of each course builds a new controller.
     */
    fun clearControllers() {
        val detachList = controllerSparseArray.values.toList()
        detachList.forEach { it.detach() }
        controllerSparseArray.clear()
    }

    var notificationsDisabled = false

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder<*> {
        val layoutInflater = LayoutInflater.from(parent.context)

        // The colour is read from the first parent's context only; later holders reuse it.
        if (!hasSetSectionColor)
        {
            primaryColor = ContextCompat.getColor(
                parent.context,
                com.branera.branera.R.color.colorPrimary
            )

            hasSetSectionColor = true
        }

        // The literals match the companion constants; any other type, ITEM_TYPE_NO_RECENT_ACTIVITY
        // included, falls back to the course card.
        val inflated = when (viewType) {
            2 -> {
                val view = layoutInflater.inflate(R.layout.content_in_progress_cardview, parent, false)
                NextUpViewHolder(view)
            }
            1 -> {
                val view = layoutInflater.inflate(
                    R.layout.viewholder_notification_list_view,
                    parent,
                    false
                )
                NotificationItemViewHolder(view)
            }
            3 -> {
                val view = layoutInflater.inflate(R.layout.viewholder_dashboard_notifications, parent, false)
                NotificationSummaryViewHolder(view, viewAllListener)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.content_in_progress_cardview, parent, false)
                NextUpViewHolder(view)
            }
        }

        return inflated
    }

    // Position 0 is the view-all header, then the notification previews, then the courses.
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> ITEM_TYPE_NOTIFICATION_VIEW_ALL
            // The minus one skips the placeholder: with two notifications, notificationList holds
            // three entries, so positions 1 and 2 are previews and position 3 is the first course.
            position - 1 < notificationList.size - 1 -> ITEM_TYPE_NOTIFICATION_PREVIEW
            else -> ITEM_TYPE_IN_PROGRESS
        }
    }

    private fun areCoreNotificationsEquivalent(item1 : CoreNotification, item2 : CoreNotification) : Boolean {
        val viewAll = VIEW_ALL_NOTIFICATION_ID
        // Two view-all entries are never reported as equivalent.
        return if (item1.id == viewAll && item2.id == viewAll)
            false
        else {
            item1.id == item2.id
        }
    }

    override fun areEntitiesEquivalent(oldEntity: Any, newEntity: Any) =
            if (oldEntity is CoreNotification && newEntity is CoreNotification)
                areCoreNotificationsEquivalent(oldEntity, newEntity)
            else if (oldEntity is Content && newEntity is Content) {
            oldEntity.id == newEntity.id
        }
            else
                false

    override fun removeItem(item: Any) {
        // Keeps the backing lists in step with the shown rows, so getItemViewType counts right and
        // the next rebuild leaves the item out until that list is replaced; controllers and the
        // unread remainder are untouched.
        when (item) {
            is CoreNotification -> notificationList.remove(item)
            is Content -> courseList.remove(item)
        }
        super.removeItem(item)
    }

    override fun onBindViewHolder(holder: FeedViewHolder<*>, position: Int, item: Any?) {
        if (holder is NextUpViewHolder) {

            if (item is Content) {
                val id = item.id

                // A course card whose item is not Content or has a null id is left as it was.
                if (id != null) {
                    if (!controllerSparseArray.containsKey(id))
                        controllerSparseArray[id] = NextUpController(
                            courseSyllabusCommandBuilder,
                            syllabusItemDao = syllabusItemDao,
                            syllabusItemProgressDao = syllabusItemProgressDao,
                            eventBus = eventBus,
                            courseId = id,
                            coroutineContextProvider = coroutineContextProvider,
                            syncServiceProvider = syncServiceProvider
                        )

                    controllerSparseArray[id]?.let { holder.bindCourse(item, it, userSubscriptionState) }
                }
            }
        }
        else
            holder.bind(item, totalUnreadNotifications, 0, "", notificationsDisabled)
    }

    override fun onViewRecycled(holder: FeedViewHolder<*>) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    fun setCourses(courses : List<Content>) {
        courseList.clear()
        courseList.addAll(courses)

        // Notifications go first so positions match getItemViewType; a header, two previews and
        // three courses give six rows.
        val newList = mutableListOf<Any>()
        newList.addAll(notificationList)
        newList.addAll(courseList)

        refreshListBlocking(newList)
    }

    fun setNotifications(notifications : List<CoreNotification>, unreadCount : Int, notificationsDisabled : Boolean) {

        // Both values are stored for onBindViewHolder; 7 unread with 3 previews leaves a remainder
        // of 4, while 1 unread with 3 previews gives -2.
        this.notificationsDisabled = notificationsDisabled

        // Unread notifications that are not shown in the preview.
        totalUnreadNotifications = unreadCount - notifications.size

        notificationList.clear()
        // Placeholder entry backing the view-all header row.
        notificationList.add(CoreNotification(VIEW_ALL_NOTIFICATION_ID))
        notificationList.addAll(notifications)

        val newList = mutableListOf<Any>()
        newList.addAll(notificationList)
        newList.addAll(courseList)

        refreshListBlocking(newList)
    }

    companion object {
        const val ITEM_TYPE_NOTIFICATION_PREVIEW = 1
        const val ITEM_TYPE_IN_PROGRESS = 2
        const val ITEM_TYPE_NOTIFICATION_VIEW_ALL = 3
        const val VIEW_ALL_NOTIFICATION_ID = "VIEW_ALL_NOTIFICATION_ID"
        const val ITEM_TYPE_NO_RECENT_ACTIVITY = 4
    }
}
