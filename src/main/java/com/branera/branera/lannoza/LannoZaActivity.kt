/*
 * Displays one LannoZa as a PDF inside the root FrameLayout, from either a stream or a downloaded
 * file that LannoZaController hands back through the LannoZaView callbacks. On a fresh start,
 * onCreate asks the controller to load. The Kodein provider builds that controller from the
 * LannoZa whose id comes from the intent extras. On a recreate after onSaveInstanceState, the
 * activity instead reattaches the PDF view that the application object holds and does not load
 * again. The current page, the offline flag and the id all live in intent extras, which
 * createIntent fills in.
 */
package com.branera.branera.lannoza

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.branera.core.CoreApplication
import analytics.Indexed
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import app.event.ContextHolder
import app.logging.Logger
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyText
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.util.SnackbarHelper
import com.branera.core.widget.CircularProgressBar
import com.branera.branera.BraneRaApplication
import com.branera.branera.R
import app.analytics.lannoza.LannoZaViewedBySearchEvent
import app.analytics.lannoza.LannoZaViewedBySelectEvent
import app.analytics.lannoza.LannoZaViewedEvent
import app.cache.saveditem.LannoZaSavedItemManager
import app.data.notecard.ContentTable
import app.data.notecard.LannoZaTable
import app.command.lannoza.GetLannoZaStreamCommand
import app.command.lannoza.GetStudyGuidesForCourseCommand
import com.branera.branera.model.Content
import com.branera.branera.model.LannoZa
import h.d.b.navigation.ContentIdParser
import app.lannoza.ui.LannoZaController
import app.lannoza.ui.PersistableView
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import java.io.File
import java.io.InputStream

/**
 * Acts as the controller's view: the controller reports results through onLannoZaLoaded,
 * onLannoZaDownloaded, onDownloadProgress, onOfflineFailed and showError.
 */
class LannoZaActivity : BaseActivity(), LannoZaController.LannoZaView {

    /**
     * currentLannoza stays null until one of the load callbacks sets it.
     */
    override fun getAnalyticsBySearchEvent(): TrackedEvent? {
        return LannoZaViewedBySearchEvent(currentLannoza, currentOffline)
    }

    override fun getAnalyticsBySelectEvent(): TrackedEvent? {
        return LannoZaViewedBySelectEvent(currentLannoza, currentOffline)
    }

    /**
     * Each getter builds a new event from the current fields, so it reports whatever sendAnalytics
     * sees at the moment it is called.
     */
    override fun getPrimaryAnalyticsEvent(): TrackedEvent? {
        return LannoZaViewedEvent(currentLannoza, currentOffline)
    }

    /**
     * The provider body runs when the controller is first resolved, and it reads lannoZaId from
     * the intent at that point.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        bind<LannoZaController>() with provider {
            // A missing or unknown id (-1) gives a LannoZa(-1) instead of null, so the
            // controller always receives a model.
            val lannoZaModel: LannoZa = instance<LannoZaTable>().findById(lannoZaId) ?: LannoZa(-1)
            val courseModel = instance<ContentTable>().getContentById(lannoZaModel.courseId)
            val getStudyGuidesForCourseCommand: GetStudyGuidesForCourseCommand = instance()
            val getLannoZaStreamCommand: GetLannoZaStreamCommand = instance()
            val lannoZaModelTable: LannoZaTable = instance()
            val lannoZaSavedItemManager: LannoZaSavedItemManager = instance()
            val logger: Logger = instance()
            val syncServiceProvider: SyncServiceProvider = instance()
            val scopeProvider: CoroutineContextProvider = instance()
            LannoZaController(getStudyGuidesForCourseCommand, getLannoZaStreamCommand, lannoZaModel, courseModel, lannoZaModelTable, lannoZaSavedItemManager, logger, syncServiceProvider, this@LannoZaActivity, scopeProvider)
        }
    }

    /**
     * The layout must contain the root FrameLayout and both progress views that are looked up by
     * id below.
     */
    override val contentViewId = R.layout.activity_study_guide

    /**
     * Guards against a second render: it is set before the view is attached and is never reset.
     */
    private var currentlyRendering = false
    /**
     * Set only by attachPdfView, so it stays null until a load callback or a restore attaches a
     * view.
     */
    private var pdfView: PersistableView? = null

    private val controller: LannoZaController by instance()

