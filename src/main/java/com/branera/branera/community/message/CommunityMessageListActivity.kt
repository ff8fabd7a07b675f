/*
 * Shows one community thread: its header, its rating controls and the list of its messages, and it
 * acts as the view that the thread presenter drives. On create it fills the list through the
 * presenter, which calls back into the show and hide methods to bind the header, the messages, the
 * empty state or a load-failure snackbar. The presenter and the adapter come from an
 * activity-level Kodein scope, so both work with the same presenter built for this thread id.
 * Writing a new message or editing one opens the edit screen for a result, and a result of OK
 * triggers a reload.
 */
package com.branera.branera.community.message

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.analytics.community.CommunityThreadViewedEvent
import app.base.activity.BaseActivity
import app.community.message.CommunityMessageAdapter
import app.community.message.CommunityThreadPresenter
import app.rating.RatingType
import app.ratings.RatingCallback
import app.resources.ids.ViewIdConstants
import app.util.SnackbarHelper
import app.util.TimeFormat
import analytics.event.TrackedEvent

import com.google.android.material.snackbar.Snackbar
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.core.model.ratings.RatingStatus
import com.branera.core.ui.AsyncWebLoadImageView
import com.branera.core.util.RecyclerViewInitializer
import com.branera.core.widget.LALoadingNothingHereView
import com.branera.core.widget.recyclerview.CoreRecyclerView
import com.branera.branera.R
import com.branera.branera.community.message.edit.EditCommunityMessageActivity
import com.branera.branera.model.community.CommunityMessage
import com.branera.branera.model.community.CommunityThread
import com.branera.branera.model.community.CommunityThreadOptions

import org.joda.time.DateTime
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

class CommunityMessageListActivity : BaseActivity(), CommunityThreadPresenter.CommunityThreadView {

    /**
     * Keys and numbers shared by this screen and the activities that start it or return to it.
     */
    companion object {
        /**
         * Intent extra that carries the thread id, read by getThreadId.
         */
        const val MESSAGE_LIST_THREAD_ID = "MESSAGE_LIST_THREAD_ID"
        /**
         * Request code used for both new replies and edits, so onActivityResult reloads after
         * either one.
         */
        const val REQUEST_CODE_NEW_MESSAGE = 42356
        /**
         * Turns millisecond differences into seconds for TimeFormat.formatTimeAgo.
         */
        const val MILLIS_DIVIDER = 1000
    }

    /**
     * Resolved from this activity's own Kodein scope, so it is the singleton presenter bound
     * below.
     */
    private val controller by instance<CommunityThreadPresenter>()

    /**
     * Built by the provider binding below around the same presenter singleton.
     */
    private val adapter by instance<CommunityMessageAdapter>()

    override val contentViewId = R.layout.activity_community_message_list2

    /**
     * The scope is built lazily, so getThreadId reads the intent only when the presenter is first
     * requested, which is after the activity already has its intent.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)

        // Singleton within this scope, so the adapter and the controller property share one
        // presenter that holds this activity as its view.
        bind<CommunityThreadPresenter>() with singleton {
            CommunityThreadPresenter(
                instance(),
                this@CommunityMessageListActivity,
                instance(),
                getThreadId(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance()
            )
        }

        bind<CommunityMessageAdapter>() with provider { CommunityMessageAdapter(instance<CommunityThreadPresenter>()) }
    }

    override fun getPrimaryAnalyticsEvent(): TrackedEvent {
        return CommunityThreadViewedEvent()
    }

    /**
     * Gives -1 when the intent is null or has no thread id extra.
     */
    private fun getThreadId(): Int {
        return intent?.getIntExtra(MESSAGE_LIST_THREAD_ID, -1) ?: -1
    }

    private fun getToolbar() = findViewById<Toolbar?>(R.id.activity_community_message_list2_toolbar)

