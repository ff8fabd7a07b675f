/*
 * Drives the screen for one community thread, loading the thread, its group and its non-blank
 * messages through the managers on the IO scope and passing them to the view from a main-scope
 * coroutine in reloadData. A server refresh runs as a sync command, and its completion event calls
 * reloadData again with local data only. Two concurrent maps cache, per message or thread id, the
 * total score and the current user's own rating status. They are filled from the local tables,
 * from search results and from posted-rating events. Moderation options are allowed to admins, and
 * non-admins may only edit their own messages.
 */
package app.community.message

import android.content.Context
import analytics.event.ContentType
import app.event.RatingEvent
import app.event.SearchEvent
import app.ratings.Rateable
import app.ratings.RatingCallback
import app.ratings.dialog.RatingsDialog
import app.storage.scope.CoroutineContextProvider
import app.playback.settings.AppSettings
import app.storage.tables.RatingsTable
import app.storage.tables.UserRatingTable
import command.ratings.RatingsCommandFactory
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.community.db.CommunitySubscriptionTable
import app.course.nextup.isFailed
import app.data.manager.community.CommunityGroupManager
import app.data.manager.community.CommunityMessageManager
import app.data.manager.community.CommunityThreadManager
import app.events.rating.RatingEvent as RatingScoreEvent
import app.events.thread.CommunityMessagesChangedEvent
import app.events.thread.ThreadMessagesChangedEvent
import app.rating.RatingType
import app.resources.ids.community.command.DeleteCommunityMessageCommand
import app.resources.ids.community.command.ListThreadMessagesCommand
import com.branera.core.model.UserSubscriptionState
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.core.model.ratings.RatingStatus
import com.branera.core.model.ratings.UserRating
import com.branera.core.retrofit.ratings.RatingsService
import com.branera.branera.R
import com.branera.branera.model.community.CommunityGroup
import com.branera.branera.model.community.CommunityMessage
import com.branera.branera.model.community.CommunityMessageAdminOption
import com.branera.branera.model.community.CommunityThread
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The scopes under the names this presenter uses. */
private val CoroutineContextProvider.ioContext get() = ioScope
private val CoroutineContextProvider.uiContext get() = mainScope

/** The score event's fields under the names this presenter uses. */
private val RatingScoreEvent.modelId get() = threadId
/**
 * searchRating builds the score event from the id, the uid and the callback, and the handler for
 * that event reads them back through these three names.
 */
private val RatingScoreEvent.uid get() = searchPrefix
private val RatingScoreEvent.callback get() = ratingsCallback

/**
 * Receives sync results as bus events through the onEvent handlers and rating callbacks through
 * the view-holder listener.
 */
