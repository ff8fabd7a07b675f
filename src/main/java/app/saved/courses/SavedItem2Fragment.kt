package app.saved.courses

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import app.analytics.events.SavedContentViewedEvent
import app.base.CastFragment
import app.deletable.DeletableAdapter
import app.deletable.setItemOnClick
import app.syllabus.Syllabus2Fragment
import analytics.event.TrackedEvent
import com.google.android.material.snackbar.Snackbar
import com.branera.core.model.LegacyCategory
import com.branera.core.model.keyword.KeyRes
import com.branera.core.util.RecyclerViewInitializer
import com.branera.branera.R
import com.branera.branera.model.Content
import kotlinx.android.synthetic.main.fragment_saved_items2.*
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/**
 * Basic fragment listing all the users saved items.
 */
class SavedItem2Fragment : CastFragment(), SavedCoursesPresenter.SavedCoursesView {

    /**
     * Fragment title.
     */
    override val fragmentTitle = R.string.nav_title_videos

    /**
     * Tag identifying this fragment.
     */
    override val fragmentTag: String = SavedItem2Fragment::class.java.simpleName

    /**
     * Indicates whether this fragment is under the home navigation item.
     */
    override var isHomeEnabled = false

    /**
     * Fragment icon.
     */
    override var fragmentIcon = 0

    /**
     * Define Kodein parent relationships.
     */
    override val kodein = Kodein.lazy(false) {

        // Extend the parent Kodein so that its components are available here.
        extend(parentKodein, false)

        // Initialize presenter.
        bind<SavedCoursesPresenter>() with provider {
            // Bound with provider, so every lookup builds a new presenter tied to this fragment;
            // the controller property below keeps the one this screen uses.
            SavedCoursesPresenter(this@SavedItem2Fragment,
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance())
        }

        // Initialize the adapter which controls the data presented in the list.
        bind<SavedItem2ListAdapter>() with provider {
            SavedItem2ListAdapter()
        }

    }

    /**
     * The instance of the presenter whose state is tied to this fragment.
     */
    private val controller: SavedCoursesPresenter by instance()

    /**
     * The instance of the list adapter which controls the data presented in the list.
     */
    private val adapter: SavedItem2ListAdapter by instance()

    /**
     * Inflate the layout for this fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_saved_items2, container, false)
    }

    /**
     * Setup view once it has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the RecyclerView with the correct adapter and layout manager.
        RecyclerViewInitializer.initRecyclerView(activity,
                fragment_saved_item2_list,
                adapter)

        // Toggle items for deletion in delete mode, otherwise pass the clicked content to the presenter.
        adapter.setItemOnClick(object : ItemClickListener<Map.Entry<Content, Int>> {
            // While any row is toggled, taps only change the selection; opening content through
            // the presenter happens only when nothing is toggled.
            override fun itemClicked(item: Map.Entry<Content, Int>?, viewHolder: EntityViewHolder<Map.Entry<Content, Int>>) {
                if (adapter.hasToggledItems()) {
                    // Toggle selected items, if not null/valid.
                    if (viewHolder is SavedItemViewHolder && item != null) {
                        // The result of toggleItemDelete is the row's new selected state, so the
                        // row's look always follows the adapter's selection.
                        viewHolder.setDeleteEnabled(adapter.toggleItemDelete(item))
                    }
                } else {
                    // A null item passes a null key to the presenter.
                    controller.onContentRemoved(item?.key)
                }
            }
        })

        // Notify the activity when deletable items are toggled in the main list so that it can display
        // menu options.
        adapter.setDeleteableListener(object: DeletableAdapter.DeleteListener {
            override fun onDeleteSelectionChanged() {
                // Rebuilding the menu reruns onCreateOptionsMenu, which shows or hides the delete
                // action for the new selection.
                activity?.invalidateOptionsMenu()
            }
        })

        // Notify the host of this screen.
        hostCallback?.openUrl(fragmentTag)

        // Refresh list.
        controller.reloadAndRefresh()

    }

    /**
     * Called when the fragment is destroyed.
     */
    override fun onDestroy() {
        // Detach before super so the presenter stops calling back into a fragment that is going
        // away.
        controller.detach()
        super.onDestroy()
    }

