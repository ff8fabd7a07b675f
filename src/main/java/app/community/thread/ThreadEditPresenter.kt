/*
 * Backs a screen that creates or edits a thread in a community group, where the thread kind is a
 * ThreadType. loadEditState loads the selectable kinds and the existing thread on the IO scope,
 * then hands both to the view on the main scope and keeps the thread in editThread.
 * setThreadOption records the user's choice. saveThread then builds or reuses a thread from the
 * inputs and that choice and runs the create or update sync command. Both commands report through
 * a SyncResultEvent for the group, and onEvent turns it into a saved or error state on the view.
 */
package app.community.thread

import app.community.thread.command.CreateCommunityThreadCommand
import app.community.thread.command.UpdateCommunityThreadCommand
import app.data.manager.community.CommunityThreadManager
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.community.thread.ThreadEditPresenter.ThreadEditView
import app.events.group.SyncResultEvent
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.UserSubscriptionState
import com.branera.branera.model.community.CommunityThread
import com.branera.branera.model.community.CommunityThreadOptions
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThreadEditPresenter(
        syncServiceProvider: SyncServiceProvider,
        view: ThreadEditView?,
        coroutineContextProvider: CoroutineContextProvider,
        val groupId: Int,
        val threadId: Int?,
        val threadManager: CommunityThreadManager,
        val parameterManager: AppSettings,
        val createCommunityThreadCommand: CreateCommunityThreadCommand,
        val updateCommunityThreadCommand: UpdateCommunityThreadCommand
) : BasePresenter<ThreadEditView?>(syncServiceProvider, view, coroutineContextProvider, register = false) {

    /**
     * Null until loadEditState finds a thread. Whether it is set decides update or create in
     * saveThread and the isUpdate flag in onEvent.
     */
    var editThread: CommunityThread? = null

    /**
     * Makes sure the guide text is shown at most once for each presenter instance.
     */
    var hasAlreadyAddedGuideText = false

    var currentThreadOption: ThreadType = ThreadType.GENERAL

    fun saveThread(title: String, body: String) {
        when {
            title.isBlank() || body.isBlank() -> view?.showSaveError()
            else -> {
                // An edited thread is changed in place. A new one starts visible with every flag
                // off.
                val thread = editThread ?: CommunityThread(
                        communityGroupId = groupId,
                        options = CommunityThreadOptions(
                                visible = true,
                                announcement = false,
                                achievement = false,
                                guide = false
                        )
                )
                thread.header = title
                thread.description = body
                // Each flag is true only for its matching kind, so at most one is set, and GENERAL
                // clears all three. If the thread's options are null, these assignments are
                // skipped.
                thread.options?.announcement = currentThreadOption == ThreadType.ANNOUNCEMENT
                thread.options?.achievement = currentThreadOption == ThreadType.ACHIEVEMENT
                thread.options?.guide = currentThreadOption == ThreadType.GUIDE
                if (editThread != null) {
                    view?.showUpdateProgress()
                    updateCommunityThreadCommand.entity = thread
                    executeSyncCommands(SyncResultEvent(groupId), listOf(updateCommunityThreadCommand))
                } else {
                    view?.showCreateProgress()
                    createCommunityThreadCommand.entity = thread
                    executeSyncCommands(SyncResultEvent(groupId), listOf(createCommunityThreadCommand))
                }
            }
        }
    }

    /**
     * The three basic kinds are always offered, and ANNOUNCEMENT is added only for admins. An
     * admin gets four entries; any other subscription state gets three.
     */
    fun loadOptions() = coroutineContextProvider.ioScope.async {
        mutableListOf<ThreadType>().apply {
            add(ThreadType.GENERAL)
            add(ThreadType.ACHIEVEMENT)
            add(ThreadType.GUIDE)
            when (parameterManager.userSubscriptionState) {
                UserSubscriptionState.Admin -> add(ThreadType.ANNOUNCEMENT)
                else -> {}
            }

        }
    }

    fun loadThread() = coroutineContextProvider.ioScope.async { threadManager.findThreadById(threadId) }

    fun addGuideText(option: ThreadType) {
        when {
            option == ThreadType.GUIDE && !hasAlreadyAddedGuideText -> {
                view?.showGuideText()
                hasAlreadyAddedGuideText = true
            }
        }
    }

    fun loadEditState() {
        coroutineContextProvider.mainScope.launch {
            // The options are awaited before the thread, so both are ready before the view is
            // called.
            val options = loadOptions().await()
            editThread = loadThread().await()
            // When no thread was found, the selection is derived from null options.
            view?.showOptions(options, ThreadType.fromOptions(editThread?.options))
            editThread?.let {
                view?.showThread(it)
            }
        }
    }

    fun setThreadOption(value: ThreadType) {
        // Guide text is triggered only by a change of kind. Choosing GUIDE from GENERAL shows it,
        // and choosing GUIDE again while it is selected does nothing. After it has been shown
        // once, switching back to GUIDE also does nothing.
        if (currentThreadOption != value) {
            addGuideText(value)
        }
        currentThreadOption = value
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SyncResultEvent) {
        // Results for other groups are ignored. The handler runs on the main thread, so the view
        // is updated directly.
        if (event.groupId != groupId) return
        when {
            event.isSuccessful -> view?.showSaved(editThread != null)
            else -> view?.showSaveError()
        }
    }


    interface ThreadEditView {
        fun showCreateProgress()
        fun showUpdateProgress()
        fun showSaved(isUpdate: Boolean)
        fun showGuideText()
        fun showOptions(options: List<ThreadType>, selected: ThreadType)
        fun showSaveError()
        fun showThread(thread: CommunityThread)
    }

    companion object {
        const val TITLE_MAX_LENGTH = 80
    }
}