class CommunityThreadPresenter(
    syncServiceProvider: SyncServiceProvider,
    view: CommunityThreadView,
    coroutineContextProvider: CoroutineContextProvider,

    private val threadId: Int,

    private val messageManager: CommunityMessageManager,
    private val threadManager: CommunityThreadManager,
    private val groupManager: CommunityGroupManager,
    private val subscriptionDao: CommunitySubscriptionTable,

    private val listThreadMessagesCommand: ListThreadMessagesCommand,
    private val deleteCommunityMessageCommand: DeleteCommunityMessageCommand,
    private val parameterManager: AppSettings,
    private val searchRatingsCommandBuilder: RatingsCommandFactory,
    private val ratingsDialogProvider: RatingsDialog,

    private val userRatingsDao: UserRatingTable,
    private val ratingsDao: RatingsTable
) : BasePresenter<CommunityThreadPresenter.CommunityThreadView>(syncServiceProvider, view, coroutineContextProvider),
    CommunityMessageViewHolder.ViewHolderListener {

    interface CommunityThreadView {
        fun showThreadHeader(thread: CommunityThread?, groupName: String?, subscribed: Boolean)
        fun showMessages(threadAuthorMemberId: Int?, message: List<CommunityMessage>, invalidateCache: Boolean)
        fun showError(message: Key)
        fun showRatingUpdated(messageId: Int)
        fun hideLoading()
        fun showUserRating(messageId: Int, rating: RatingStatus)
        fun showEditMessage(message: CommunityMessage)
        fun showEmptyState()
    }

    /**
     * Set by reloadData; group must be loaded after thread because its lookup uses thread's
     * communityGroupId.
     */
    private var thread: CommunityThread? = null
    private var group: CommunityGroup? = null

    /**
     * Id to score sum. Written from IO coroutines, from background bus handlers and from rating
     * callbacks, so both maps are concurrent.
     */
    private val ratingsMap = ConcurrentHashMap<Int, Int>()
    /**
     * Id to the current user's status; a missing entry is read everywhere as NEUTRAL.
     */
    private val userRatingMap = ConcurrentHashMap<Int, RatingStatus>()

    /**
     * Drops messages whose text is null, empty or whitespace only, so they never reach the view or
     * the empty-state check.
     */
    private fun loadMessages() = coroutineContextProvider.ioContext.async {
        val list = messageManager.loadMessages(threadId)
        return@async list.filter { it.text.isNullOrBlank() == false }
    }

    override fun submitRating(chatId: Int?, ratingsType: Rateable, callback: RatingCallback<Int>?) {
        // Always an initial call, so an uncached id gets a local score at once and one remote
        // search.
        loadRatingFor(chatId, callback, true, ratingsType)
    }

    /**
     * The shared command is reused, so its entity is overwritten on each delete; success posts
     * CommunityMessagesChangedEvent, which triggers a full reload.
     */
    private fun deleteMessage(message: CommunityMessage) {
        deleteCommunityMessageCommand.entity = message.id
        executeSyncCommands(CommunityMessagesChangedEvent(), listOf(deleteCommunityMessageCommand))
    }

    /**
     * Does nothing for a null id. The callback always gets the status first and may then get a
     * score: the cached one if present, or otherwise, on an initial call, the local table's sum.
     * That sum is 0 when there is no row, and it is cached before the search so later calls stop
     * at the cache.
     */
    private fun loadRatingFor(chatId: Int?, callback: RatingCallback<Int>?, isInitialCall: Boolean, ratingsType: Rateable) {
        chatId?.also {
            val uid = ratingsType.buildUid(it.toString())

            // unless the value has already been registered this will be in the Neutral state
            callback?.onStatusChanged(it, userRatingMap[it] ?: RatingStatus.NEUTRAL)

            val rating = ratingsMap[it]
            if (rating != null) {
                callback?.onRatingChanged(it, rating)
            } else if (isInitialCall) {
                val localRatings = ratingsDao.findByEntityId(uid)
                val ratingValue = localRatings?.score?.scoreSum ?: 0
                ratingsMap[it] = ratingValue
                callback?.onRatingChanged(it, ratingValue)

                searchRating(it, uid, callback) // Search for the new total score once
            }
        }
    }

    /**
     * The result arrives as a RatingScoreEvent, handled below, carrying this id, uid and callback;
     * the third argument is a key built from the SearchEvent class name, a pipe and the uid.
     */
    private fun searchRating(chatId: Int, uid: String, callback: RatingCallback<Int>?) {
        val searchRatingCommand = searchRatingsCommandBuilder.createCommand()
        searchRatingCommand.entity = uid

        executeSyncCommands(
            RatingScoreEvent(chatId, uid, callback), listOf(searchRatingCommand),
            SearchEvent::class.java.simpleName + "|" + uid
        )
    }


    /**
     * Reads every rating the last known user has made. Entity ids with the thread or message
     * prefix are stripped and parsed to an int id, and those that don't parse are skipped. A null
     * entity id becomes "" and, like any other prefix, is ignored.
     */
    private fun loadUserRatings() = coroutineContextProvider.ioContext.async {
        val userRatingHashMap = userRatingsDao.getRatingsByUser(parameterManager.lastKnownUserUuid)
        userRatingHashMap.forEach {
            val entityId = it.entityId ?: ""
            when {
                entityId.startsWith("community::thread::") -> {
                    val messageId = RatingType.COMMUNITY_THREAD.stripUidBase(entityId).toIntOrNull() ?: return@forEach
                    userRatingMap[messageId] = RatingStatus.getFromValue(it.score)
                }
                entityId.startsWith("community::message::") -> {
                    val messageId = RatingType.COMMUNITY_MESSAGE.stripUidBase(entityId).toIntOrNull() ?: return@forEach
                    userRatingMap[messageId] = RatingStatus.getFromValue(it.score)
                }
            }
        }
    }

    /**
     * A message with no creator id is never counted as the user's own.
     */
    private fun isOwnMessage(message: CommunityMessage): Boolean {
        val currentUserId = parameterManager.lastKnownUserId
        val selectedUserId = message.createdByMemberId
        return selectedUserId != null && currentUserId == selectedUserId
    }

    /**
     * A null message is reported as an auth failure before any permission check.
     */
    override fun onAdminOptionSelected(context: Context?, message: CommunityMessage?, option: CommunityMessageAdminOption) {
        if (message == null) {
            view?.showError(KeyRes(R.string.community_message_admin_option_auth_failure))
            return
        }
        // Admins get all four options; any other option value falls through the when and does
        // nothing.
        if (canModerate()) {
            when {
                option == CommunityMessageAdminOption.EDIT_MESSAGE -> {
                    view?.showEditMessage(message)
                }
                option == CommunityMessageAdminOption.DELETE_MESSAGE -> {
                    deleteMessage(message)
                }
                option == CommunityMessageAdminOption.UP_VOTE -> {
                    showRatingDialog(context, message.text, message.id, RatingType.COMMUNITY_MESSAGE, RatingStatus.POSITIVE)
                }
                option == CommunityMessageAdminOption.DOWN_VOTE -> {
                    showRatingDialog(context, message.text, message.id, RatingType.COMMUNITY_MESSAGE, RatingStatus.NEGATIVE)
                }
            }
        } else if (isOwnMessage(message) && option == CommunityMessageAdminOption.EDIT_MESSAGE) {
            view?.showEditMessage(message)
        } else {
            view?.showError(KeyRes(R.string.community_message_admin_option_auth_failure))
        }
    }

    /**
     * Updates the cached score by the change between the old and new status, not by the raw score.
     * The same status adds 0; a move to NEUTRAL subtracts the old intValue; any other move adds
     * |old|+|new|, negated when the new status is NEGATIVE. An id with no cached score starts from
     * 0, and a null score counts as 0.
     */
    private fun applyUserRating(modelId: Int, rating: UserRating) {
        val newRating = rating.score ?: 0

        // save the old rating
        val ratingStatus = RatingStatus.getFromValue(newRating)
        val oldRatingValue = userRatingMap[modelId] ?: RatingStatus.NEUTRAL

        // get the score
        var updateValue = when {
            oldRatingValue == ratingStatus -> 0
            ratingStatus == RatingStatus.NEUTRAL -> (oldRatingValue.intValue * -1)
            else -> Math.abs(oldRatingValue.intValue) + Math.abs(ratingStatus.intValue)
        }
        // make it negative if it's a down vote
        updateValue = if (ratingStatus == RatingStatus.NEGATIVE) (updateValue * -1) else updateValue

        // get the total and update the ratings with the new score
        ratingsMap[modelId] = (ratingsMap[modelId] ?: 0) + updateValue

        // reset the user rating
        userRatingMap[modelId] = RatingStatus.getFromValue(newRating)
    }

    /**
     * A null id does nothing, and content is not read. The target status is worked out from the
     * user's current cached status by applyNewRating. The outcome comes back later as a
     * RatingEvent, handled at the end of this class.
     */
    fun showRatingDialog(context: Context?, content: String?, entityId: Int?, ratingsType: Rateable, newRating: RatingStatus) {
        entityId?.let {
            // show the rating dialog
            val rating = userRatingMap[it] ?: RatingStatus.NEUTRAL
            val ratingStatus = rating.applyNewRating(newRating)
            val ratingsModel = RatingsDialog.buildPostRatingModel(
                ratingsType, it.toString(), ratingsType.defaultMessage, parameterManager.lastKnownUserUuid, ratingStatus
            )
            // COMMUNITY_MESSAGE is passed as the content type whatever ratingsType is.
            ratingsDialogProvider.postRating(context, ContentType.COMMUNITY_MESSAGE, ratingsType, ratingsModel, false)
        }
    }

    /**
     * Only the Admin subscription state counts; every other state is treated as a regular member.
     */
    override fun canModerate(): Boolean {
        return parameterManager.userSubscriptionState == UserSubscriptionState.Admin
    }

    /**
     * Admins are always treated as subscribed without a query. Otherwise a subscription row must
     * exist for the loaded group's id and the last known user id, and the group id is null if no
     * group was found.
     */
    private fun checkSubscribed() = coroutineContextProvider.ioContext.async {
        return@async if (!canModerate()) {
            val subscription = subscriptionDao.findSubscription(group?.id, parameterManager.lastKnownUserId)
            subscription != null
        } else {
            true
        }
    }

    private fun loadGroup() = coroutineContextProvider.ioContext.async {
        return@async groupManager.findGroupById(thread?.communityGroupId)
    }

    private fun loadThread() = coroutineContextProvider.ioContext.async {
        return@async threadManager.findThreadById(threadId)
    }

    /**
     * Each load is awaited in turn, so thread, group, messages and user ratings are all in place
     * before the header is shown. invalidateCache is true only for a local-only reload. A swipe
     * refresh or an empty list skips showMessages.
     */
    fun reloadData(refreshFromWeb: Boolean, swipeRefresh: Boolean = false) {
        coroutineContextProvider.uiContext.launch {
            thread = loadThread().await()
            group = loadGroup().await()

            val list = loadMessages().await()
            loadUserRatings().await()
            val groupName = group?.name
            view?.showThreadHeader(thread, groupName, checkSubscribed().await())
            if (list.isNotEmpty() && swipeRefresh == false) {
                view?.showMessages(thread?.createdByMemberId, list, refreshFromWeb == false)
            }
            // With a server refresh the empty state is decided by the sync result, not here, so an
            // empty local list does not flash the empty screen first.
            if (refreshFromWeb) {
                // load from server, and handle the response for the refresh
                loadThreadMessages(list.isEmpty())
            } else if (list.isEmpty()) {
                view?.showEmptyState()
            }
        }
    }

    /**
     * Tells the sync event whether the local list was empty when the refresh started.
     */
    private fun loadThreadMessages(emptyState: Boolean) {
        listThreadMessagesCommand.entity = threadId
        executeSyncCommands(ThreadMessagesChangedEvent(threadId, emptyState), listOf(listThreadMessagesCommand))
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: ThreadMessagesChangedEvent) {
        // Events for other threads are ignored. Success reloads local data with refreshFromWeb
        // false, so the refresh loop ends there. A result that is neither successful nor failed
        // does nothing.
        if (event.threadId == threadId) {
            if (event.isSuccessful == true) {
                // the messages were synced; show the local data
                reloadData(false)
            } else if (event.isFailed() == true) {
                view?.hideLoading()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: CommunityMessagesChangedEvent) {
        // Reloads with a server refresh on every successful event; there is no thread-id check.
        if (event.isSuccessful == true) {
            reloadData(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: RatingScoreEvent) {
        if (!event.isSuccessful) return

        // Rereads the local table after the search and overwrites the cached score, using 0 when
        // there is no row; the callback is then invoked through runInBackground.
        val localRatings = ratingsDao.findByEntityId(event.uid)
        val scoreSum = localRatings?.score?.scoreSum ?: 0
        ratingsMap[event.modelId] = scoreSum

        runInBackground { event.callback?.onRatingChanged(event.modelId, scoreSum) }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: RatingEvent) {
        if (!event.isSuccessful) return

        // Message and thread ratings are told apart by rating name. A missing uid becomes "" and
        // fails to parse, so the event is dropped, as it is without a sync result. Only a
        // PostRatingResponse changes the cache.
        if (event.ratingsType.ratingName == RatingType.COMMUNITY_MESSAGE.ratingName) {
            val entityId = event.postRatingModel.modelUid

            val messageId = RatingType.COMMUNITY_MESSAGE.stripUidBase(entityId ?: "").toIntOrNull()
            val syncEntityResult = event.syncResult?.syncEntityResult

            if (syncEntityResult == null || messageId == null) return

            if (syncEntityResult is RatingsService.PostRatingResponse) {

                // Post-Rating successful; update the local values
                applyUserRating(messageId, syncEntityResult.toUserRating())

                view?.showRatingUpdated(messageId)
            }
        } else if (event.ratingsType.ratingName == RatingType.COMMUNITY_THREAD.ratingName) {
            val entityId = event.postRatingModel.modelUid

            val uid = RatingType.COMMUNITY_THREAD.stripUidBase(entityId ?: "").toIntOrNull()
            val syncEntityResult = event.syncResult?.syncEntityResult

            if (syncEntityResult == null || uid == null) return

            if (syncEntityResult is RatingsService.PostRatingResponse) {

                // Post-Rating successful; update the local values
                applyUserRating(uid, syncEntityResult.toUserRating())

                // The score and status are read back from the maps after applyUserRating, with
                // NEUTRAL when there is no status.
                runInBackground {
                    val rating = ratingsMap[uid] ?: 0
                    val userRating = userRatingMap[uid]
                    view?.showUserRating(rating, userRating ?: RatingStatus.NEUTRAL)
                }
            }
        }
    }
}