    /**
     * Called when list has been refreshed and new data set is ready to be presented.
     */
    override fun showCourses(list: List<Map.Entry<Content, Int>>) {
        // Posting to the loading view runs the update on its UI thread; if the view is already
        // gone, the safe calls skip the whole update.
        fragment_saved_item2_loading?.post {
            fragment_saved_item2_loading?.animate()
                    ?.alpha(0f)
                    ?.withEndAction {
                        fragment_saved_item2_loading?.visibility = View.GONE
                    }
                    ?.start()
            // toMutableList hands the adapter its own copy rather than the presenter's list.
            this.adapter.refreshList(list.toMutableList())
            fragment_saved_item2_nothing_here?.visibility = View.GONE
        }
    }

    /**
     * Called when some long-press help text should be displayed to the user informing them how to
     * remove a piece of content.
     */
    override fun showLongPressHint() {
        hostCallback?.growlSnackbar(fragmentTag,
                KeyRes(R.string.message_long_press_to_delete),
                duration = Snackbar.LENGTH_INDEFINITE,
                action = View.OnClickListener {
                    // Let the presenter know that we've showed the hint.
                    controller.setLongPressHintShown()
                })
    }

    /**
     * Called when no saved items exist.
     */
    override fun showNoCourses() {
        // Unlike showCourses, the empty state hides the loading view at once, with no fade.
        fragment_saved_item2_loading?.post {

            // Update list to be empty.
            this.adapter.refreshList(ArrayList())

            // Hide loading indicator.
            fragment_saved_item2_loading?.visibility = View.GONE

            // Show the no saved items message.
            fragment_saved_item2_nothing_here?.visibility = View.VISIBLE
        }
    }

    /**
     * Called when a course should be shown in its detail screen.
     */
    override fun onCourseRemoved(course: Content) {
        val fragment = Syllabus2Fragment.newInstance(
                course,
                LegacyCategory.LINUX,
                R.string.nav_title_videos,
                deepLink = true)

        // The request code lets results from the detail screen be matched back to this fragment.
        fragment.setTargetFragment(this@SavedItem2Fragment, SAVEDITEM2_FRAGMENT_REQUEST)
        hostCallback?.showDetailFragment(fragment)
    }

    /**
     * Get the menu item to show.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_bulk_delete, menu)

        // Change icon to black.
        val deleteItem = menu.findItem(R.id.menu_item_delete_items)
        val icon = deleteItem?.icon
        icon?.colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)

        // Enable and show the item only if there are toggled items.
        val hasToggledItems = adapter.hasToggledItems()
        // Enabled and visible change together, so the delete action is never shown in a disabled
        // state.
        deleteItem.isEnabled = hasToggledItems
        deleteItem.isVisible = hasToggledItems

        super.onCreateOptionsMenu(menu, menuInflater)

        // This runs on every menu rebuild, so the host is told about the delete mode again after
        // each selection change.
        if (hasToggledItems) {
            // In delete mode, pass the delete color to the host.
            context?.let { context ->
                val snackColor = ContextCompat.getColor(context, R.color.report_bug_send)
                hostCallback?.showDialog(snackColor, 0, fragmentTag)
            }
        } else {
            // Otherwise notify the host of this screen.
            hostCallback?.openUrl(fragmentTag)
        }
    }

    /**
     * Listen for user actions.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_delete_items) {            
            // The toggled items are taken out of the adapter and handed to the presenter. The menu
            // is then rebuilt, so the delete action can reflect the new selection.
            controller.removeSavedItemsForCourses(adapter.removeToggledItems(true))
            activity?.invalidateOptionsMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called when the view is being destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns whether this fragment is under the home navigation item.
     */
    override fun isAnalyticsEnabled(): Boolean {
        return isHomeEnabled
    }

    /**
     * Default analytics event values for this screen.
     */
    override fun getDefaultAnalyticsEvent(): TrackedEvent
        = SavedContentViewedEvent()

    /**
     * Get the title resource for the tab icon.
     */
    override val titleResId: Int get() {
        return fragmentTitle
    }

    /**
     * Companion object.
     */
    companion object {
        /**
         * Request code passed with setTargetFragment when opening the detail screen.
         */
        const val SAVEDITEM2_FRAGMENT_REQUEST = 4648
    }

}
