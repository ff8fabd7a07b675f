/*
 * Hosts a TrainingListView of content and decides what a tapped item does. In preview mode a tap
 * offers a dialog that opens a web page. Otherwise it opens a Syllabus2Fragment detail screen
 * through the host callback. Before either, any open dialog and the list's filter dialog are
 * closed. When the list reloads, the options menu is rebuilt so the filter icon matches the list's
 * current filter state. Preview mode is fixed by the argument that newInstance stores.
 */
package app.training.fragment

import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import analytics.Indexed
import analytics.NavigationMode
import analytics.event.TrackedEvent
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.events.TrainingListViewedEvent
import app.base.CastFragment
import app.syllabus.Syllabus2Fragment
import com.branera.core.model.LegacyCategory
import com.branera.core.model.keyword.KeyText
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.training.list.TrainingListView
import org.kodein.di.Kodein

class TrainingFragment : CastFragment() {
    override val titleResId: Int
        get() = fragmentTitle

    override fun getDefaultAnalyticsEvent(): TrackedEvent =
        TrainingListViewedEvent()

    override val screenName: String
        get() = fragmentTag

    override fun isAnalyticsEnabled(): Boolean =
        homeEnabled

    val isPreviewMode: Boolean
        get() {
            // A missing argument bundle or key reads as not in preview mode.
            return arguments?.getBoolean(WORLD_DETAIL_PREVIEW_MODE) ?: false
        }

    override var fragmentIcon: Int = 0

    private var homeEnabled: Boolean = false
    override val fragmentTag: String = TrainingFragment::class.java.simpleName
    override val fragmentTitle: Int = R.string.nav_title_learning_center_training

    /**
     * The list chooses how the host should navigate to the detail screen; NavigationMode.SELECT is
     * used when the list view is not found.
     */
    private val listNavigationMethod: Indexed
        get() = view?.findViewById<TrainingListView>(R.id.fragment_world_detail_list_view)?.getNavigationMethodForParent()
                ?: NavigationMode.SELECT


    /**
     * Built lazily from the parent container, so this fragment resolves the parent's bindings.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    companion object {
        const val WORLD_DETAIL_PREVIEW_MODE = "WORLD_DETAIL_PREVIEW_MODE"

        /**
         * Use this factory so the preview flag lives in the arguments and survives re-creation of
         * the fragment.
         */
        fun newInstance(isPreviewMode: Boolean): TrainingFragment {
            val args = Bundle()
            args.putBoolean(WORLD_DETAIL_PREVIEW_MODE, isPreviewMode)

            val lantaDexFragment = TrainingFragment()
            lantaDexFragment.arguments = args
            return lantaDexFragment
        }

        const val WORLD_DETAIL_FRAGMENT_REQUEST = 7628
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostCallback?.openUrl(screenName)

        view.findViewById<TrainingListView>(R.id.fragment_world_detail_list_view)?.apply {
            dialogPresenter = this@TrainingFragment
            adapterItemOnClick = (object : ItemClickListener<Content> {
                override fun itemClicked(item: Content?, holder: EntityViewHolder<Content>) {
                    // Runs for both branches so the next screen or dialog does not open over stale
                    // dialogs.
                    prepareForNavigation()
                    if (isPreviewMode) {
                        showPreviewLinkDialog()
                    } else {
                        openDetailFragment(item)
                    }
                }
            })

            // Invalidating the options menu makes onCreateOptionsMenu run again, so the filter
            // item and its active marker follow the reloaded list.
            populate(consumeFirstLoad(), object : TrainingListView.DetailViewListener {
                override fun onListReloaded() {
                    activity?.invalidateOptionsMenu()
                }
            })
        }
    }

    /**
     * Closes what this screen has open over the list (its dialog and the list's filter dialog)
     * before another screen or dialog takes over.
     */
    private fun prepareForNavigation() {
        dismissDialog()
        view?.findViewById<TrainingListView>(R.id.fragment_world_detail_list_view)?.hideFilterDialog()
    }

    private fun openDetailFragment(item: Content?) {
        item?.apply {
            // The first category picks the legacy category. With no categories, the empty string
            // is passed to getFromValue, and the result may be null. A null title becomes an empty
            // string.
            val primaryCategory = categories.firstOrNull() ?: ""
            val primaryLegacy: LegacyCategory? = LegacyCategory.getFromValue(primaryCategory)
            val detailFragment = Syllabus2Fragment.newInstance(this, primaryLegacy, title
                    ?: "")
            // The request code lets the detail screen return a result to this fragment as its
            // target.
            detailFragment.setTargetFragment(this@TrainingFragment, WORLD_DETAIL_FRAGMENT_REQUEST)
            hostCallback?.showDetailFragment(detailFragment, listNavigationMethod)
        }
    }

    private fun showPreviewLinkDialog() {
        context?.let { context ->
            val diBuilder = DialogInterface.OnClickListener { _, _ ->
                try {
                    val uris = "https://learning.example/join/pricing"

                    val intents = Intent(Intent.ACTION_VIEW, Uri.parse(uris))
                    startActivity(intents)
                } catch (ex: Exception) {
                    growlToast(KeyText("There was a problem opening the web page"))
                }
            }

            val builder = androidx.appcompat.app.AlertDialog.Builder(context)

            builder.setMessage(R.string.content_learning_center_preview_link_title)
            builder.setPositiveButton(R.string.content_learning_center_preview_link_positive, diBuilder)

            // Shown through showDialog so that dismissDialog in prepareForNavigation can close it
            // later.
            showDialog(builder)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // The filter item is added only when the list reports active filters, and its marker shows
        // only when filters are also enabled. INVISIBLE keeps the marker's space in the icon
        // layout.
        if (view?.findViewById<TrainingListView>(R.id.fragment_world_detail_list_view)?.hasActiveFilters() == true) {
            menuInflater.inflate(R.menu.menu_learning_center_filter, menu)

            val item = menu.findItem(R.id.menu_learning_center_filter_filter)
            item?.actionView?.let {
                it.findViewById<View>(R.id.icon_filter_list_activeable_active)?.visibility =
                        if (view?.findViewById<TrainingListView>(R.id.fragment_world_detail_list_view)?.areFiltersEnabled == true) View.VISIBLE else View.INVISIBLE

                // The click listener is set on the action view because a custom action view does
                // not pass its clicks to the menu item's selection callback.
                it.setOnClickListener {
                    view?.findViewById<TrainingListView>(R.id.fragment_world_detail_list_view)?.showFilterDialog()
                }
            }
        }

        // In preview mode only the filter item above is added, and the base menu items are left
        // out.
        if (!isPreviewMode) {
            super.onCreateOptionsMenu(menu, menuInflater)
        }
    }

    override fun onDestroyView() {
        // The list is released before super, while this fragment's view can still be found.
        view?.findViewById<TrainingListView>(R.id.fragment_world_detail_list_view)?.release()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_world_detail, container, false)
    }
}
