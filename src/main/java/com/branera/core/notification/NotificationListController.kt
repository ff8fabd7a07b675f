package com.branera.core.notification

import app.command.notification.GetNotificationPreferencesCommand
import app.course.nextup.isSuccessful
import app.events.sync.notification.NotificationLimitEvent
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
 * Loads the user's site notifications, read and unread, for a [NotificationListView] and changes
 * their read state, locally first and then on the server.
 */
class NotificationListController(
    syncServiceProvider: SyncServiceProvider,
    view: NotificationsView?,
    coroutineContextProvider: CoroutineContextProvider,
    /** How many notifications are shown at most; 0 or less shows all. */
    private var maxToFetch: Int,
    private val repository: NotificationRepository,
    private val getNotificationPreferencesCommand: GetNotificationPreferencesCommand,
    private val getUserNotificationsCommand: GetUserNotificationsCommand,
    private val bulkUpdateCommand: BulkUpdateNotificationsCommand,
    private val updateCommand: UpdateNotificationCommand
) : BasePresenter<NotificationListController.NotificationsView>(syncServiceProvider, view, coroutineContextProvider) {

    /** Marks the sync events this controller started, so results meant for others are skipped. */
    private val controllerId = UUID.randomUUID().toString()

    fun setMaxToFetch(max: Int) {
        maxToFetch = max
    }

    /**
     * Shows the stored notifications, then, when fromWeb is true, fetches the preferences and the
     * notifications from the server and shows them again once stored. forceSync also fetches when
     * a fetch of the same kind is still running, which is then cancelled.
     */
    fun refresh(fromWeb: Boolean, forceSync: Boolean = false) {
        coroutineContextProvider.mainScope.launch {
            showStoredNotifications(false)
            if (fromWeb) {
                val key = "${NotificationLimitEvent::class.java.simpleName}|$controllerId"
                if (forceSync) cancelHandler(key)
                getUserNotificationsCommand.notificationStatus = null
                executeSyncCommands(
                    NotificationLimitEvent(maxToFetch),
                    listOf(getNotificationPreferencesCommand, getUserNotificationsCommand),
                    key
                )
            }
        }
    }

    private suspend fun showStoredNotifications(fromSync: Boolean) {
        val stored = coroutineContextProvider.ioScope.async {
            repository.getNewestSiteNotifications(maxToFetch, false)
        }.await()
        if (stored.isEmpty()) view?.showEmptyState()
        view?.showNotifications(stored, 0, fromSync)
    }

    /** Marks the notification read, locally and on the server. */
    fun onMarkAsRead(notification: CoreNotification) {
        notification.status = NotificationStatus.READ
        coroutineContextProvider.mainScope.launch {
            coroutineContextProvider.ioScope.async { repository.insertOrUpdate(notification) }.await()
            view?.openNotification(notification)
            updateCommand.entity = notification
            executeSyncCommands(
                NotificationRefetchEvent(notification.id, false, controllerId),
                listOf(updateCommand),
                "${NotificationRefetchEvent::class.java.simpleName}|${notification.id}"
            )
        }
    }

    fun markAllRead() = markAll(NotificationStatus.READ)

    fun markAllUnread() = markAll(NotificationStatus.UNREAD)

    /** Gives every shown notification the status, on the server, then shows the list again. */
    private fun markAll(status: NotificationStatus) {
        coroutineContextProvider.mainScope.launch {
            val shown = coroutineContextProvider.ioScope.async {
                repository.getNewestSiteNotifications(maxToFetch, false)
            }.await()
            bulkUpdateCommand.notificationIds.clear()
            bulkUpdateCommand.notificationIds.addAll(shown.mapNotNull { it.id })
            bulkUpdateCommand.entity = status
            executeSyncCommands(NotificationRefetchEvent(null, true, controllerId), listOf(bulkUpdateCommand))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationLimitEvent) {
        if (!event.isSuccessful()) view?.showSyncFailure()
        coroutineContextProvider.mainScope.launch { showStoredNotifications(true) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: NotificationRefetchEvent) {
        if (event.controllerId != controllerId) return
        if (!event.isSuccessful()) {
            if (event.reFetchNotifications) view?.showSyncFailure() else view?.showUpdateFailure()
        }
        coroutineContextProvider.mainScope.launch { showStoredNotifications(true) }
    }

    interface NotificationsView {
        fun showEmptyState()
        /**
         * @param page the page of the list these notifications start, 0 for the first
         * @param fromSync true when the list was just fetched from the server
         */
        fun showNotifications(notifications: List<CoreNotification>, page: Int, fromSync: Boolean)
        fun showSyncFailure()
        fun showUpdateFailure()
        fun openNotification(notification: CoreNotification)
    }
}
