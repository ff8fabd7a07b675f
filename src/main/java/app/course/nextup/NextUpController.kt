/*
 * Finds the first uncompleted syllabus item of one course and hands it to an attached Callback,
 * syncing the course syllabus and looking again when the local tables have none. Each load runs
 * the table query on the IO scope and delivers the result on the main scope. A miss calls
 * requestSync, and the sync result comes back through the EventBus subscriber onEventMainThread,
 * which starts the next attempt with a higher tryCount. A found item is cached, replayed by attach
 * and sent out by postNextUpEvent.
 */
package app.course.nextup

import h.d.b.e0.a.syllabus.CourseSyllabusCommandFactory
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.events.CourseTryEvent as CourseSyllabusSyncEvent
import app.events.UpNextEvent
import app.events.bus.EventPublisher
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceCallback
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.LegacyCategory
import com.branera.core.sync.service.SyncService
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.SyllabusItem
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NextUpController(private val courseSyllabusCommandBuilder: CourseSyllabusCommandFactory,
                       private val syllabusItemDao: SyllabusItemTable,
                       private val syllabusItemProgressDao: SyllabusItemProgressTable,
                       private val eventBus: EventPublisher,
                       private val coroutineContextProvider: CoroutineContextProvider,
                       private val courseId: String,
                       syncServiceProvider: SyncServiceProvider) {

    private var callback: Callback? = null

    /**
     * Cleared at the start of every load, so postNextUpEvent sends null until that load finds an
     * item.
     */
    private var nextUpSyllabusItem: SyllabusItem? = null

    /**
     * Stays null until the provider reports a connection; until then requestSync and the listener
     * registrations do nothing.
     */
    private var syncService: SyncService? = null

    init {
        syncServiceProvider.registerListener(object : SyncServiceCallback {
            override fun onServiceConnected(service: SyncService) {
                syncService = service
            }
        })
    }

    /**
     * Replays a cached item at once, so a callback attached after a finished load still receives
     * it.
     */
    fun attach(callback: Callback) {
        this.callback = callback
        this.nextUpSyllabusItem?.let {
            callback.onItemLoaded(it)
        }
    }

    fun detach() {
        syncService?.unregisterListener(this)
        this.callback = null
    }

    private fun requestSync(tryCount: Int) {
        val syncCommand = courseSyllabusCommandBuilder.createCommand().apply {
            entity = Content(courseId)
        }
        // Registering here is what lets onEventMainThread receive the sync result; the event
        // carries tryCount so the reply can continue the count.
        syncService?.registerListener(this)
        syncService?.syncWithAuthentication(
                CourseSyllabusSyncEvent(courseId, tryCount),
                arrayListOf(syncCommand))
    }

    fun loadNextUp() = loadNextUpWithRetry(0)

    fun loadNextUpWithRetry(tryCount: Int) {
        nextUpSyllabusItem = null
        // With no callback attached the load returns before querying, so nothing is fetched.
        if (callback == null) {
            return
        }
        coroutineContextProvider.mainScope().launch {
            val nextUpItem = fetchNextUpItem().await()
            if (nextUpItem != null) {
                nextUpSyllabusItem = nextUpItem
                callback?.onItemLoaded(nextUpItem)
            } else {
                // Sync the syllabus and look again; give up after the third sync
                when {
                    // tryCount 0, 1 and 2 each request a sync; a successful reply reloads with its
                    // tryCount + 1, so a miss at tryCount 3 reports the error instead.
                    tryCount <= 2 -> requestSync(tryCount)
                    else -> callback?.onError(R.string.course_syllabus_download_error)
                }
            }
        }
    }

    private fun fetchNextUpItem(): Deferred<SyllabusItem?> {
        return coroutineContextProvider.ioScope().async {
            syllabusItemDao.findFirstUncompletedItem(Content(courseId))
        }
    }

    fun postNextUpEvent() {
        eventBus.post(UpNextEvent(nextUpSyllabusItem, LegacyCategory.LINUX))
    }

    /**
     * Results for other courses are ignored, as is every result while no callback is attached; a
     * matching result unregisters this listener whether it succeeded or failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CourseSyllabusSyncEvent) {
        callback?.let {
            when {
                event.isSuccessful() -> {
                    if (event.courseId == courseId) {
                        loadNextUpWithRetry(event.tryCount + 1)
                        syncService?.unregisterListener(this)
                    }
                }
                else -> if (event.courseId == courseId) {
                    syncService?.unregisterListener(this)
                    it.onError(R.string.course_syllabus_download_error)
                }
            }
        }
    }

    interface Callback {
        fun onItemLoaded(syllabusItem: SyllabusItem)
        fun onError(errorMessage: Int)
    }
}
