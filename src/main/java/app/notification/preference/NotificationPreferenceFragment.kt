/*
 * Shows the user's notification preferences as a list, with one row per preference type and one
 * switch per delivery method whose name contains 'site'. A Kodein container scoped to this
 * fragment extends the parent container. It supplies the presenter, with this fragment as its
 * view, plus the list adapter and the filtered method list. On view creation the fragment sends
 * switch changes to the presenter, builds the static header row and asks the presenter to fetch.
 * The presenter then pushes results back through showPreferences and showPreferenceUpdate.
 */
package app.notification.preference

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branera.branera.R
import analytics.event.TrackedEvent
import app.analytics.screen.notification.NotificationPreferencesScreen
import app.base.CastFragment
import app.notifications.db.DeliveryMethodTable
import com.branera.core.model.notification.CoreNotificationDeliveryMethod
import com.branera.core.model.notification.CoreNotificationPreference
import com.branera.core.util.RecyclerViewInitializer
import com.branera.core.widget.recyclerview.CoreRecyclerView
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import org.kodein.di.generic.with

class NotificationPreferenceFragment : CastFragment(), NotificationPreferencesPresenter.NotificationPreferencesView {

    companion object {

        const val ICON_COLOR = "ICON_COLOR"

        /**
         * Stores the icon color in the fragment arguments so it survives recreation; it is read
         * back through iconColor.
         */
        fun newInstance(iconColor: Int) : NotificationPreferenceFragment {
            val f = NotificationPreferenceFragment()

            val args = Bundle()
            args.putInt(ICON_COLOR, iconColor)
            f.arguments = args

            return f
        }

    }

    override val isHomeEnabled: Boolean = true
    override val fragmentTitle: Int = R.string.content_user_profile_notification_settings
    override val fragmentTag: String = NotificationPreferenceFragment::class.java.simpleName
    override var fragmentIcon: Int = 0

    override val kodein: Kodein = Kodein.lazy(false) {

        extend(parentKodein)

        bind<NotificationPreferencesPresenter>() with provider {
            NotificationPreferencesPresenter(
                instance(),
                this@NotificationPreferenceFragment,
                instance(),
                instance(),
                instance(),
                instance()
            )
        }

        // Null method ids become empty strings, so the adapter keeps one entry per method, while
        // the header built in onViewCreated skips blank ids.
        bind<NotificationPreferenceListAdapter>() with provider { NotificationPreferenceListAdapter(instance<List<CoreNotificationDeliveryMethod>>().map { it.id ?: "" }) }

        //finds all delivery methods whose name contains 'site'
        bind<List<CoreNotificationDeliveryMethod>>() with singleton { instance<DeliveryMethodTable>().getDeliveryMethods().filter { it.name?.contains("site") == true } }

    }

    private val controller: NotificationPreferencesPresenter by instance()
    private val adapter: NotificationPreferenceListAdapter by instance()
    private val methodList: List<CoreNotificationDeliveryMethod> by instance()

    override fun showPreferences(list: List<CoreNotificationPreference>) {
        adapter.refreshList(list)
    }

    override fun showPreferenceUpdate(preference: CoreNotificationPreference) {
        adapter.refreshSingleItemIfExists(preference)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before initRecyclerView attaches the adapter, because the adapter hands this
        // listener to each view holder only when it constructs it. Holders made earlier would keep
        // null, and their switch changes would not reach the presenter.
        adapter.deliveryMethodListener = object : NotificationPreferenceViewHolder.DeliveryMethodListener {

            override fun onDeliveryMethodChanged(preference: CoreNotificationPreference?) {
                controller.updatePreference(preference)
            }

        }

        RecyclerViewInitializer.initRecyclerView(context, requireView()
            .findViewById<CoreRecyclerView>(R.id.fragment_notification_preferences_recyclerview), adapter, RecyclerView.VERTICAL, true)

        //sets up the static header
        view.findViewById<TextView>(R.id.viewholder_notification_preference_title)?.let { titleTextView ->
            titleTextView.setText(R.string.content_user_profile_notification_settings_list_header)
            titleTextView.setTypeface(null, Typeface.BOLD)
            titleTextView.setPadding(10, 10, 10, 10)
        }

        //sets up the headers for the different notification delivery methods (switches)
        view.findViewById<LinearLayout>(R.id.viewholder_notification_preference_switch_root)?.run {
            // Adds one bold label for each method with a non-blank id, in the same order as the
            // adapter's id list; every label uses the same string resource.
            methodList.filter { it.id.isNullOrBlank().not() }.forEach { deliveryMethod ->
                TextView(context).apply {
                    setText(R.string.content_user_profile_notification_settings_list_website_mobile)
                    setTypeface(null, Typeface.BOLD)
                    setPadding(10, 10, 10, 10)
                }.also { addView(it) }
            }
        }

        applyMediaRouteIconColor(iconColor)

        // Fetching starts last, after the adapter and listener are in place, so the first
        // showPreferences call finds a ready list.
        controller.fetchPreferences(consumeFirstLoad())

    }

    override fun getDefaultAnalyticsEvent(): TrackedEvent = NotificationPreferencesScreen()

    /**
     * Falls back to -1 when the fragment has no arguments or no ICON_COLOR entry, for example when
     * it was created without newInstance.
     */
    val iconColor: Int
        get() = arguments?.getInt(ICON_COLOR, -1) ?: -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_preferences, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