    override fun onLannoZaLoaded(lannoZa: LannoZa, inputStream: InputStream) {
        // Once set, this flag stays true for the life of the activity, so only the first of
        // onLannoZaLoaded or onLannoZaDownloaded attaches and renders a view. Any later call
        // returns here.
        if (currentlyRendering) {
            return
        }
        // The analytics getters read currentOffline and currentLannoza, so both must be set
        // before sendAnalytics.
        currentOffline = false
        currentLannoza = lannoZa
        sendAnalytics()
        currentlyRendering = true
        // false means a fresh view is wanted rather than a restored one, so no invalidate follows.
        attachPdfView(false)
        this.pdfView?.let {
            val configurator = it.fromStream(inputStream)
            // Starts at the page saved in the intent, which createIntent sets to 0 for a new
            // launch.
            configurator.defaultPage(getCurrentPage())
            // On completion, this listener hides only the indeterminate bar; the circular bar is
            // hidden only on the file path.
            configurator.onLoad(PdfLoadedListener(it, this@LannoZaActivity, inputStream))
            configurator.onError(object : com.github.barteksc.pdfviewer.listener.OnErrorListener {
                override fun onError(error: Throwable) {
                    this@LannoZaActivity.showError(KeyText(error.message ?: ""))
                }
            })
            configurator.onPageChange(object : com.github.barteksc.pdfviewer.listener.OnPageChangeListener {
                override fun onPageChanged(page: Int, pageCount: Int) {
                    // Every page change is written back to the intent, so getCurrentPage returns
                    // the last page seen.
                    setCurrentPage(page)
                }
            })
            configurator.password(null)
            configurator.scrollHandle(null)
            configurator.enableAntialiasing(true)
            // Nothing renders until load() is called, so all of the configuration above must come
            // first.
            configurator.load()
        }
    }

    /**
     * Switches back from the percentage bar to the indeterminate bar.
     */
    override fun onOfflineFailed() {
        findViewById<ProgressBar>(R.id.activity_study_guide_view_loading)?.let { pb ->
            SnackbarHelper.setVisibilityIfNeeded(pb, View.VISIBLE)
        }
        findViewById<CircularProgressBar>(R.id.activity_study_guide_view_loading_progress)?.let { cpb ->
            SnackbarHelper.setVisibilityIfNeeded(cpb, View.GONE)
        }
    }

    /**
     * Shows the circular bar, hides the indeterminate one and sets its fill and label; toInt
     * truncates, so 42.7 is shown as "42%".
     */
    override fun onDownloadProgress(percent: Float) {
        findViewById<CircularProgressBar>(R.id.activity_study_guide_view_loading_progress)?.let { pb ->
            SnackbarHelper.setVisibilityIfNeeded(pb, View.VISIBLE)
        }
        findViewById<ProgressBar>(R.id.activity_study_guide_view_loading)?.let { pb ->
            SnackbarHelper.setVisibilityIfNeeded(pb, View.GONE)
        }
        findViewById<CircularProgressBar>(R.id.activity_study_guide_view_loading_progress)?.let { cpb ->
            cpb.setProgress(percent)
        }
        findViewById<CircularProgressBar>(R.id.activity_study_guide_view_loading_progress)?.let { cpb ->
            cpb.setText(percent.toInt().toString() + "%")
        }
    }

    /**
     * The message is shown as a snackbar anchored to the root layout.
     */
    override fun showError(key: Key) {
        val snackbar = findViewById<FrameLayout>(R.id.activity_study_guide_root)
        growlSnackbar(snackbar, key)
    }

    override fun onLannoZaDownloaded(lannoZa: LannoZa, path: String) {
        // This shares the one-render guard with onLannoZaLoaded, so a later download does not
        // replace a stream that is already showing.
        if (currentlyRendering) {
            return
        }
        currentOffline = true
        currentLannoza = lannoZa
        sendAnalytics()
        currentlyRendering = true
        attachPdfView(false)
        this.pdfView?.let {
            // Unlike onLannoZaLoaded, this reads from the local file at path, and currentOffline
            // is true.
            val configurator = it.fromFile(File(path))
            configurator.defaultPage(getCurrentPage())
            // PdfShowListener hides both progress views once the file has loaded.
            configurator.onLoad(PdfShowListener(it, this@LannoZaActivity, path))
            configurator.onError(object : com.github.barteksc.pdfviewer.listener.OnErrorListener {
                override fun onError(error: Throwable) {
                    this@LannoZaActivity.showError(KeyText(error.message ?: ""))
                }
            })
            configurator.onPageChange(object : com.github.barteksc.pdfviewer.listener.OnPageChangeListener {
                override fun onPageChanged(page: Int, pageCount: Int) {
                    setCurrentPage(page)
                }
            })
            configurator.password(null)
            configurator.scrollHandle(null)
            configurator.enableAntialiasing(true)
            configurator.load()
        }
    }

