/*
 * Shows one course as a three-page ViewPager of syllabus items, flashcard decks and study guides.
 * A presenter comes from a fragment-local Kodein provider and is made anew for each view; it
 * pushes lists and errors back through the SyllabusView methods, which fill the adapters and
 * switch each page between spinner, list and message. The adapters are created in onViewCreated
 * before the pager gets its adapter, because bindPage hands them to each page's RecyclerView as
 * the page's views are instantiated. The course resolves lazily, and the lock state is recomputed
 * from the subscription state on every read. onDestroyView detaches the presenter and releases the
 * adapters' controllers.
 */
package app.syllabus

import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import analytics.event.TrackedEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.analytics.course.CourseViewedBySearchEvent
import app.analytics.course.CourseViewedBySelectEvent
import app.analytics.course.CourseViewedEvent
import app.base.CastFragment
import app.cache.saveditem.LannoZaSavedItemManager
import app.cache.saveditem.NoteCardDeckSavedItemManager
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.core.widget.SectionAdapterHost
import app.data.notecard.ContentTable
import app.lannoza.list.LannoZaAdapter
import app.lannoza.list.LannoZaListController
import app.network.NetworkObserver
import app.notecard.deck.NoteCardDeckAdapter
import app.notecard.deck.NoteCardDeckPresenter
import app.playback.settings.AppSettings
import app.ratings.Rateable
import app.ratings.dialog.RatingsDialog
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.syllabus.item.SyllabusAdapter
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.LannoZa
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.SyllabusItem
import com.branera.core.StaticCore
import com.branera.core.model.LegacyCategory
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.core.util.RecyclerViewInitializer
import com.google.android.material.tabs.TabLayout
import h.d.a.n0.rating.RatingItemClickedListener
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import app.syllabus.item.SyllabusPresenter as SyllabusListController

/**
 * The detail screen of one course (its syllabus), opened from the course lists. The course comes
 * in through [newInstance]; its id, title, category and the opening options are kept in the
 * arguments. Three pages: the syllabus (sections with their videos, exams and labs, their progress
 * and download state, and a card to rate the course), the course's flashcard decks and its study
 * guides. A paid course is locked for a user whose plan has no paid content: its rows show a lock
 * and a tap opens nothing. Opened from the saved items ([isDeepLink]) it lists only what was saved.
 */
class Syllabus2Fragment : CastFragment(), SyllabusPresenter.SyllabusView, RatingItemClickedListener {

    /**
     * Lazy, so the bindings are built at the first lookup rather than at construction. The
     * provider binding means every kodein.direct.instance() call builds a new SyllabusPresenter
     * with new list controllers.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)

        // The presenter and all three list controllers get the same course. showOnlySavedItems and
        // navigationMethod are read at the moment the presenter is built.
        bind<SyllabusPresenter>() with provider {
            val course = course
            SyllabusPresenter(
                view = this@Syllabus2Fragment,
                syllabusListController = SyllabusListController(instance(), instance(), instance(), instance(),
                    instance<SyllabusItemSavedItemManager>(), course, showOnlySavedItems, navigationMethod,
                    instance(), instance(), instance()),
                deckListController = NoteCardDeckPresenter(instance(), instance(), instance(), instance(), course,
                    instance(), showOnlySavedItems, navigationMethod, instance(), instance()),
                lannoZaListController = LannoZaListController(instance(), instance(), instance(), course, instance(),
                    showOnlySavedItems, navigationMethod, instance(), instance()),
                ratingsDialogProvider = instance<RatingsDialog>(),
                content = course,
                parameterManager = instance(),
                savedItemDao = instance(),
                storageStatsProvider = instance(),
                networkChecker = instance())
        }
    }

    /** The course shown; set by [newInstance]. */
    var content: Content? = null
        /**
         * Only newInstance sets it. After the platform recreates the fragment, plain fields are
         * lost and it stays null, so course must fall back to the arguments.
         */
        private set

    /**
     * These getters read the arguments on every access, so they survive recreation. Without
     * arguments they give null, an empty string or false.
     */
    val contentId: String?
        get() = arguments?.getString(ARG_CONTENT_ID)

    val displayTitle: String
        get() = arguments?.getString(ARG_DISPLAY_TITLE).orEmpty()

    val legacyCategory: LegacyCategory?
        get() = LegacyCategory.getNullableFromValue(arguments?.getString(ARG_CATEGORY))

    val startPath: String?
        get() = arguments?.getString(ARG_START_PATH)

    val gradedActivitiesAvailable: Boolean
        get() = arguments?.getBoolean(ARG_GRADED_ACTIVITIES) ?: false

    val isDeepLink: Boolean
        get() = arguments?.getBoolean(ARG_DEEP_LINK) ?: false

    /** The saved items screen opens a course to show what of it was saved. */
    val showOnlySavedItems: Boolean
        get() = isDeepLink