    /**
     * Opens the editor for an existing message, and the shared request code makes a successful
     * save reload the thread.
     */
    override fun showEditMessage(messageToEdit: CommunityMessage) {
        startActivityForResult(
            EditCommunityMessageActivity.createIntent(this, getThreadId(), messageToEdit.id),
            REQUEST_CODE_NEW_MESSAGE
        )
    }

    /**
     * Binds a page of messages. With reset set, it stops the pull-to-refresh spinner. It hides the
     * empty view only when messages arrived, and it always enables swipe again, because
     * hideRefreshing turns it off.
     */
    override fun showMessages(threadId: Int?, messages: List<CommunityMessage>, reset: Boolean) {
        if (reset){
            findViewById<SwipeRefreshLayout?>(
                ViewIdConstants.activity_community_message_list2_swipe_refresh)?.isRefreshing = false
        }

        if (messages.isNotEmpty()) {
            findViewById<LALoadingNothingHereView?>(
                ViewIdConstants.activity_community_message_list2_nothing_here_root
            )?.also {
                SnackbarHelper.setVisibilityIfNeeded(it, View.GONE)
            }
        }

        findViewById<SwipeRefreshLayout?>(
            ViewIdConstants.activity_community_message_list2_swipe_refresh)?.isEnabled = true

        // The thread id is passed to the adapter as its owner id before the rows are replaced.
        adapter.setOwnerId(threadId)
        adapter.refreshList(messages)
    }

    /**
     * Shows the thread's total score and colours the vote arrows for the user's own vote.
     */
    override fun showUserRating(currentRating: Int, userRating: RatingStatus) {
        findViewById<TextView?>(ViewIdConstants.activity_community_message_list2_upvote_total)
            ?.text = currentRating.toString()
        updateVoteIcons(userRating)
    }

