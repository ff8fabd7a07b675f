/*
 * Drives a screen that writes a new message into a thread or edits an existing one, and the mode
 * depends on whether messageId is set. saveMessage checks the text and routes it to createMessage
 * or updateMessage. Each of these fills a shared command entity, shows progress and starts a sync
 * tagged with an event. The matching onEvent handler filters the posted result by thread, and by
 * message for edits, then reports it to the view and closes the view on success. refreshMessage
 * loads the stored message on the IO scope and fills the view with its text or the new-message
 * state.
 */
package app.community.message2

import app.resources.ids.community.command.CreateCommunityMessageCommand
import app.resources.ids.community.command.UpdateCommunityMessageCommand
import app.events.thread.CreateMessageEvent
import app.events.thread.UpdateMessageEvent
import app.data.manager.community.CommunityMessageManager
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.community.CommunityMessage
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageEditPresenter(
        syncServiceProvider: SyncServiceProvider,
        view: MessageEditView,
        coroutineContextProvider: CoroutineContextProvider,
        val threadId: Int,
        val messageId: Int?,
        val messageManager: CommunityMessageManager,
        val createCommunityMessageCommand: CreateCommunityMessageCommand,
        val updateCommunityMessageCommand: UpdateCommunityMessageCommand
) : BaseSyncPresenter<MessageEditPresenter.MessageEditView>(syncServiceProvider, view, coroutineContextProvider) {

    /**
     * Filled only by refreshMessage; the save path never reads it.
     */
    var message: CommunityMessage? = null

    fun saveMessage(text: String) {
        when {
            // Blank covers empty and whitespace-only text, so "   " shows the error and no sync
            // starts.
            text.isBlank() -> view?.showError(KeyRes(R.string.community_messages_create_error_blank))
            isEditMode() -> updateMessage(text)
            else -> createMessage(text)
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CreateMessageEvent) {
        // Results for other threads are ignored, so an editor reacts only to saves for its own
        // thread.
        if (event.threadId != threadId) return
        // The subscriber runs on a background thread, and the view calls are made inside
        // launchCoroutine.
        this.launchCoroutine {
            when {
                event.isSuccessful -> {
                    view?.showError(KeyRes(R.string.community_messages_create_success_create))
                    view?.close()
                }
                else -> view?.showError(KeyRes(R.string.community_messages_create_error_create))
            }
        }
    }

    fun createMessage(text: String) {
        // The command instance is reused, and its entity is overwritten on each call. The new
        // message carries only text and threadId.
        createCommunityMessageCommand.entity = CommunityMessage(text = text, threadId = threadId)
        view?.showCreateProgress()
        startSyncAlternate(CreateMessageEvent(threadId), listOf(createCommunityMessageCommand))
    }

    fun updateMessage(text: String) {
        // The id comes from messageId, so the update does not wait for refreshMessage.
        updateCommunityMessageCommand.entity = CommunityMessage(id = messageId, text = text)
        view?.showUpdateProgress()
        // saveMessage reaches this only in edit mode, where messageId is non-null, so the -1
        // fallback is not used on that path. The event carries the id so the update handler can
        // match it.
        startSyncAlternate(UpdateMessageEvent(threadId, messageId ?: -1), listOf(updateCommunityMessageCommand))
    }

    fun requestMessage() = coroutineContextProvider.ioScope.async { messageManager.findMessageById(messageId) }

    fun refreshMessage() {
        coroutineContextProvider.mainScope.launch {
            message = requestMessage().await()
            // A stored message with null text shows an empty field. When no message is found, the
            // view switches to the new-message state.
            message?.let { view?.showMessageText(it.text ?: "") }
                    ?: view?.showNewMessageState()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: UpdateMessageEvent) {
        if (event.threadId != threadId) return
        // A presenter in create mode, with a null messageId, never reacts to update results, even
        // for its own thread.
        if (messageId == null || messageId != event.messageId) return
        this.launchCoroutine {
            when {
                event.isSuccessful -> {
                    view?.showError(KeyRes(R.string.community_messages_create_success_update))
                    view?.close()
                }
                else -> view?.showError(KeyRes(R.string.community_messages_create_error_create))
            }
        }
    }

    fun isEditMode() = messageId != null

    interface MessageEditView {
        fun showUpdateProgress()
        fun close()
        fun showMessageText(text: String)
        fun showCreateProgress()
        fun showNewMessageState()
        fun showError(error: Key)
    }
}
