/*
 * A training-content list view with search, sorting, category filters and swipe-to-refresh. It
 * inflates its layout and resolves its controller and adapters from a Kodein scope layered on the
 * nearest parent scope. Host code calls populate; the ContentListView callbacks showContent and
 * onCategoriesRefreshRequested then lead into loadData, which fetches categories, authors and
 * content in that order on the main coroutine scope. Typing in the search field is debounced by a
 * Timer that posts back to the UI thread. Category taps and sort choices change the shared query
 * builder, which the next loadData reads, and release cancels the pending work.
 */
package com.branera.branera.training.list

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.ResultReceiver
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialog.DialogHost
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import adapter.list.SearchAdapter
import analytics.AnalyticsLogger
import analytics.NavigationMode
import app.storage.scope.CoroutineContextProvider
import app.logging.Logger
import com.branera.core.model.Category
import app.playback.settings.AppSettings
import app.storage.tables.CategoryTable
import h.d.a.v0.c.category.GetAllCategoriesCommand
import app.sync.handler2.SyncServiceProvider
import app.util.LayoutType
import com.branera.core.util.RecyclerViewInitializer
import app.util.SnackbarHelper.setEnabledIfNeeded
import app.util.SnackbarHelper.setRefreshingIfNeeded
import app.util.SnackbarHelper.setVisibilityIfNeeded
import com.branera.core.view.pulse.RipplePulseLayout
import com.branera.core.widget.recyclerview.CoreRecyclerView
import com.branera.branera.R
import app.analytics.events.TrainingSearchEvent
import app.content.query.ContentFilter as ContentQueryBuilder
import app.content.query.ContentRepository
import app.content.query.ContentSort
import com.branera.branera.model.Content
import com.branera.branera.model.CourseAuthor
import h.d.b.e0.a.content.AllContentCommand
import content.detail.ContentDetailLauncher
import content.detail.ContentDetailShower as ContentDetailPresenter
import com.branera.branera.training.filter.AuthorFilterDialog
import app.lantadex.categoryfilter.CategoryViewHolder
import app.lantadex.categoryfilter.CategoryListAdapter as TrainingListCategoryListAdapter
import app.lantadex.selection.Selectable as TrainingPreviewProvider
import app.ui.training.list.ContentListPresenter as TrainingListViewController
import app.ui.training.list.ContentListAdapter as TrainingListViewAdapter
import app.ui.training.list.EntityTypeAdapter as TrainingListSortAdapter
import adapter.list.EntityAdapter
import androidx.recyclerview.widget.LinearSmoothScroller
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.*
import java.util.Timer
import java.util.TimerTask

/**
 * Implements the author filter dialog listener, the list controller's view contract and the search
 * adapter's loading listener, so each of those objects calls back into this view.
 */
class TrainingListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr),
        AuthorFilterDialog.Listener,
        TrainingListViewController.ContentListView,
        SearchAdapter.LoadingListener,
        KodeinAware {

    private val parentKodein by closestKodein()

    /**
     * A lazy local scope layered on the parent scope. Every binding below is a provider, so a new
     * object is built each time one is resolved. Each `by instance()` property resolves only once,
     * on first access.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)

        // Passes this view as the controller's view, together with the preview flag as it reads
        // when the controller is first resolved.
        bind<TrainingListViewController>() with provider {
            val syncServiceProvider: SyncServiceProvider = instance()
            val coroutineContextProvider: CoroutineContextProvider = instance()
            val allContentCommand: AllContentCommand = instance()
            val getAllCategoriesCommand: GetAllCategoriesCommand = instance()
            val contentRepository: ContentRepository = instance()
            val categoryTable: CategoryTable = instance()

            TrainingListViewController(
                    this@TrainingListView,
                    syncServiceProvider,
                    coroutineContextProvider,
                    allContentCommand,
                    getAllCategoriesCommand,
                    contentRepository,
                    categoryTable,
                    previewModeProvider.isSelected()
            )
        }

        // The colors are applied here, at resolution time, so the adapter is styled before
        // bindAdapters attaches it to the grid.
        bind<TrainingListViewAdapter>() with provider {
            val coroutineContextProvider: CoroutineContextProvider = instance()
            val appSettings: AppSettings = instance()
            val contentListAdapter = TrainingListViewAdapter(
                    coroutineContextProvider,
                    this@TrainingListView,
                    appSettings,
                    previewModeProvider.isSelected()
            )
            contentListAdapter.setPrimaryColor(ContextCompat.getColor(this@TrainingListView.context, R.color.colorPrimary))
            contentListAdapter.setHighlightColor(ContextCompat.getColor(this@TrainingListView.context, R.color.learning_center_green))
            contentListAdapter
        }

        bind<TrainingListCategoryListAdapter>() with provider {
            val appSettings: AppSettings = instance()
            // Locks paid categories only when the subscription cannot access paid content and
            // preview mode is off. For example, a free account in preview mode gets false.
            val hasNoPaidAccount = !appSettings.getUserSubscriptionState().canAccessPaidContent && !previewModeProvider.isSelected()

            TrainingListCategoryListAdapter(
                    hasNoPaidAccount
            )
        }

        bind<TrainingListSortAdapter>() with provider {
            val context: Context = instance()
            val logger: Logger = instance()
            TrainingListSortAdapter(
                    context,
                    logger
            )
        }

        // dialogPresenter and adapterItemOnClick are passed as they stand when detailPresenter is
        // first resolved, which happens in populate. They must be set before the first populate
        // call, because later reassignments of these vars do not reach the launcher.
        bind<ContentDetailPresenter>() with provider {
            ContentDetailLauncher(
                    dialogPresenter,
                    adapterItemOnClick
            )
        }
    }

    /**
     * Resolved lazily, so the first access in init (through bindAdapters) triggers the
     * closestKodein lookup for this view's context.
     */
    private val previewModeProvider: TrainingPreviewProvider by instance()
    private val coroutineContextProvider: CoroutineContextProvider by instance()
    private val queryBuilder: ContentQueryBuilder by instance()
    private val controller: TrainingListViewController by instance()
    private val contentAdapter: TrainingListViewAdapter by instance()
    private val categoryAdapter: TrainingListCategoryListAdapter by instance()
    private val sortAdapter: TrainingListSortAdapter by instance()
    private val detailPresenter: ContentDetailPresenter by instance()

    /**
     * Receives onListReloaded whenever a load finishes or a search reload is requested.
     */
    interface DetailViewListener {
        fun onListReloaded()
    }

    /**
     * The job returned by the adapter's last updateSearchQuery. It is kept so a newer search or
     * release can cancel it.
     */
    private var searchJob: Job? = null
    private var filterDialog: AuthorFilterDialog? = null
    /**
     * The pending debounced search, if any. It is replaced on every keystroke and cleared when
     * cancelled.
     */
    private var searchTimer: Timer? = null

    /**
     * Used to show the sort dialog and given to the detail launcher. While it is null, the sort
     * dialog is never shown.
     */
    var dialogPresenter: DialogHost? = null
    var adapterItemOnClick: ItemClickListener<Content>? = null

    private var defaultHideSearch: Boolean = DEFAULT_HIDE_SEARCH
    private var defaultHideList: Boolean = DEFAULT_HIDE_LIST
    /**
     * When true, the list stays hidden after a load unless the search text is non-blank. It is
     * read from XML in readAttributes and can be changed later.
     */
    var hideListOnEmptySearch: Boolean = DEFAULT_HIDE_LIST_ON_EMPTY_SEARCH
    private var defaultSearchProgressColor: Int = DEFAULT_SEARCH_PROGRESS_COLOR

    private var detailViewListener: DetailViewListener? = null

    /**
     * initView must come first because it inflates the child views that every findViewById below
     * relies on.
     */
    init {
        initView(attrs, defStyleAttr)
        filterDialog = AuthorFilterDialog(context).apply { setListener(this@TrainingListView) }
    }

    /**
     * Cancels any search still running, so only the newest query's results reach the adapter.
     */
    fun search(searchValue: String) {
        searchJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }

        searchJob = null

        // The sort changes only when the query text changes. A non-blank query switches to
        // RELEVANCE. A blank one restores the sort that was active before, so clearing "yoga"
        // returns to the user's earlier sort.
        if (contentAdapter.getSearchValue() != searchValue) {
            val sortType = if (searchValue.isBlank())
                contentAdapter.getPreviousSortType()
            else ContentSort.RELEVANCE

            contentAdapter.setEntityListSortType(sortType)
        }

        // Posted so the spinner is updated after the current layout pass. The spinner position is
        // taken from the enum ordinal, so the spinner's items must follow ContentSort's order.
        // Setting the selection also fires onItemSelected, which writes the same sort back.
        post {
            findViewById<Spinner>(R.id.content_world_detail_sort_spinner)?.setSelection(contentAdapter.getEntityListSortType().ordinal, true)
        }

        searchJob = contentAdapter.updateSearchQuery(searchValue)
    }

    /**
     * A user reload resets the query builder and clears its categories. Otherwise the category
     * chips are restored from the query builder. Either way the adapter sort is copied from the
     * query builder before the controller refreshes.
     */
    fun populate(userInitiatedReload: Boolean, detailViewListener: DetailViewListener?) {
        // A null listener keeps the one registered earlier instead of clearing it.
        detailViewListener?.let { this.detailViewListener = it }

        contentAdapter.setDialogPresenter(detailPresenter)

        if (userInitiatedReload) {
            queryBuilder.reset()
            queryBuilder.clearCategories()
        } else {
            // The free-content chip has no category of its own. Its enabled state is restored by
            // adding the "Free Content" label whenever the query's cost filter is FREE.
            categoryAdapter.setEnabledCategories(
                    queryBuilder.getCategories().toMutableList().apply {
                        if (queryBuilder.getContentQuery().searchCost == ContentQueryBuilder.SearchCost.FREE) {
                            add("Free Content")
                        }
                    }
            )
        }

        contentAdapter.setEntityListSortType(queryBuilder.getResultsSorting())

        findViewById<CoreRecyclerView>(R.id.content_world_detail_category_recyclerview)?.setVisibilityIfNeeded(View.VISIBLE)
        findViewById<EditText>(R.id.content_world_detail_list_search)?.hint = context.getString(R.string.fragment_learning_center_search_hint)

        controller.refreshContent(userInitiatedReload, false)
    }

    /**
     * Makes the list visible on the next UI pass, then tells the listener immediately.
     */
    private fun notifyReloadRequested() {
        findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.post {
            findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.visibility = View.VISIBLE
        }
        detailViewListener?.onListReloaded()
    }

    /**
     * Posted so the change runs on the UI thread. It also disables the layout and stops its
     * spinner, so a pull gesture cannot restart refreshing while the list is hidden.
     */
    fun hideSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.post {
            findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.visibility = View.GONE
            findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.isEnabled = false
            findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.isRefreshing = false
        }
    }

    fun showSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.post {
            findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.visibility = View.VISIBLE
        }
    }

    private fun setCourseAuthors(courseAuthors: List<CourseAuthor>) {
        filterDialog?.setCourseAuthors(courseAuthors)
    }

    /**
     * The listener is notified from a coroutine on the main scope, so it runs after refreshList
     * returns.
     */
    private fun setContentList(contentList: List<Content>) {
        contentAdapter.refreshList(contentList)
        coroutineContextProvider.mainScope().launch {
            detailViewListener?.onListReloaded()
        }
    }

    fun hideFilterDialog() {
        filterDialog?.hide()
    }
    /**
     * Reflects the dialog's own author filter state. It returns false once release has dropped the
     * dialog.
     */
    fun hasActiveFilters(): Boolean {
        return filterDialog?.isFiltering() ?: false
    }

    /**
     * The dialog is shown only when it exists and is not already showing. A null dialog compares
     * unequal to false, so nothing happens.
     */
    fun showFilterDialog() {
        if (filterDialog?.isShowing() == false) {
            filterDialog?.show()
        }
    }

    /**
     * Applies the XML-driven defaults. The search field, sort spinner and sort button share the
     * hide-search flag, while the list follows the hide-list flag. It also installs the
     * pull-to-refresh handler.
     */
    fun applyInitialVisibility() {
        (findViewById<EditText>(R.id.content_world_detail_list_search))?.setVisibilityIfNeeded(if (defaultHideSearch) View.GONE else View.VISIBLE)
        (findViewById<AppCompatSpinner>(R.id.content_world_detail_sort_spinner))?.setVisibilityIfNeeded(if (defaultHideSearch) View.GONE else View.VISIBLE)
        (findViewById<Button>(R.id.content_world_detail_sort_button))?.setVisibilityIfNeeded(if (defaultHideSearch) View.GONE else View.VISIBLE)
        (findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh))?.setVisibilityIfNeeded(if (defaultHideList) View.GONE else View.VISIBLE)
        (findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh))?.setColorSchemeColors(
                ContextCompat.getColor(context, R.color.learning_center_green),
                ContextCompat.getColor(context, R.color.learning_center_red)
        )

        // A pull asks the controller for a full user-initiated refresh with both flags true.
        findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.setOnRefreshListener {
            controller.refreshContent(true, true)
        }
    }

    /**
     * Teardown order: the timer and jobs are stopped first so no late callback touches the view.
     * Then the controller is detached, the adapter recycled, and the listener and dialog dropped.
     */
    fun release() {
        searchTimer?.cancel()
        searchTimer = null
        loadingJob?.cancel()
        searchJob?.cancel()
        hideFilterDialog()
        controller.detach()
        contentAdapter.recycle(true)
        detailViewListener = null
        filterDialog?.setListener(null)
        filterDialog = null
    }

    /**
     * The current loadData coroutine. Each new load cancels the one before it, so stale results
     * never overwrite newer ones.
     */
    private var loadingJob: Job? = null

    /**
     * Runs the whole load on the main scope. Suspending awaits keep the views on the UI thread
     * while authors and content are fetched.
     */
    private fun loadData(userInitiatedReload: Boolean) {
        loadingJob?.cancel()
        loadingJob = coroutineContextProvider.mainScope().launch {
            findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.run {
                // The spinner is forced on only for user-initiated loads. Category-tap reloads
                // stay silent.
                if (userInitiatedReload && !isRefreshing) {
                    isRefreshing = true
                }
            }

            // Read before refreshList: it is true only while no categories have been shown yet. So
            // the "more categories" hint is checked once, on the first load.
            val searchCategoriesOnly = categoryAdapter.itemCount == 0

            categoryAdapter.refreshList(controller.getCategories())

            val categoryRecyclerView = findViewById<CoreRecyclerView>(R.id.content_world_detail_category_recyclerview)
            // A zero height means the category list was never measured, for example while it held
            // no items. requestLayout makes it size itself to the new categories.
            if (categoryRecyclerView?.height == 0) {
                categoryRecyclerView.requestLayout()
            }

            // Authors are awaited before content, so the filter dialog already has its author list
            // when the content appears.
            val authorsRequest = controller.getCourseAuthors().await()
            setCourseAuthors(authorsRequest)

            // The query is read at this point, so category and sort changes made before the call
            // are included.
            val contentList = controller.queryContent(queryBuilder.getContentQuery()).await()

            val searchEditText = findViewById<EditText>(R.id.content_world_detail_list_search)
            val sortSpinner = findViewById<AppCompatSpinner>(R.id.content_world_detail_sort_spinner)
            val sortButton = findViewById<Button>(R.id.content_world_detail_sort_button)


            // Search and sort controls appear only when there is something to search. An empty
            // result hides them, while a non-empty one also re-enables the search field.
            if (contentList.isNotEmpty()) {
                searchEditText?.isEnabled = true
                searchEditText?.setVisibilityIfNeeded(View.VISIBLE)
                sortSpinner?.setVisibilityIfNeeded(View.VISIBLE)
                sortButton?.setVisibilityIfNeeded(View.VISIBLE)
            } else {
                searchEditText?.setVisibilityIfNeeded(View.GONE)
                sortSpinner?.setVisibilityIfNeeded(View.GONE)
                sortButton?.setVisibilityIfNeeded(View.GONE)
            }

            // The list is shown unless both conditions hold: hideListOnEmptySearch is set and the
            // search text is blank. With the flag off, it is always shown.
            if (!hideListOnEmptySearch || !contentAdapter.getSearchValue().isNullOrBlank()) {
                findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.visibility = View.VISIBLE
            }

            setContentList(contentList)

            notifyReloadRequested()

            hideRefreshIndicator()

            // The captured flag is used because categoryAdapter is no longer empty at this point.
            if (searchCategoriesOnly) {
                checkCategoryScrollEnd()
            }
        }
    }

    override fun showContent() {
        // An empty adapter counts as a user-initiated load, so the very first load shows the
        // refresh spinner.
        loadData(userInitiatedReload = contentAdapter.itemCount == 0)
    }

    override fun showEmptyState() {
        Toast.makeText(context, R.string.notification_this_list_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * Scrolls back to the top after a load. If the first visible row is below index 50 the scroll
     * is animated; from row 50 or beyond it jumps, so a long animated scroll is avoided.
     */
    override fun onLoadingFinished() {
        coroutineContextProvider.mainScope().launch {
            hideRefreshIndicator()

            val recyclerView = findViewById<CoreRecyclerView>(R.id.content_world_detail_recyclerview)
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() < 50) {
                findViewById<CoreRecyclerView>(R.id.content_world_detail_recyclerview)?.smoothScrollToPosition(0)
            } else {
                findViewById<CoreRecyclerView>(R.id.content_world_detail_recyclerview)?.scrollToPosition(0)
            }
        }
    }

    /**
     * Category refreshes reload without the spinner.
     */
    override fun onCategoriesRefreshRequested() {
        loadData(userInitiatedReload = false)
    }

    /**
     * A non-blank search text reports SEARCH. Null or blank reports SELECT.
     */
    fun getNavigationMethodForParent(): NavigationMode {
        val searchValue = contentAdapter.getSearchValue()

        return when {
            !searchValue.isNullOrBlank() -> NavigationMode.SEARCH
            else -> NavigationMode.SELECT
        }
    }

    /**
     * Builds a single-choice dialog from the sort adapter's items. The checked row is the current
     * sort's ordinal, so this list must also follow ContentSort's order.
     */
    private fun showSortDialog() {
        val sortingItems = sortAdapter.allItems
        val alertDialogList = sortingItems.map { context.getString(it.textRes) }.toTypedArray()
        val selectedItemIndex = contentAdapter.getEntityListSortType().ordinal
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle(R.string.fragment_learning_center_sort)
        // An index outside the list falls back to the previous sort. The choice is written to both
        // the adapter and the query builder, so the next loadData keeps it.
        alertDialogBuilder.setSingleChoiceItems(alertDialogList, selectedItemIndex) { dialog, which ->
            val sortType = sortingItems.getOrNull(which) ?: contentAdapter.getPreviousSortType()
            contentAdapter.setEntityListSortType(sortType)
            queryBuilder.getContentQuery().apply { this.sortOrder = sortType }
            dialog.dismiss()
        }
        alertDialogBuilder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
        dialogPresenter?.showDialog(alertDialogBuilder)
    }

    private fun hideRefreshIndicator() {
        (findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh))?.setRefreshingIfNeeded(false)
    }

    /**
     * Only non-blank queries are logged as a search event.
     */
    private fun openSearch(queryValue: String) {
        if (queryValue.isBlank()) {
            return
        }

        AnalyticsLogger.logEvent(context, TrainingSearchEvent(queryValue))
    }

    /**
     * Order matters: the layout is inflated before attributes are read and children are looked up,
     * and the visibility defaults are applied before the adapters are attached.
     */
    private fun initView(set: AttributeSet?, defStyle: Int) {
        inflate(context, R.layout.content_world_detail_list, this)

        readAttributes(set, defStyle)

        setupSearchListeners()
        applyInitialVisibility()
        bindAdapters()
    }

    /**
     * The typed array is recycled once the four values are copied. Any attribute missing from XML
     * keeps its companion default.
     */
    private fun readAttributes(set: AttributeSet?, defStyle: Int) {
        context.theme.obtainStyledAttributes(set, R.styleable.TrainingListView, defStyle, 0).apply {
            defaultHideSearch = getBoolean(R.styleable.TrainingListView_training__hideSearch, DEFAULT_HIDE_SEARCH)
            defaultHideList = getBoolean(R.styleable.TrainingListView_hideList, DEFAULT_HIDE_LIST)
            hideListOnEmptySearch = getBoolean(R.styleable.TrainingListView_hideListOnEmptySearch, DEFAULT_HIDE_LIST_ON_EMPTY_SEARCH)
            defaultSearchProgressColor = getColor(R.styleable.TrainingListView_searchProgressColor, DEFAULT_SEARCH_PROGRESS_COLOR)
        }.recycle()
    }

    /**
     * The text watcher debounces typing. The touch listener treats a tap in the right padding area
     * as a submit-and-clear action.
     */
    private fun setupSearchListeners() {
        findViewById<EditText>(R.id.content_world_detail_list_search)?.addTextChangedListener(SearchTextWatcher())

        findViewById<EditText>(R.id.content_world_detail_list_search)?.setOnTouchListener { v, event ->
            if (v is EditText) {

                if (event.action == MotionEvent.ACTION_UP) {
                    // The right padding includes the compound drawable, so for a field 600 px wide
                    // with 80 px of total right padding, taps at x ≥ 520 count. Such a tap logs
                    // the query, clears the text, drops focus and hides the keyboard.
                    if (event.x >= (v.width - v.totalPaddingRight)) {
                        openSearch(v.text.toString())

                        v.apply {
                            setText("")
                            clearFocus()
                            isCursorVisible = false
                        }

                        (v.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                .hideSoftInputFromWindow(
                                        v.windowToken,
                                        0,
                                        ResultReceiver(editTextHandler)
                                )

                        // Consuming the event stops the EditText from placing the cursor or
                        // refocusing after it was cleared.
                        return@setOnTouchListener true
                    } else {
                        v.isCursorVisible = true
                    }
                }
            }
            // Other touches fall through to the EditText's normal handling.
            return@setOnTouchListener false
        }
    }

    private fun bindAdapters() {
        // Forwards clicks to the host's listener and then logs the current search text. Because
        // openSearch skips blank text, only clicks made during a search are logged.
        contentAdapter.setItemOnClick(object : ItemClickListener<Content> {
            override fun itemClicked(t: Content?, entityViewHolder: EntityViewHolder<Content>) {
                adapterItemOnClick?.itemClicked(t, entityViewHolder)
                val query = findViewById<EditText>(R.id.content_world_detail_list_search)?.text?.toString() ?: ""
                openSearch(query)
            }
        })

        // The content list is set up as a grid with 3 columns.
        RecyclerViewInitializer.setupRecyclerView(
                context,
                findViewById<CoreRecyclerView>(R.id.content_world_detail_recyclerview),
                contentAdapter,
                1,
                false,
                LayoutType.GRID,
                3
        )

        categoryAdapter.setItemOnClick(object : ItemClickListener<Category> {
            override fun itemClicked(t: Category?, entityViewHolder: EntityViewHolder<Category>) {
                // toggleFilter returns the chip's new state. The free-content chip switches the
                // cost filter between FREE and ALL. Any other chip adds or removes its category
                // name. Clicks with a null item or another holder type are ignored.
                if (entityViewHolder is CategoryViewHolder && t != null) {

                    if (entityViewHolder.toggleFilter()) {
                        if (entityViewHolder.isFreeContentCategory()) {
                            queryBuilder.getContentQuery().apply { searchCost = ContentQueryBuilder.SearchCost.FREE }
                        } else {
                            queryBuilder.getContentQuery().apply { addCategory(t.name) }
                        }
                    } else {
                        if (entityViewHolder.isFreeContentCategory()) {
                            queryBuilder.getContentQuery().apply { searchCost = ContentQueryBuilder.SearchCost.ALL }
                        } else {
                            queryBuilder.getContentQuery().apply { removeCategory(t.name) }
                        }
                    }

                    // Reloads at once with the changed query and no refresh spinner.
                    loadData(userInitiatedReload = false)
                }
            }
        })

        RecyclerViewInitializer.initRecyclerView(
                context,
                findViewById<CoreRecyclerView>(R.id.content_world_detail_category_recyclerview),
                categoryAdapter,
                0
        )

        findViewById<AppCompatSpinner>(R.id.content_world_detail_sort_spinner)?.apply {
            adapter = sortAdapter
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // A position with no item leaves the sort unchanged. Only the adapter sort is set
                // here, unlike the sort dialog, which also updates the query builder.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    sortAdapter.getItem(position)?.let {
                        contentAdapter.setEntityListSortType(it)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Do nothing when nothing is selected
                }
            }
        }

        findViewById<Button>(R.id.content_world_detail_sort_button)?.apply {
            setOnClickListener { showSortDialog() }
        }
    }

    /**
     * Hides the hint once the last category becomes visible. For example, with 8 categories it
     * fires when the last visible index reaches 7.
     */
    private fun setScrollToEndListenerForCategories(linearLayoutManager: LinearLayoutManager) {
        findViewById<CoreRecyclerView>(R.id.content_world_detail_category_recyclerview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (linearLayoutManager.findLastVisibleItemPosition() >= categoryAdapter.itemCount - 1) {
                    hideMoreCategoriesHint()
                }
            }
        })
    }

    /**
     * Shows the arrow and the pulsing overlay, then arms both ways to dismiss them: scrolling to
     * the end, or tapping the overlay to jump there.
     */
    fun showMoreCategories(linearLayoutManager: LinearLayoutManager) {
        findViewById<ImageView>(R.id.content_world_detail_category_recyclerview_more_categories)?.visibility = View.VISIBLE
        val moreCategories = findViewById<RipplePulseLayout>(R.id.content_world_detail_category_recyclerview_more_categories_pulse)

        moreCategories?.run {
            setVisibilityIfNeeded(View.VISIBLE)
            startRippleAnimation()
            setScrollToEndListenerForCategories(linearLayoutManager)
            setOnClickListener(MoreCategoriesClickListener(this, linearLayoutManager))
        }
    }

    private fun hideMoreCategoriesHint() {
        findViewById<RipplePulseLayout>(R.id.content_world_detail_category_recyclerview_more_categories_pulse)?.run {

            // Runs only while the hint is visible. The click listener is cleared at once so taps
            // during the 200 ms fade do nothing. fillAfter keeps the overlay transparent until the
            // listener hides it.
            if (visibility == VISIBLE) {

                AlphaAnimation(1.0f, 0.0f).apply {
                    duration = 200
                    startOffset = 0
                    fillAfter = true
                    setAnimationListener(MoreCategoriesAnimationListener(this@run))

                    this@run.startAnimation(this)
                }

                setOnClickListener(null)
            }
        }
    }

    /**
     * A layout manager that is not linear, or a last visible index at or past the final item,
     * hides the hint. With 10 categories and index 5 as the last visible one, 5 < 9, so the hint
     * is shown.
     */
    private fun checkCategoryScrollEnd() {
        (findViewById<CoreRecyclerView>(R.id.content_world_detail_category_recyclerview))?.let { categoryRecyclerView ->
            val layoutManager = categoryRecyclerView.layoutManager ?: return@let
            if (layoutManager is LinearLayoutManager && layoutManager.findLastVisibleItemPosition() < categoryAdapter.itemCount - 1) {
                showMoreCategories(layoutManager)
            } else {
                hideMoreCategoriesHint()
            }
        }
    }

    private fun getCategoryRecyclerView(): RecyclerView? {
        return findViewById(R.id.content_world_detail_category_recyclerview)
    }

    private inner class MoreCategoriesClickListener(
            private val pulseLayout: RipplePulseLayout,
            private val linearLayoutManager: LinearLayoutManager
    ) : OnClickListener {
        /**
         * Smooth-scrolls the category list to its final item, with that item aligned to the end
         * edge.
         */
        override fun onClick(v: View?) {
            val scroller = object : LinearSmoothScroller(pulseLayout.context) {
                override fun getHorizontalSnapPreference(): Int {
                    // Snap preference 1 aligns the target item with the end of the list
                    return 1
                }
            }

            val lastItemIndex = categoryAdapter.itemCount - 1

            scroller.setTargetPosition(lastItemIndex)

            getCategoryRecyclerView()?.layoutManager?.startSmoothScroll(scroller)
        }
    }

    private inner class MoreCategoriesAnimationListener(private val pulseLayout: RipplePulseLayout) : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {}

        /**
         * Once the fade ends, the arrow and overlay are hidden and disabled, and the ripple is
         * stopped. The category list is then brought to the front so it receives touches where the
         * overlay sat.
         */
        override fun onAnimationEnd(animation: Animation?) {
            findViewById<ImageView>(R.id.content_world_detail_category_recyclerview_more_categories)?.visibility = View.GONE
            findViewById<ImageView>(R.id.content_world_detail_category_recyclerview_more_categories)?.isEnabled = false
            pulseLayout.stopRippleAnimation()
            pulseLayout.visibility = View.GONE
            pulseLayout.isEnabled = false
            findViewById<CoreRecyclerView>(R.id.content_world_detail_category_recyclerview)?.bringToFront()
        }

        override fun onAnimationStart(animation: Animation?) {}
    }

    private inner class SearchTextWatcher : TextWatcher {
        /**
         * Nothing happens when the text already matches the adapter's query. Blank text searches
         * at once with no delay, asking for a reload first if the list hides on empty search.
         * Non-blank text goes through the delayed path.
         */
        override fun afterTextChanged(s: Editable) {
            if (contentAdapter.getSearchValue() != s.toString()) {
                if (s.isBlank()) {
                    if (hideListOnEmptySearch) {
                        notifyReloadRequested()
                    }

                    search(s.toString())
                } else {
                    // Show a loading spinner as soon as the search filter is edited
                    scheduleSearch(s)
                }
            }
        }

        /**
         * Every keystroke cancels the pending timer, so typing "abc" quickly runs one search, 500
         * ms after the last key.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            searchTimer?.run {
                cancel()
            }

            searchTimer = null
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        /**
         * The refresh spinner is posted right away so feedback appears before the delayed search
         * runs.
         */
        private fun scheduleSearch(editable: Editable) {
            findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.post(ShowRefreshRunnable())

            val timer = Timer()
            timer.schedule(SearchTimerTask(editable), DEFAULT_SEARCH_DELAY)
            this@TrainingListView.searchTimer = timer
        }

        /**
         * TimerTask runs on the timer's own thread, so the work is posted back to the view's UI
         * thread before it touches views or adapters.
         */
        private inner class SearchTimerTask(val editText: Editable) : TimerTask() {
            override fun run() {
                this@TrainingListView.post {
                    notifyReloadRequested()
                    search(editText.toString())
                }
            }
        }

        /**
         * Shows, enables and starts the refresh spinner in one UI-thread step.
         */
        private inner class ShowRefreshRunnable : Runnable {
            override fun run() {
                findViewById<SwipeRefreshLayout>(R.id.content_world_detail_swipe_refresh)?.run {
                    setVisibilityIfNeeded(View.VISIBLE)
                    setEnabledIfNeeded(true)
                    setRefreshingIfNeeded(true)
                }
            }
        }
    }

    /**
     * Unlike hasActiveFilters, this reads the query builder's state, not the author dialog's.
     */
    val areFiltersEnabled: Boolean
        get() = this.queryBuilder.hasActiveFilters()

    companion object {
        @JvmField
        val DEFAULT_SEARCH_PROGRESS_COLOR = Color.parseColor("#17B298")
        // The debounce delay in milliseconds between the last keystroke and the search.
        const val DEFAULT_SEARCH_DELAY = 500L
        const val DEFAULT_HIDE_SEARCH = false
        const val DEFAULT_HIDE_LIST = false
        const val DEFAULT_HIDE_LIST_ON_EMPTY_SEARCH = false
        const val MAX_NUMBER_OF_COLUMNS = 3
        // Gives the keyboard-hide ResultReceiver a handler for delivering its result.
        private val editTextHandler = Handler()
    }
}

