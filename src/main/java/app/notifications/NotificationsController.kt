package app.notifications

import app.command.notification.GetNotificationPreferencesCommand
import app.course.nextup.isSuccessful
import app.events.sync.notification.NotificationControllerEvent
import app.events.sync.notification.NotificationRefetchEvent
import app.notification.repo.NotificationRepository
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.notification.CoreNotification
import com.branera.core.model.notification.NotificationStatus
import h.d.a.v0.c.notification.BulkUpdateNotificationsCommand
import h.d.a.v0.c.notification.GetUserNotificationsCommand
import h.d.a.v0.c.notification.UpdateNotificationCommand
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

/**
 * Loads the newest unread site notifications for the dashboard and marks them read or unread,
 * locally first and then on the server.
 */
class NotificationsController(
    syncServiceProvider: SyncServiceProvider,
    view: NotificationsView?,
    provider: CoroutineContextProvider,
    /** How many notifications the view shows at most; 0 or less shows all. */
    private val maxToShow: Int,
    private val repository: NotificationRepository,
    private val getNotificationPreferencesCommand: GetNotificationPreferencesCommand,
    private val getUserNotificationsCommand: GetUserNotificationsCommand,
    private val bulkUpdateCommand: BulkUpdateNotificationsCommand,
    private val updateCommand: UpdateNotificationCommand
) : BasePresenter<NotificationsController.NotificationsView>(syncServiceProvider, view, provider) {

    /** Marks the sync events this controller started, so results meant for others are skipped. */
    private val controllerId = UUID.randomUUID().toString()

    /**
     * Shows the stored notifications, then, when fromWeb is true, fetches the preferences and the
     * notifications from the server and shows them again once stored.
     */
    fun refresh(fromWeb: Boolean) {
        coroutineContextProvider.mainScope.launch {
            showStoredNotifications()
            if (fromWeb) {
                getUserNotificationsCommand.notificationStatus = NotificationStatus.UNREAD
                executeSyncCommands(
                    NotificationControllerEvent(controllerId),
                    listOf(getNotificationPreferencesCommand, getUserNotificationsCommand),
                    "${NotificationControllerEvent::class.java.simpleName}|$controllerId"
                )
            }
        }
    }

    private suspend fun showStoredNotifications() {
        val stored = coroutineContextProvider.ioScope.async {
            Triple(
                repository.getNewestSiteNotifications(maxToShow, true),
                repository.getNewestSiteNotifications(0, true).size,
                !repository.hasSiteNotificationTypes()
            )
        }.await()
        if (stored.first.isEmpty()) view?.showEmptyState()
        view?.showNotifications(stored.first, stored.second, stored.third)
    }

    /**
     * Stores the new status at once and sends it to the server; a failed update is reported to the
     * view.
     */
    fun toggleReadStatus(notification: CoreNotification, read: Boolean) {
        notification.status = if (read) NotificationStatus.READ else NotificationStatus.UNREAD
        coroutineContextProvider.mainScope.launch {
            coroutineContextProvider.ioScope.async { repository.insertOrUpdate(notification) }.await()
            updateCommand.entity = notification
            executeSyncCommands(
                NotificationRefetchEvent(notification.id, false, controllerId),
                listOf(updateCommand),
                "${NotificationRefetchEvent::class.java.simpleName}|${notification.id}"
            )
        }
    }

    /** Marks every unread site notification read, then shows the list again. */
    fun markAllRead() {
        coroutineContextProvider.mainScope.launch {
            val unread = coroutineContextProvider.ioScope.async {
                repository.getNewestSiteNotifications(0, true)
            }.await()
            val ids = unread.mapNotNull { it.id }
            if (ids.isEmpty()) return@launch
            bulkUpdateCommand.notificationIds.clear()
            bulkUpdateCommand.notificationIds.addAll(ids)
            bulkUpdateCommand.entity = NotificationStatus.READ
            executeSyncCommands(NotificationRefetchEvent(null, true, controllerId), listOf(bulkUpdateCommand))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationControllerEvent) {
        if (event.controllerId != controllerId) return
        if (!event.isSuccessful()) view?.showSyncFailure()
        refresh(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationRefetchEvent) {
        if (event.controllerId != controllerId) return
        if (!event.isSuccessful()) {
            if (event.reFetchNotifications) view?.showSyncFailure() else view?.showUpdateFailure()
        }
        refresh(false)
    }

    interface NotificationsView {
        fun showEmptyState()
        /**
         * @param unreadCount all unread site notifications, shown or not
         * @param notificationsDisabled true when no notification type is delivered on the site
         */
        fun showNotifications(notifications: List<CoreNotification>, unreadCount: Int,
                              notificationsDisabled: Boolean)
        fun showSyncFailure()
        fun showUpdateFailure()
        fun openNotification(notification: CoreNotification)
    }
}
