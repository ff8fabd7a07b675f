/*
 * Shows notifications in a swipeable list driven by a controller and an adapter, both taken from a
 * Kodein container that extends the closest parent container. Construction inflates the layout,
 * passes a styled attribute to the controller, and wires item clicks, swipe-to-dismiss and
 * pull-to-refresh. The controller then calls back through the view interface methods to fill the
 * list or report failures. A right swipe marks the item read and drops it from the adapter.
 * Tapping an item builds a detail dialog builder and hands it, unshown, to the registered
 * listener.
 */
package com.branera.core.notification

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.branera.branera.R
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import app.notifications.NotificationViewHolder
import com.branera.core.model.notification.CoreNotification
import app.util.AppUtils as HtmlUtils
import com.branera.core.util.RecyclerViewInitializer
import app.util.TimeFormat
import com.branera.core.widget.LALoadingNothingHereView
import com.branera.core.widget.recyclerview.CoreRecyclerView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/**
 * Swipeable list of notifications.
 *
 * @property kodein a Kodein wrapper with bindings for this View.
 */
class NotificationListView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), NotificationListController.NotificationsView, KodeinAware {

    private val parentKodein: Kodein by closestKodein()

    /**
     * The lazy container extends the parent bindings and adds two local ones. Each provider
     * binding builds a new object per retrieval, and the controller receives this view as its
     * callback target.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)

        bind<NotificationListController>() with provider {
            NotificationListController(
                    instance(),
                    this@NotificationListView,
                    instance(),
                    DEFAULT_MAX_RECORDS_TO_SHOW,
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance())
        }

        bind<NotificationListViewAdapter>() with provider {
            NotificationListViewAdapter()
        }
    }

    private val controller by instance<NotificationListController>()

    private val adapter by instance<NotificationListViewAdapter>()

    /**
     * Drag directions are ACTION_STATE_IDLE (0), so dragging is off and only right swipes are
     * recognised.
     */
    private val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return false
        }

        // The entity is read before removeItem runs, while the holder still refers to its item. A
        // holder of another type is still removed from the adapter, but no read call is made for
        // it.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            if (viewHolder is NotificationViewHolder) {
                viewHolder.entity?.let { notification ->
                    controller.onMarkAsRead(notification)
                }
            }
            adapter.removeItem(viewHolder.adapterPosition)
        }

        // Only the root card is translated, and super is not called. The default whole-item
        // translation is therefore replaced by moving just the card.
        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            if (viewHolder is NotificationViewHolder) {
                viewHolder.getRootCardView()?.apply {
                    translationX = dX
                }
            }
        }

        // The card offset is reset here because recycled holders would otherwise keep the
        // translation from the last swipe.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (viewHolder is NotificationViewHolder) {
                viewHolder.getRootCardView()?.translationX = 0f
            }
        }
    }

    private val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)

    override fun showEmptyState() {

    }

    override fun showNotifications(notifications: List<CoreNotification>, page: Int, fromSync: Boolean) {
        // The swipe-refresh state is read and passed to the adapter before the next line clears
        // it. Swapping the two lines would always pass false.
        adapter.refreshListBlocking(notifications, findViewById<SwipeRefreshLayout>(R.id.content_notification_list_swipe_refresh)?.isRefreshing ?: false)
        findViewById<SwipeRefreshLayout>(R.id.content_notification_list_swipe_refresh)?.isRefreshing = false

        // The empty view is shown for an empty list and hidden otherwise.
        if (notifications.isEmpty()) {
            findViewById<LALoadingNothingHereView>(R.id.content_notification_list_nothing_here)?.visibility = View.VISIBLE
        } else {
            findViewById<LALoadingNothingHereView>(R.id.content_notification_list_nothing_here)?.visibility = View.GONE
        }
    }

    override fun showSyncFailure() {
        Toast.makeText(context, R.string.notification_bulk_failed_to_update, Toast.LENGTH_SHORT).show()
    }

    override fun showUpdateFailure() {
        Toast.makeText(context, R.string.notification_failed_to_update, Toast.LENGTH_SHORT).show()
    }

    /**
     * create returns null when the notification is null, and then no listener call happens. The
     * click handler runs only from the dialog's positive button.
     */
    fun showNotificationDetail(notification: CoreNotification?) {
        create(notification, context, this, DialogInterface.OnClickListener { _, _ ->
            notification?.apply {
                // With no listener set, null == false is false, so the link is not opened. It
                // opens only when handleClick explicitly returns false.
                if (listener?.handleClick(this) == false) openNotificationLink(notification)
            }
        })?.let {
            // The builder is only handed over, never shown here. Without a listener, tapping an
            // item has no visible effect.
            listener?.onDetailDialogReady(it)
        }
    }

    /**
     * Opens the link inside of the given [notification] if it exists.
     *
     * @param [notification] [CoreNotification] object that the link is contained in.
     */
    fun openNotificationLink(notification: CoreNotification) {
        // Any exception from parsing the link or starting the activity is caught and discarded, so
        // a failed open does nothing. It also does nothing when either nested link is null.
        runCatching {
            notification.link?.link?.let { link ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                context?.startActivity(intent)
            }
        }
    }

    override fun openNotification(notification: CoreNotification) {
        adapter.replaceItem(notification)
    }

    /**
     * Refreshes the notifications.
     */
    fun refresh(isUserInitiated: Boolean) {
        this.controller.refresh(isUserInitiated)
    }

    /**
     * When the attribute is absent, DEFAULT_MAX_RECORDS_TO_SHOW is passed to the controller. The
     * TypedArray is recycled after the single read.
     */
    fun readStyleAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val themedAttributes = this.context.theme.obtainStyledAttributes(attrs, R.styleable.NotificationListView, defStyleAttr, 0)

        val initialMaxRecordsToShow = themedAttributes.getInt(R.styleable.NotificationListView_maxRecordsToShow, DEFAULT_MAX_RECORDS_TO_SHOW)

        controller.setMaxToFetch(initialMaxRecordsToShow)

        themedAttributes.recycle()
    }

    fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflating with this as root attaches the layout's children. Every later findViewById
        // call in this class depends on that having happened.
        inflate(context, R.layout.content_notification_list, this)

        readStyleAttributes(attrs, defStyleAttr)

        adapter.itemOnClick = (object : ItemClickListener<CoreNotification> {
            override fun itemClicked(t: CoreNotification?, holder: EntityViewHolder<CoreNotification>) {
                showNotificationDetail(t)
            }
        })

        RecyclerViewInitializer.initRecyclerView(
                context,
                findViewById<CoreRecyclerView>(R.id.content_notification_list_recyclerview),
                adapter
        )

        itemTouchHelper.attachToRecyclerView(findViewById<CoreRecyclerView>(R.id.content_notification_list_recyclerview))

        // The spinner starts as refreshing and stays that way until showNotifications clears it. A
        // pull calls the controller's two-argument refresh.
        findViewById<SwipeRefreshLayout>(R.id.content_notification_list_swipe_refresh)?.apply {
            isRefreshing = true
            setColorSchemeColors(ContextCompat.getColor(context, R.color.learning_center_green),
                    ContextCompat.getColor(context, R.color.learning_center_red))
            setOnRefreshListener {
                controller.refresh(true, true)
            }
        }
    }

    /**
     * Marks all notifications as read.
     */
    fun fetchNotifications() {
        // The spinner is set before the controller call, so the controller's later
        // showNotifications callback is what turns it off.
        findViewById<SwipeRefreshLayout>(R.id.content_notification_list_swipe_refresh)?.isRefreshing = true
        controller.markAllRead()
    }

    /**
     * Marks all notifications as unread.
     */
    fun fetchMoreNotifications() {
        // Despite the name, this method asks the controller to mark everything unread. It also
        // turns the spinner on until the next showNotifications call.
        findViewById<SwipeRefreshLayout>(R.id.content_notification_list_swipe_refresh)?.isRefreshing = true
        controller.markAllUnread()
    }

    /**
     * Set by the host to receive detail dialog builders and to decide whether the default link
     * opening happens.
     */
    var listener: NotificationListView.NotificationListener? = null

    interface NotificationListener {
        fun onDetailDialogReady(dialog: AlertDialog.Builder)

        /**
         * @param [notification] clicked notification
         * @return true to stop the default link generator from opening in the system default browser.
         */
        fun handleClick(notification: CoreNotification): Boolean
    }

    /**
     * Kotlin runs initializers in declaration order, so the touch helper and its callback already
     * exist here. Moving this block above them would reach itemTouchHelper before it is assigned.
     */
    init {
        initView(attrs, defStyleAttr)
    }

    companion object {
        /**
         * Fallback value for maxRecordsToShow, also passed to the controller's constructor.
         */
        const val DEFAULT_MAX_RECORDS_TO_SHOW: Int = -1

        /**
         * Returns null unless the notification, context and parent are all non-null.
         */
        fun create(notification: CoreNotification?, context: Context?, viewGroup: ViewGroup?, onViewMoreListener: DialogInterface.OnClickListener?): AlertDialog.Builder? {
            return if (notification != null && context != null && viewGroup != null) {
                // The parent supplies layout parameters only. attachToRoot is false because the
                // dialog owns the view.
                val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_notification_detail, viewGroup, false)

                dialogView?.apply {
                    findViewById<TextView>(R.id.dialog_notification_detail_title)?.text = notification.subject
                    // The body is treated as HTML and converted to a spannable before display, and
                    // the creation time is shown as month, day and year.
                    findViewById<TextView>(R.id.dialog_notification_detail_subtitle)?.text = HtmlUtils.convertHtmlToSpannable(notification.body)
                    findViewById<TextView>(R.id.dialog_notification_detail_date)?.text = TimeFormat.formatJodaToMonthDayYear(notification.createdAt)
                }

                AlertDialog.Builder(context, R.style.AlertDialogTheme).apply {
                    setView(dialogView)
                    // The caller's listener runs first, then the dialog is dismissed. The close
                    // button only dismisses, and back or outside taps cancel because the dialog is
                    // cancelable.
                    setPositiveButton(R.string.notification_detail_dialog_view_more) { dialog, which ->
                        onViewMoreListener?.onClick(dialog, which)
                        dialog.dismiss()
                    }
                    setNegativeButton(R.string.notification_detail_dialog_close) { dialog, _ ->
                        dialog.dismiss()
                    }
                    setCancelable(true)
                }
            } else null
        }
    }
}
