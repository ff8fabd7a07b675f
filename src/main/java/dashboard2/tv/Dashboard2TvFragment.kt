/*
 * Shows the TV dashboard as Leanback rows of course cards: two fixed rows, in progress and newest,
 * then one row per category. When the view is created it builds the fixed rows and asks the
 * presenter to reload. The presenter later calls showDashboard and showCategoryRows to fill them.
 * The card presenter and the dashboard presenter come from a Kodein scope extending the parent
 * one, with this fragment passed in as the presenter's view. Choosing a card opens its syllabus
 * through the hosting activity.
 */
package dashboard2.tv

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import analytics.event.TrackedEvent
import app.core.kodein.KodeinFragment
import app.presenter.PresenterRow
import com.branera.branera.R
import app.analytics.events.DashboardViewedEvent
import com.branera.branera.model.Content
import org.kodein.di.Kodein
import h.d.a.navigation.AppNavigator
import app.syllabus.Syllabus2Fragment
import org.kodein.di.generic.*

class Dashboard2TvFragment : KodeinFragment(), Dashboard2TvPresenter.DashboardView {
    // Both bindings are providers, so each lookup builds a new object. The nine instance() calls
    // fill the presenter's remaining constructor arguments from the parent scope.
    override val kodein = Kodein.lazy {
        extend(parentKodein)

        bind<Dashboard2TvListAdapter>() with provider { Dashboard2TvListAdapter() }
        bind<Dashboard2TvPresenter>() with provider { Dashboard2TvPresenter(this@Dashboard2TvFragment,
                instance(), instance(), instance(), instance(), instance(), instance(), instance(), instance(), instance()) }
    }

    private val fragmentTag: String = Dashboard2TvFragment::class.java.simpleName

    private val viewedEvent: TrackedEvent = DashboardViewedEvent()

    private val listAdapter: Dashboard2TvListAdapter by instance()
    private val controller: Dashboard2TvPresenter by instance()

    // Fixed rows keyed by IN_PROGRESS and NEWEST_ALL. showDashboard finds their card adapters
    // here, and showCategoryRows counts them to know where category rows begin.
    private val rows = SparseArray<PresenterRow>()

    private var fragmentTitle = 0

    companion object {
        const val IN_PROGRESS = 0
        const val NEWEST_ALL = 1
    }

    override val titleResId: Int
        get() = fragmentTitle

    override val screenName: String
        get() = fragmentTag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBrandColor(ContextCompat.getColor(view.context, R.color.learning_center_primary_blue_dark))
        setHeadersState(1)
        setHeadersTransitionOnBackEnabled(true)

        prepareEntranceTransition()
        // The rows and grid adapter must exist before the reload, because the presenter's
        // callbacks look them up.
        setupRows()

        controller.reloadContent(true)
    }

    private fun setupRows() {
        rows.clear()
        rows.put(IN_PROGRESS, PresenterRow(1, 0, ArrayObjectAdapter(listAdapter), "Courses in progress"))
        rows.put(NEWEST_ALL, PresenterRow(1, 1, ArrayObjectAdapter(listAdapter), "Newest Courses"))

        val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
        // SparseArray iterates in ascending key order, so the in-progress row is added first and
        // the newest row second.
        for (i in 0 until rows.size()) {
            val row = rows.valueAt(i)
            val listRow = ListRow(HeaderItem(row.id, row.title), row.adapter)
            rowsAdapter.add(listRow)
        }

        setAdapter(rowsAdapter)
        setOnItemViewClickedListener(ItemViewClickedListener())
    }

    override fun showDashboard(progress: List<Content>, all: List<Content>) {
        var adapter = rows.get(IN_PROGRESS).adapter as ArrayObjectAdapter
        adapter.clear() // a reload after a sync shows the rows anew
        progress.forEach {
            adapter.add(it)
        }

        adapter = rows.get(NEWEST_ALL).adapter as ArrayObjectAdapter
        adapter.clear()
        all.forEach {
            adapter.add(it)
        }
    }

    /** The category rows follow the fixed ones; a reload replaces them. */
    override fun showCategoryRows(rows: List<Pair<String, List<Content>>>) {
        // Returns early while no grid adapter is set. The parameter shadows the rows field, so the
        // fixed count is read through this.rows.
        val rowsAdapter = adapter as? ArrayObjectAdapter ?: return
        val fixedRows = this.rows.size()
        // Example: two fixed rows plus three old category rows give size 5, so three items are
        // removed from index 2. The new categories then get header ids 2, 3, 4 in list order.
        if (rowsAdapter.size() > fixedRows) rowsAdapter.removeItems(fixedRows, rowsAdapter.size() - fixedRows)
        rows.forEachIndexed { index, (category, courses) ->
            val cards = ArrayObjectAdapter(listAdapter).apply { courses.forEach { add(it) } }
            rowsAdapter.add(ListRow(HeaderItem((fixedRows + index).toLong(), category), cards))
        }
    }

    override fun showError(error: String) {

    }

    override fun hideProgress() {

    }

    private inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
            // Other item types are ignored. Navigation happens only if the hosting activity
            // implements AppNavigator, and a null title is passed as an empty display title.
            if (item is Content) {
                Toast.makeText(context, "'" + item.title + "' selected", Toast.LENGTH_LONG).show()
                // The course opens in the main screen's content area, under its upgrade banner.
                (activity as? AppNavigator)?.showDetailFragment(Syllabus2Fragment.newInstance(item, displayTitle = item.title ?: ""))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