    /** The course: the one handed in, else (after the platform recreated the fragment) the stored one. */
    private val course: Content by lazy {
        // Order: the handed-in content first; otherwise the stored row for contentId; otherwise a
        // bare Content with only the id and the display title. The course is therefore never null,
        // even for an id the table does not know.
        content ?: parentKodein.direct.instance<ContentTable>().getContentById(contentId)
        ?: Content(id = contentId, title = displayTitle)
    }

    private val appSettings: AppSettings by instance()
    /** Made anew for each view of the fragment (detach drops its controllers). */
    private var presenter: SyllabusPresenter? = null

    /** Paid course and a plan without paid content: the rows are locked. */
    val isLocked: Boolean
        get() = !course.free && !appSettings.getUserSubscriptionState().canAccessPaidContent

    /**
     * These live only as long as the view: onDestroyView releases or clears them, and the view
     * callbacks return early once they are null.
     */
    private var pagerAdapter: SyllabusPagerAdapter? = null
    private var syllabusAdapter: SyllabusAdapter? = null
    private var deckAdapter: NoteCardDeckAdapter? = null
    private var guideAdapter: LannoZaAdapter? = null

    override fun getDefaultAnalyticsEvent(): TrackedEvent = CourseViewedEvent(course)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both events are built from course before the base onCreate runs, which resolves the lazy
        // course here if nothing has read it yet.
        analyticsBySearchEvent = CourseViewedBySearchEvent(course)
        analyticsBySelectEvent = CourseViewedBySelectEvent(course)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_syllabus2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance defaults the display title to "", so a blank one falls back to the course's
        // own title, or to empty text.
        view.findViewById<TextView>(R.id.fragment_syllabus2_title)?.text =
            displayTitle.ifBlank { course.title.orEmpty() }
        // isLocked is read once here. Nothing in this class updates the banner later, so a plan
        // that changes while the view is shown leaves it as it was.
        view.findViewById<View>(R.id.fragment_syllabus2_locked)?.visibility = if (isLocked) View.VISIBLE else View.GONE
        // A fresh presenter for this view. The previous one was detached and dropped in
        // onDestroyView.
        presenter = kodein.direct.instance()
        // Must run before the pager gets its adapter, since bindPage reads these adapters as soon
        // as pages are instantiated; a null adapter there would leave the page's list without one.
        createAdapters()

        val pager = view.findViewById<ViewPager>(R.id.fragment_syllabus2_pager)
        val tabs = view.findViewById<TabLayout>(R.id.fragment_syllabus2_tabs)
        pagerAdapter = SyllabusPagerAdapter().also { pages ->
            pages.setAssociatedTabLayout(tabs)
            pages.setViewsInstantiatedCallback(object : app.pager.ContentPagerAdapter.ViewInstantiatedCallback {
                override fun onViewInstantiated(position: Int) = bindPage(pages, position)
            })
            // The limit equals the page count, so every page stays instantiated and keeps its
            // RecyclerView, adapter and decoration while the user switches tabs.
            pager?.offscreenPageLimit = SyllabusPagerAdapter.PAGE_COUNT
            pager?.adapter = pages
        }
        tabs?.setupWithViewPager(pager)

