/*
 * Hosts the notifications list screen. Once the view exists, it registers itself as the list
 * view's listener and triggers a refresh. Its options menu items either call list loading methods
 * or open the preference screen through the host. As the listener, it leaves notification taps to
 * the list and shows whatever detail dialog the list hands back. Its dependency container only
 * extends the parent one.
 */
package app.notifications.all

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import analytics.event.TrackedEvent
import app.analytics.screen.notification.NotificationListScreen
import app.base.CastFragment
import app.notification.preference.NotificationPreferenceFragment
import com.branera.core.model.notification.CoreNotification
import com.branera.core.notification.NotificationListView
import com.branera.branera.R
import kotlinx.android.synthetic.main.fragment_all_notifications.*
import org.kodein.di.Kodein

class AllNotificationsFragment : CastFragment(), NotificationListView.NotificationListener {

    override val isHomeEnabled: Boolean = true
    override val fragmentTag: String = AllNotificationsFragment::class.java.simpleName
    override val fragmentIcon: Int = 0
    override val fragmentTitle: Int = R.string.nav_title_notifications

    override fun getDefaultAnalyticsEvent(): TrackedEvent = NotificationListScreen()

    /**
     * Built lazily, so parentKodein is only read when a binding is first needed, not when the
     * fragment is constructed.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The synthetic lookup yields null when no view with this id is present, and then both
        // calls are skipped instead of throwing. The listener is set before the refresh so that
        // callbacks raised during loading already reach this fragment.
        fragment_all_notifications_listview?.listener = this
        // consumeFirstLoad() is called on every view creation, and its result is passed on to
        // steer the refresh.
        fragment_all_notifications_listview?.refresh(consumeFirstLoad())
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.menu_all_notifications, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_all_notifications, container, false)

    /**
     * Handled items return true to end dispatch. The preferences branch does not return, so after
     * showing the detail fragment it also falls through to the super call and returns that result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_all_notifications_mark_all_read -> {
                fragment_all_notifications_listview?.fetchNotifications()
                return true
            }
            R.id.menu_all_notifications_mark_all_unread -> {
                fragment_all_notifications_listview?.fetchMoreNotifications()
                return true
            }
            R.id.menu_all_notifications_preferences ->
                hostCallback?.showDetailFragment(NotificationPreferenceFragment.newInstance(Color.BLACK))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning false leaves handling of a tapped notification to the list view.
     */
    override fun handleClick(notification: CoreNotification): Boolean = false

    /**
     * The list view supplies an already prepared builder, and displaying it is delegated to the
     * base class's showDialog.
     */
    override fun onDetailDialogReady(builder: AlertDialog.Builder) {
        showDialog(builder)
    }

    companion object {

        fun newInstance(): AllNotificationsFragment = AllNotificationsFragment()
    }
}