    /**
     * Colours the collapsing header and the toolbar, tints the back arrow, and re-sets the toolbar
     * title as a span so the title text gets titleTextColor.
     */
    private fun applyThemeColors(
        @ColorInt primaryColor: Int, @ColorInt titleTextColor: Int
    ) {
        // Set header background color
        findViewById<ConstraintLayout?>(ViewIdConstants.activity_community_message_list2_collapsing_root)
            ?.setBackgroundColor(primaryColor)

        // Tint the back arrow icon
        getToolbar()?.navigationIcon?.mutate()?.colorFilter =
            PorterDuffColorFilter(titleTextColor, PorterDuff.Mode.SRC_ATOP)

        // A single drawable is used as the toolbar background so it matches the header colour.
        val colorDrawable = ColorDrawable(primaryColor)

        getToolbar()?.apply {
            setBackgroundDrawable(colorDrawable)
            // Inside this block, title still means the toolbar's title, so the span covers its
            // full length, and a null title gives an empty span.
            SpannableString(title ?: "").apply {
                setSpan(
                    ForegroundColorSpan(titleTextColor), 0, title?.length
                        ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                title = this
            }
        }
    }

    /**
     * Maps a flag to VISIBLE or GONE and does nothing when the view is missing.
     */
    private fun setViewVisible(view: View?, visible: Boolean) {
        view?.also {
            SnackbarHelper.setVisibilityIfNeeded(
                it, if (visible) { View.VISIBLE } else { View.GONE }
            )
        }
    }

    /**
     * Switches to the "nothing here" view, and a tap on it starts a network reload.
     */
    override fun showEmptyState() {
        hideRefreshing()
        // The empty view has no background, so rows left from before (a deleted last message) are cleared.
        adapter.refreshList(emptyList())

        findViewById<LALoadingNothingHereView?>(
            ViewIdConstants.activity_community_message_list2_nothing_here_root
        )?.apply {
            SnackbarHelper.setVisibilityIfNeeded(this, View.VISIBLE)
            showContent()
            setOnClickListener {
                refreshFromNetwork()
            }
        }
    }

    /**
     * Turns off both the spinner and swipe-to-refresh while the empty or error state shows, and
     * showMessages turns swipe back on.
     */
    private fun hideRefreshing() {
        findViewById<SwipeRefreshLayout?>(
            ViewIdConstants.activity_community_message_list2_swipe_refresh)?.apply {
            SnackbarHelper.setEnabledIfNeeded(this, false)
            SnackbarHelper.setRefreshingIfNeeded(this, false)
        }
    }

    /**
     * Binds the thread header, the reply entry and the rating controls. A null thread skips the
     * header text but still wires the reply and rating handlers, which then work with a null id.
     */
    override fun showThreadHeader(thread: CommunityThread?, theme: String?, isSubscribed: Boolean) {
        thread?.also { _thread ->
            findViewById<TextView?>(ViewIdConstants.activity_community_message_list2_title)?.apply {
                // Header and description are parsed as HTML, and a null value shows as empty text.
                text = HtmlCompat.fromHtml(_thread.header ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            findViewById<TextView?>(ViewIdConstants.activity_community_message_list2_body)?.apply {
                text = HtmlCompat.fromHtml(_thread.description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            _thread.member?.apply {
                findViewById<AsyncWebLoadImageView?>(
                    ViewIdConstants.activity_community_message_list2_avatar
                )?.layoutWithCache(this)

                findViewById<TextView?>(ViewIdConstants.activity_community_message_list2_username)
                    ?.text = getNameToDisplay()

                // The last update time wins over the creation time. If both are null, now is used,
                // which gives an age of 0 seconds.
                val updatedAt = this.updatedAt
                val createdAt = this.createdAt ?: DateTime.now()
                val createdType = updatedAt ?: createdAt

                findViewById<TextView?>(ViewIdConstants.activity_community_message_list2_created)?.apply {
                    // Age in whole seconds: for example, a time 90,500 ms ago gives 90,500 / 1000
                    // = 90.
                    text = TimeFormat.formatTimeAgo(
                        (DateTime.now().millis - createdType.millis) / MILLIS_DIVIDER,
                        this@CommunityMessageListActivity
                    )
                }

                findViewById<TextView?>(ViewIdConstants.activity_community_message_list2_edited)?.apply {
                    // The thread counts as edited when it has a lastEditedByMemberId, as a message does.
                    visibility = if (_thread.lastEditedByMemberId != null) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }

                setViewVisible(
                    findViewById(
                        ViewIdConstants.activity_community_message_list2_tag_admin
                    ), this.isAdmin
                )
            }

            // Sets the option icons and picks the header theme colours.
            applyThreadOptions(_thread.options)

            _thread.messageCount?.apply {
                findViewById<TextView?>(ViewIdConstants.activity_community_message_list2_reply_count)?.apply {
                    // The message count is shown as an integer.
                    text = toInt().toString()
                }
            }
        }

        // Only subscribed users get a click handler that opens the editor for a new reply. Others
        // see only a hint that they must subscribe.
        if (isSubscribed) {
            findViewById<RelativeLayout?>(
                ViewIdConstants.activity_community_message_list2_click_to_reply_root
            )?.setOnClickListener {
                startActivityForResult(
                    EditCommunityMessageActivity.createIntent(this, getThreadId(), null),
                    REQUEST_CODE_NEW_MESSAGE
                )
            }

            findViewById<TextView?>(
                ViewIdConstants.activity_community_message_list2_click_to_reply
            )?.apply {
                setText(R.string.community_message_leave_a_reply)
            }
        } else {
            findViewById<TextView?>(
                ViewIdConstants.activity_community_message_list2_click_to_reply
            )?.apply {
                setText(R.string.community_message_must_subscribe_to_reply)
            }
        }

        // Releasing a touch on the left half of the rating area upvotes, on the right half downvotes
        findViewById<RelativeLayout?>(
            ViewIdConstants.activity_community_message_list2_rating_root
        )?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // view.width / 2 is an integer half. For width 200, x 99.5 upvotes, x 100.5
                // downvotes and x exactly 100 does nothing.
                if (event.x < view.width / 2) {
                    controller.showRatingDialog(
                        view.context,
                        thread?.header, thread?.id, RatingType.COMMUNITY_THREAD, RatingStatus.POSITIVE
                    )
                } else if (event.x > view.width / 2) {
                    controller.showRatingDialog(
                        view.context,
                        thread?.header, thread?.id, RatingType.COMMUNITY_THREAD, RatingStatus.NEGATIVE
                    )
                }
            }
            // Returning false leaves the touch unconsumed.
            false
        }

        // Registers a rating callback for this thread. Each callback is ignored unless its id is
        // non-null and equals the thread's id, so updates for other items do not change this
        // header.
        controller.submitRating(
            thread?.id,
            RatingType.COMMUNITY_THREAD,
            object : RatingCallback<Int> {
                override fun onRatingChanged(ratingId: Int?, updatedRating: Int) {
                    if (ratingId != null && ratingId == thread?.id) {
                        findViewById<TextView?>(
                            ViewIdConstants.activity_community_message_list2_upvote_total
                        )?.text = updatedRating.toString()
                    }
                }

                override fun onStatusChanged(ratingId: Int?, updatedRating: RatingStatus) {
                    if (ratingId != null && ratingId == thread?.id) {
                        updateVoteIcons(updatedRating)
                    }
                }
            }
        )
    }

    /**
     * Removes the message with this id from the adapter's list.
     */
    override fun showRatingUpdated(updatedMessageId: Int) {
        adapter.removeMessageById(updatedMessageId)
    }

    /**
     * Shows the error key as a growl toast.
     */
    override fun showError(errorMsg: Key) {
        growlToast(errorMsg)
    }

    /**
     * These colours are lazy because ContextCompat.getColor needs the activity's resources, which
     * are not ready while the activity object is being built.
     */
    private val upvoteColor by lazy {
        ContextCompat.getColor(
            this,
            R.color.learning_center_green
        )
    }

    private val downvoteColor by lazy {
        ContextCompat.getColor(
            this,
            R.color.learning_center_red
        )
    }

    private val neutralVoteColor by lazy {
        ContextCompat.getColor(this, R.color.colorDisabled)
    }

    private val stickyColor by lazy {
        ContextCompat.getColor(this, R.color.learning_center_greenblue_blend)
    }

    private val achievementColor by lazy {
        ContextCompat.getColor(
            this,
            R.color.learning_center_primary_blue
        )
    }

    private val privateColor by lazy {
        ContextCompat.getColor(
            this,
            R.color.learning_center_primary_blue_dark_translucent
        )
    }

    /**
     * Missing options count as false, so a null options object shows the "not visible" icon and
     * uses the private theme.
     */
    private fun applyThreadOptions(threadOptions: CommunityThreadOptions?) {
        val announcement = threadOptions?.announcement ?: false
        val achievement = threadOptions?.achievement ?: false
        val sticky = threadOptions?.sticky ?: false
        val visible = threadOptions?.visible ?: false

        setViewVisible(
            findViewById(ViewIdConstants.activity_community_message_list2_icon_sticky),
            sticky
        )

        setViewVisible(
            findViewById(ViewIdConstants.activity_community_message_list2_icon_achievement),
            achievement
        )

        setViewVisible(
            findViewById(ViewIdConstants.activity_community_message_list2_icon_announcement),
            announcement
        )

        setViewVisible(
            findViewById(ViewIdConstants.activity_community_message_list2_icon_locked),
            threadOptions?.closedMessages ?: false
        )

        // This icon shows when the thread is not visible.
        setViewVisible(
            findViewById(ViewIdConstants.activity_community_message_list2_icon_visible),
            !visible
        )

        // Theme priority is announcement, then sticky, then achievement, then hidden, then the
        // default. For example, a sticky achievement thread gets the sticky colour, and a hidden
        // thread gets a black title on the translucent dark blue.
        if (announcement) {
            applyThemeColors(upvoteColor, Color.WHITE)
        } else if (sticky) {
            applyThemeColors(stickyColor, Color.WHITE)
        } else if (achievement) {
            applyThemeColors(achievementColor, Color.WHITE)
        } else if (!visible) {
            applyThemeColors(privateColor, Color.BLACK)
        } else {
            applyThemeColors(upvoteColor, Color.WHITE)
        }
    }

    /**
     * Colours the arrow that matches the user's vote and greys the other one. Any other status
     * greys both arrows.
     */
    private fun updateVoteIcons(currentStatus: RatingStatus) {
        when (currentStatus) {
            RatingStatus.POSITIVE -> {
                findViewById<ImageView?>(ViewIdConstants.activity_community_message_list2_upvote_icon)
                    ?.setColorFilter(upvoteColor, PorterDuff.Mode.SRC_ATOP)
                findViewById<ImageView?>(ViewIdConstants.activity_community_message_list2_downvote_icon)
                    ?.setColorFilter(neutralVoteColor, PorterDuff.Mode.SRC_ATOP)
            }
            RatingStatus.NEGATIVE -> {
                findViewById<ImageView?>(ViewIdConstants.activity_community_message_list2_upvote_icon)
                    ?.setColorFilter(neutralVoteColor, PorterDuff.Mode.SRC_ATOP)
                findViewById<ImageView?>(ViewIdConstants.activity_community_message_list2_downvote_icon)
                    ?.setColorFilter(downvoteColor, PorterDuff.Mode.SRC_ATOP)
            }
            else -> {
                findViewById<ImageView?>(ViewIdConstants.activity_community_message_list2_upvote_icon)
                    ?.setColorFilter(neutralVoteColor, PorterDuff.Mode.SRC_ATOP)
                findViewById<ImageView?>(ViewIdConstants.activity_community_message_list2_downvote_icon)
                    ?.setColorFilter(neutralVoteColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Puts the empty view into its loading state before asking the presenter to reload.
     */
    private fun refreshFromNetwork() {
        findViewById<LALoadingNothingHereView?>(
            ViewIdConstants.activity_community_message_list2_nothing_here_root)?.showLoading()
        controller.reloadData(true)
    }

    /**
     * Called when loading fails. It stops refreshing and shows a snackbar that stays until acted
     * on, with a retry action that reloads.
     */
    override fun hideLoading() {
        hideRefreshing()

        showGrowlSnackbar(
            findViewById<CoordinatorLayout?>(
                ViewIdConstants.activity_community_message_list2_root_root
            ),
            KeyRes(R.string.community_messages_load_failed_try_again),
            Snackbar.LENGTH_INDEFINITE, View.OnClickListener {
                refreshFromNetwork()
            }, R.string.community_threads_load_failed_retry
        )
    }

    /**
     * Only a result of OK for the message request code reloads the thread, so a cancelled edit
     * leaves the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_NEW_MESSAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    controller.reloadData(true)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Sets up the screen, then starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Colour the status bar and keep only the light status bar flag
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window?.apply {
                statusBarColor = ContextCompat.getColor(this@CommunityMessageListActivity, R.color.colorPrimary)
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }

        // This title is the text that applyThemeColors later recolours.
        getToolbar()?.title = "Back to group"

        // The adapter is attached to the list here, before any messages can arrive from the first
        // reload.
        RecyclerViewInitializer.initRecyclerView(
            this,
            findViewById<CoreRecyclerView>(ViewIdConstants.activity_community_message_list2_recyclerview),
            adapter
        )

        findViewById<SwipeRefreshLayout?>(
            ViewIdConstants.activity_community_message_list2_swipe_refresh)
            ?.apply {
                setColorSchemeColors(
                    ContextCompat.getColor(context, R.color.learning_center_green),
                    ContextCompat.getColor(context, R.color.learning_center_red)
                )

                // Pull-to-refresh calls reloadData with a second true argument, unlike the first
                // load and the retries.
                setOnRefreshListener {
                    controller.reloadData(true, true)
                }
            }

        controller.reloadData(true)
    }

    /**
     * Lets the presenter release its resources once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        controller.destroy()
    }
}