        // Only the syllabus takes its refreshing flag from consumeFirstLoad(); decks and guides
        // always start refreshing.
        presenter?.setSyllabusListRefreshing(consumeFirstLoad())
        presenter?.setDeckListRefreshing(true)
        presenter?.setLannoZaListRefreshing(true)
    }

    private fun createAdapters() {
        val k = parentKodein.direct
        // Captured once for how the rows are drawn. The click handlers below read isLocked again
        // at tap time instead.
        val locked = isLocked
        // In saved-items mode every adapter gets false as this third argument.
        syllabusAdapter = SyllabusAdapter(k.instance(), k.instance<NetworkObserver>(), !showOnlySavedItems,
            k.instance<SyncServiceProvider>(), k.instance<CoroutineContextProvider>(), locked).apply {
            ratingItemClickedListener = this@Syllabus2Fragment
            itemOnClick = object : ItemClickListener<SyllabusItem> {
                override fun itemClicked(t: SyllabusItem?, entityViewHolder: EntityViewHolder<SyllabusItem>) {
                    // A locked tap shows a snackbar instead of opening the item; a null item does
                    // nothing either way.
                    if (t != null && isLocked) growlSnackbar(KeyRes(R.string.catalog_syllabus_locked))
                    else if (t != null) presenter?.openSyllabusItem(this@Syllabus2Fragment, t)
                }
            }
        }
        deckAdapter = NoteCardDeckAdapter(k.instance<NoteCardDeckSavedItemManager>(), k.instance(), !showOnlySavedItems,
            k.instance(), k.instance(), locked, appSettings).apply {
            itemOnClick = object : ItemClickListener<NoteCardDeck> {
                override fun itemClicked(t: NoteCardDeck?, entityViewHolder: EntityViewHolder<NoteCardDeck>) {
                    // Locked deck and guide taps are ignored silently, without the syllabus'
                    // snackbar.
                    if (t != null && !isLocked) presenter?.openNoteCardDeck(this@Syllabus2Fragment, t)
                }
            }
        }
        guideAdapter = LannoZaAdapter(k.instance<LannoZaSavedItemManager>(), k.instance(), !showOnlySavedItems,
            k.instance(), k.instance(), locked).apply {
            itemOnClick = object : ItemClickListener<LannoZa> {
                override fun itemClicked(t: LannoZa?, entityViewHolder: EntityViewHolder<LannoZa>) {
                    if (t != null && !isLocked) presenter?.openLannoZa(this@Syllabus2Fragment, t)
                }
            }
        }
    }

    /** A page's views exist: its list gets its adapter, and a spinner until its items come. */
    private fun bindPage(pages: SyllabusPagerAdapter, position: Int) {
        // PAGE_SYLLABUS and PAGE_DECKS map to their adapters, and any other position, in practice
        // 2, gets the guide adapter.
        val adapter = when (position) {
            PAGE_SYLLABUS -> syllabusAdapter
            PAGE_DECKS -> deckAdapter
            else -> guideAdapter
        }
        RecyclerViewInitializer.initRecyclerView(context, pages.getRecyclerView(position), adapter)
        (adapter as? SectionAdapterHost)?.let { host ->
            val syllabus = syllabusAdapter
            // Only adapters that implement SectionAdapterHost get headers. For other adapters the
            // filter is always true; for the syllabus it is true only below getRegularItemCount.
            // For example, with 12 regular rows, positions 0 to 11 may get a header and position
            // 12 never does.
            pages.getRecyclerView(position)?.addItemDecoration(SectionHeaderDecoration(requireContext(), host) {
                // The syllabus' last row, the card to rate the course, belongs to no module.
                syllabus == null || adapter !== syllabus || it < syllabus.getRegularItemCount()
            })
        }
        // A missing adapter counts as empty, so the page shows a spinner until a show* method or
        // hideLoading clears it.
        val empty = (adapter?.itemCount ?: 0) == 0
        pages.setLoadingProgress(position, StaticCore.getPrimaryBlue(requireContext()), if (empty) View.VISIBLE else View.GONE)
    }

    /**
     * Without a ViewGroup root (the view is gone) no dialog opens. Submitting and dismissing both
     * close it through dismissDialog.
     */
    override fun onRatingItemClicked(item: Rateable) {
        val root = view as? ViewGroup ?: return
        showDialog(presenter?.showRatingsDialog(root, object : RatingsDialog.RatingsListener {
            override fun onRatingsSubmitted() = dismissDialog()
            override fun onRatingsDismissed() = dismissDialog()
        }))
    }

    // ---- SyllabusPresenter.SyllabusView ----

    override fun showSyllabus(itemList: List<SyllabusItem>, headerMap: Map<String, String>, scrollToFirstUnwatchedVideo: Boolean) {
        // Both return quietly when results arrive after the view or the context is gone.
        val adapter = syllabusAdapter ?: return
        val context = context ?: return
        adapter.updateSyllabus(itemList, headerMap, StaticCore.getPrimaryBlue(context), StaticCore.getWhite())
        // The syllabus page only stops its spinner here; an empty syllabus shows no message from
        // this path.
        pagerAdapter?.setProgress(PAGE_SYLLABUS, View.GONE)
        if (scrollToFirstUnwatchedVideo) {
            // Scrolls to the first item not yet completed. Flags [true, true, false] give position
            // 2; when all items are completed indexOfFirst gives -1 and the list stays put.
            val first = itemList.indexOfFirst { !it.completed }
            if (first >= 0) pagerAdapter?.getRecyclerView(PAGE_SYLLABUS)?.scrollToPosition(first)
        }
    }

    /**
     * With a null message, showPageState only stops the spinner, so an empty deck list shows a
     * blank page rather than a message.
     */
    override fun showNoteCardDecks(itemList: List<NoteCardDeck>) {
        deckAdapter?.refreshList(itemList)
        showPageState(PAGE_DECKS, itemList.isEmpty(), null)
    }

    override fun showStudyGuides(itemList: List<LannoZa>) {
        guideAdapter?.refreshList(itemList)
        showPageState(PAGE_GUIDES, itemList.isEmpty(), null)
    }

    /**
     * A page counts as empty only when its adapter exists with no items; a null adapter makes null
     * == 0 false, so only the spinner stops. A page that already has items keeps them and the
     * message is not shown. Decks have three error entries, and all three go to the same page.
     */
    override fun showSyllabusError(text: Key) = showPageState(PAGE_SYLLABUS, syllabusAdapter?.itemCount == 0, text)
    override fun showLannoZaError(text: Key) = showPageState(PAGE_GUIDES, guideAdapter?.itemCount == 0, text)
    override fun showNoteCardError(text: Key) = showPageState(PAGE_DECKS, deckAdapter?.itemCount == 0, text)
    override fun showDeckError(text: Key) = showPageState(PAGE_DECKS, deckAdapter?.itemCount == 0, text)
    override fun showNoteCardLoadError(text: Key) = showPageState(PAGE_DECKS, deckAdapter?.itemCount == 0, text)

    /**
     * Stops every page's spinner, whatever each page holds.
     */
    override fun hideLoading() {
        (0 until SyllabusPagerAdapter.PAGE_COUNT).forEach { pagerAdapter?.setProgress(it, View.GONE) }
    }

    /** An empty page shows the message (or nothing); a filled one only stops its spinner. */
    private fun showPageState(position: Int, empty: Boolean, message: Key?) {
        val pages = pagerAdapter ?: return
        // The message appears only on an empty page with a non-null message; every other case just
        // hides the spinner.
        if (empty && message != null) pages.showKeyMessage(position, message) else pages.setProgress(position, View.GONE)
    }

    override fun onDestroyView() {
        // After this, every presenter?. call made by late callbacks does nothing, and the next
        // view builds a new presenter.
        presenter?.detach()
        presenter = null
        // Controllers are released before the base class tears down the view. Only the syllabus
        // and deck adapters have a release call here.
        syllabusAdapter?.releaseControllers()
        deckAdapter?.disposeControllers()
        // The pager drops its RecyclerViews, so the next view's pages are bound afresh through
        // bindPage.
        pagerAdapter?.removeAllRecyclerViews()
        super.onDestroyView()
    }

    companion object {
        /**
         * These match the tab order and the mapping in bindPage, which treats every other position
         * as the guides page.
         */
        const val PAGE_SYLLABUS = 0
        const val PAGE_DECKS = 1
        const val PAGE_GUIDES = 2

        /**
         * Argument keys. Only what is stored under them survives recreation; the Content object
         * itself does not.
         */
        private const val ARG_CONTENT_ID = "SYLLABUS_CONTENT_ID"
        private const val ARG_DISPLAY_TITLE = "SYLLABUS_DISPLAY_TITLE"
        private const val ARG_CATEGORY = "SYLLABUS_CATEGORY"
        private const val ARG_START_PATH = "SYLLABUS_START_PATH"
        private const val ARG_GRADED_ACTIVITIES = "SYLLABUS_GRADED_ACTIVITIES"
        private const val ARG_DEEP_LINK = "SYLLABUS_DEEP_LINK"

        /**
         * The Content goes into a field and its id into the arguments, so course can be found
         * again after recreation. A blank displayTitle later falls back to the course title.
         */
        fun newInstance(content: Content,
                        legacyCategory: LegacyCategory? = null,
                        displayTitle: String = "",
                        startPath: String? = null,
                        gradedActivitiesAvailable: Boolean = false,
                        deepLink: Boolean = false): Syllabus2Fragment =
            Syllabus2Fragment().also { fragment ->
                fragment.content = content
                // Reuses an existing bundle rather than replacing it, which keeps anything already
                // stored in it.
                fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                    putString(ARG_CONTENT_ID, content.id)
                    putString(ARG_DISPLAY_TITLE, displayTitle)
                    // The category is stored as its value string and read back through
                    // getNullableFromValue.
                    putString(ARG_CATEGORY, legacyCategory?.value)
                    putString(ARG_START_PATH, startPath)
                    putBoolean(ARG_GRADED_ACTIVITIES, gradedActivitiesAvailable)
                    putBoolean(ARG_DEEP_LINK, deepLink)
                }
            }

        /** The same, with the title given as a string resource. */
        fun newInstance(content: Content,
                        legacyCategory: LegacyCategory?,
                        displayTitleRes: Int,
                        deepLink: Boolean = false): Syllabus2Fragment =
            newInstance(content, legacyCategory,
                displayTitle = content.title ?: "",
                deepLink = deepLink).also { fragment ->
                fragment.arguments?.putInt(ARG_DISPLAY_TITLE_RES, displayTitleRes)
            }

        /**
         * Read back by fragmentTitle; the second newInstance stores the string resource id under
         * this key.
         */
        private const val ARG_DISPLAY_TITLE_RES = "SYLLABUS_DISPLAY_TITLE_RES"
    }

    /**
     * Gives 0 when no resource id was stored or there are no arguments, so only the second
     * newInstance produces a title resource.
     */
    override val fragmentTitle: Int
        get() = arguments?.getInt(ARG_DISPLAY_TITLE_RES, 0) ?: 0
}
