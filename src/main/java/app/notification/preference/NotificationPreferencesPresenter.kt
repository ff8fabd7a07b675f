/*
 * Keeps a notification-preferences view in step with stored preferences and with sync. Stored
 * lists are read on the IO scope and shown from the main scope. Updates and full syncs go through
 * executeSyncCommands, each tagged with an event, and the two background EventBus handlers answer
 * those event types by reading storage again for the view.
 */
package app.notification.preference

import app.command.notification.BulkUpdateNotificationPreferencesCommand
import app.command.notification.GetNotificationPreferencesCommand
import app.events.sync.notification.NotificationEvent
import app.events.sync.notification.NotificationPreferenceEvent
import app.notification.repo.NotificationPreferenceRepository
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.course.nextup.shouldHandle
import com.branera.core.model.notification.CoreNotificationPreference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationPreferencesPresenter(
    syncServiceProvider: SyncServiceProvider,
    view: NotificationPreferencesView?,
    coroutineContextProvider: CoroutineContextProvider,
    private val getNotificationPreferencesCommand: GetNotificationPreferencesCommand,
    private val bulkUpdateNotificationsCommand: BulkUpdateNotificationPreferencesCommand,
    private val preferenceManager: NotificationPreferenceRepository
) : BasePresenter<NotificationPreferencesPresenter.NotificationPreferencesView>(
    syncServiceProvider,
    view,
    coroutineContextProvider
) {
    fun updatePreference(preference: CoreNotificationPreference?) {
        if (preference == null) return
        // The command carries its input as state, so entity is set to a one-item list just before
        // it runs.
        bulkUpdateNotificationsCommand.entity = listOf(preference)
        // The key joins the event class name and the type id, e.g. an id of 7 gives
        // "NotificationPreferenceEvent|7"; a null id is written as "null".
        executeSyncCommands(
            NotificationPreferenceEvent(preference),
            listOf(bulkUpdateNotificationsCommand),
            "${NotificationPreferenceEvent::class.java.simpleName}|${preference.type?.id}"
        )
    }

    fun syncPreferences() {
        executeSyncCommands(
            NotificationEvent(),
            listOf(getNotificationPreferencesCommand)
        )
    }

    fun getStoredPreferences(): Deferred<List<CoreNotificationPreference>> =
        coroutineContextProvider.ioScope().async {
            preferenceManager.getAllPreferences()
        }

    fun fetchPreferences(refreshFromWeb: Boolean) {
        coroutineContextProvider.mainScope().launch {
            getStoredPreferences().await().also {
                // An empty cache leaves the view untouched instead of showing an empty list.
                if (it.isNotEmpty()) {
                    view?.showPreferences(it)
                }
            }
            // Sync starts only after the stored list has been read, so cached data appears first.
            if (refreshFromWeb) {
                syncPreferences()
            }
        }
    }

    /**
     * Re-reads storage with refreshFromWeb false, so handling this event never starts another
     * sync.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: NotificationEvent) {
        if (event.shouldHandle()) {
            fetchPreferences(
                false
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: NotificationPreferenceEvent) {
        if (event.shouldHandle()) {
            // The view gets the stored copy found by the event's type id, not the event's own
            // object; nothing is shown if none is stored.
            val pref = preferenceManager.getPreference(event.preference.type?.id)
            pref?.run {
                runInBackground {
                    view?.showPreferenceUpdate(this)
                }
            }
        }
    }

    interface NotificationPreferencesView {
        fun showPreferences(preferences: List<CoreNotificationPreference>)
        fun showPreferenceUpdate(preference: CoreNotificationPreference)
    }

}