// The filter, adapter and query members read and written through the accessor names used above.
private fun ContentQueryBuilder.getContentQuery() = contentQuery
private fun ContentQueryBuilder.getCategories() = categories
private fun ContentQueryBuilder.getResultsSorting() = resultsSorting
private fun ContentQueryBuilder.QueryBuilder.addCategory(category: String?) = withCategory(category)
private fun ContentQueryBuilder.QueryBuilder.removeCategory(category: String?) = withoutCategory(category)
/**
 * Reads and writes the sorting of the query object returned by getContentQuery, the same object
 * loadData passes to queryContent.
 */
private var ContentQueryBuilder.QueryBuilder.sortOrder: ContentSort
    get() = resultsSorting
    set(value) { resultsSorting = value }
private fun TrainingListViewAdapter.getSearchValue() = searchValue
private fun TrainingListViewAdapter.getPreviousSortType() = previousSortType
private fun TrainingListViewAdapter.getEntityListSortType() = entityListSortType
/**
 * Writes the adapter's active sort. search, populate, the spinner and the sort dialog all change
 * the sort through this.
 */
private fun TrainingListViewAdapter.setEntityListSortType(sortType: ContentSort) { entityListSortType = sortType }
private fun TrainingListViewAdapter.setPrimaryColor(color: Int) { primaryColor = color }
private fun TrainingListViewAdapter.setHighlightColor(color: Int) { highlightColor = color }
/**
 * Generic over the item type, so the same helper sets the click listener on both the content and
 * the category adapters.
 */
private fun <E : Any> EntityAdapter<E, *, *>.setItemOnClick(listener: ItemClickListener<E>?) { itemOnClick = listener }
private val TrainingListSortAdapter.allItems get() = getAllItems()