    /**
     * The view comes from the application object, which also releases it in onDestroy when
     * finishing. restored is true only when onCreate found the persisted flag, and then the
     * reattached view is invalidated so it redraws. The view fills the root layout, which places
     * it over the progress views declared in the layout.
     */
    fun attachPdfView(restored: Boolean) {
        val pdfView = (CoreApplication.instance as BraneRaApplication)
                .obtainPdfView(this, restored)
        this.pdfView = pdfView
        val root = this.findViewById<FrameLayout>(R.id.activity_study_guide_root)
        root.addView(this.pdfView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        if (restored) {
            this.pdfView?.invalidate()
        }
    }

    /**
     * Load-complete listener for the file path: it hides the indeterminate and percentage bars and
     * shows the PDF view.
     */
    class PdfShowListener internal constructor(private val pageView: PersistableView, private val activity: LannoZaActivity, private val path: String) : com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener {

        override fun loadComplete(pageCount: Int) {
            val pb = activity.findViewById<ProgressBar>(R.id.activity_study_guide_view_loading)
            pb.visibility = View.GONE
            val cpb = activity.findViewById<CircularProgressBar>(R.id.activity_study_guide_view_loading_progress)
            cpb.visibility = View.GONE
            pageView.visibility = View.VISIBLE
        }

    }

    /**
     * Load-complete listener for the stream path: it hides only the indeterminate bar before
     * showing the view.
     */
    class PdfLoadedListener internal constructor(private val pageView: PersistableView, private val activity: LannoZaActivity, private val stream: InputStream) : com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener {

        override fun loadComplete(pageCount: Int) {
            val pb = activity.findViewById<ProgressBar>(R.id.activity_study_guide_view_loading)
            pb.visibility = View.GONE
            pageView.visibility = View.VISIBLE
        }

    }

    /**
     * The intent serves as storage for the page; a null intent is ignored.
     */
    fun setCurrentPage(current: Int) {
        intent?.putExtra(CURRENT_PAGE, current)
    }

    /**
     * Returns 0 when there is no intent or no saved page.
     */
    fun getCurrentPage(): Int {
        return intent?.getIntExtra(CURRENT_PAGE, 0) ?: 0
    }

    /**
     * Both fields are written by the load callbacks just before sendAnalytics, and they feed the
     * three event getters.
     */
    private var currentOffline = false
    private var currentLannoza: LannoZa? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventBus.post(ContextHolder(this))
        // The flag is written only by onSaveInstanceState when the activity is not finishing, so a
        // recreate reuses the view and skips the controller load.
        if (savedInstanceState != null && savedInstanceState.containsKey(STUDY_GUIDE_STATE_PERSISTED)
                && savedInstanceState.getBoolean(STUDY_GUIDE_STATE_PERSISTED, false)) {
            attachPdfView(true)
        } else {
            controller.loadLannoZa(isOfflineOnly)
        }
    }

    /**
     * The application-held view is released only on a real finish; a recreate keeps it for
     * attachPdfView(true).
     */
    override fun onDestroy() {
        if (this.isFinishing) {
            val application = CoreApplication.instance as BraneRaApplication
            application.releasePdfView()
        }
        // The controller is detached on every destroy, including recreates.
        controller.detach()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Tells the view whether to keep its state: true while the activity is going to be
        // recreated, false when it is finishing.
        this.pdfView?.needsToPersist = this.isFinishing.not()
        if (this.isFinishing.not()) {
            outState.putBoolean(STUDY_GUIDE_STATE_PERSISTED, true)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Keys for the intent extras and the saved-state flag; CURRENT_PAGE and
     * STUDY_GUIDE_STATE_PERSISTED are used only inside this class.
     */
    companion object {

        const val STUDY_GUIDE_MODEL = "STUDY_GUIDE_MODEL"
        private const val CURRENT_PAGE = "CURRENT_PAGE"
        const val OFFLINE_ONLY = "OFFLINE_ONLY"
        const val COURSE_MODEL_ID = "COURSE_MODEL_ID"

        private const val STUDY_GUIDE_STATE_PERSISTED = "STUDY_GUIDE_STATE_PERSISTED"

        /**
         * Builds the launch intent. The page starts at 0, the navigation method is stored under
         * its index, and the course number comes from ContentIdParser, which receives the nullable
         * course as given.
         */
        fun createIntent(context: Context, offlineOnly: Boolean, lannoZa: LannoZa, course: Content?, navigationMethod: Indexed): Intent {
            val intent = Intent(context, LannoZaActivity::class.java)
            val extras = Bundle()
            extras.putBoolean(OFFLINE_ONLY, offlineOnly)
            extras.putInt(CURRENT_PAGE, 0)
            // A guide without an id is sent as -1, the same value lannoZaId returns when the
            // extra is absent.
            extras.putInt(STUDY_GUIDE_MODEL, lannoZa.id ?: -1)
            extras.putInt("NAVIGATION_METHOD", navigationMethod.index)
            extras.putInt(COURSE_MODEL_ID, ContentIdParser.parseCourseNumber(course))
            intent.putExtras(extras)
            return intent
        }

    }

    /**
     * Defaults to false when there is no intent or no OFFLINE_ONLY extra, and is passed to
     * controller.loadLannoZa.
     */
    val isOfflineOnly: Boolean
        get() = intent?.extras?.getBoolean(OFFLINE_ONLY, false) ?: false

    /**
     * Returns -1 when the extra is absent, and that value leads the Kodein provider to its
     * LannoZa(-1) fallback.
     */
    val lannoZaId: Int
        get() = intent?.getIntExtra(STUDY_GUIDE_MODEL, -1) ?: -1

}
