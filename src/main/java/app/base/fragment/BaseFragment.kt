package app.base.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.dialog.DialogHost
import analytics.AnalyticsLogger
import analytics.Indexed
import analytics.NavigationMode
import analytics.event.TrackedEvent
import app.event.ContextHolder
import app.events.bus.EventPublisher
import app.logging.Logger
import com.branera.core.model.keyword.Key
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * This class is the default implementation for the core implementations of a
 * [FragmentActivity] that follows the same design and function as the
 * [BaseActivity] for the same core lifecycle implementation.
 *
 * See: [BaseActivity]
 *
 * The implementations that are taken over from the Activity include:
 *
 * [sendAnalytics]
 *
 * [registerEventListener]
 *
 */
abstract class BaseFragment: FragmentActivity(), DialogHost, KodeinAware {

    /**
     * These keys have the same values as in BaseActivity, so the same Intent extras work for both
     * base classes.
     */
    companion object {
        /**
         * Intent extra holding the ordinal of the [NavigationMode] by which the Activity was
         * reached. [NavigationMode.SELECT] is assumed when the extra is missing.
         */
        const val NAVIGATION_METHOD = "NAVIGATION_METHOD"
        /**
         * Intent extra that tells whether or not the Activity has had the first load
         * analytics events fired.
         */
        const val ANALYTICS_FIRST_LOAD = "ANALYTICS_FIRST_LOAD"
    }

    /**
     * Holds the last dialog from showDialog until dismissDialog clears it. It is tracked so that a
     * new dialog or onDestroy can dismiss it.
     */
    @JvmField
    var dialog: AlertDialog? = null

    /**
     * Accessor for the memory singleton context that can be used for accessing the
     * [Kodein] that should be accessible when consuming the [KodeinAware].
     *
     * Lookups on this dependency graph should appropriately
     * give instances of an [EventPublisher].
     */
    val eventBus: EventPublisher by instance()

    /**
     * Accessor for the memory singleton context that can be used for accessing the
     * [Kodein] that should be accessible when consuming the [KodeinAware].
     *
     * Lookups on this dependency graph should appropriately
     * give instances of an [Logger].
     */
    private val logger: Logger by instance()

    /**
     * The closest parent [Kodein] container of this Activity.
     */
    val parentKodein: Kodein by closestKodein()

    /**
     * The secondary analytics event that is sent by [sendAnalytics] together with the
     * primary [TrackedEvent] (supplied by [getPrimaryAnalyticsEvent]) when the
     * [NavigationMode.SEARCH] was provided to the Activity through the
     * [NAVIGATION_METHOD] Intent flag.
     *
     * See: [getNavigationMethod]
     */
    @JvmField
    var analyticsBySearchEvent: TrackedEvent? = null

    /**
     * The secondary analytics event that is sent by [sendAnalytics] together with the
     * primary [TrackedEvent] (supplied by [getPrimaryAnalyticsEvent]) when the
     * [NavigationMode.SELECT] was provided to the Activity through the
     * [NAVIGATION_METHOD] Intent flag.
     *
     * See: [getNavigationMethod]
     */
    @JvmField
    var analyticsBySelectEvent: TrackedEvent? = null

    /**
     * Accessor to retrieve the value from [dialog]; keep in mind that
     * the value is the last value given or set from any given point in the Activities lifecycle.
     *
     * See: [setDialog]
     */
    fun getDialog(): AlertDialog? = dialog

    /**
     * Simplified accessor to dismiss the [dialog] instance if it currently exists and is
     * visible to the user. The reference is cleared afterwards.
     *
     * See: [getDialog]
     */
    fun dismissDialog() {
        // Only a showing dialog is dismissed, but the reference is cleared in every case.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    /**
     * Accessor to retrieve the secondary tracked analytics event that is sent
     * in the case that [getNavigationMethod] is indicating that this Activity was
     * reached by a search interaction as supplied by the intent.
     */
    open fun getAnalyticsBySearchEvent() = analyticsBySearchEvent

    /**
     * Accessor to retrieve the secondary tracked analytics event that is sent
     * in the case that [getNavigationMethod] is indicating that this Activity was
     * reached by a select interaction as supplied by the intent.
     */
    open fun getAnalyticsBySelectEvent() = analyticsBySelectEvent

    /**
     * This consumes the first load flag that the Activity is being passed and sets it on the
     * intent. This is used within [sendAnalytics] as the events should only be fired once.
     *
     * @return
     *
     * Whether the [ANALYTICS_FIRST_LOAD] flag was already set, indicating that the first load
     * events were already sent.
     *
     * See: [sendAnalytics]
     */
    fun consumeFirstLoadFlag(): Boolean = (intent?.getBooleanExtra(ANALYTICS_FIRST_LOAD, false) ?: false).also {
        // The old value is read before true is stored, so only the first call returns false. With
        // no intent nothing is stored, and every call returns false.
        intent?.putExtra(ANALYTICS_FIRST_LOAD, true)
    }

    /**
     * The layout resource identifier set as the content view in [onCreate], for subclasses that
     * give it as a property instead of overriding [getLayoutResId]. 0 sets no content view.
     */
    open val contentViewId: Int
        get() = 0

    /**
     * The primary [TrackedEvent], for subclasses that give it as a property instead of
     * overriding [getPrimaryAnalyticsEvent].
     */
    open val viewedEvent: TrackedEvent?
        get() = null

    /**
     * Core subclass compliance protocol that supplies the layout resource identifier
     * that is set as the content view in [onCreate]. Values of 0 or less set no content view.
     */
    open fun getLayoutResId(): Int = contentViewId

    /**
     * Core subclass compliance protocol that supplies the primary [TrackedEvent]
     * that [sendAnalytics] sends whenever it is present.
     *
     * See: [sendAnalytics]
     */
    open fun getPrimaryAnalyticsEvent(): TrackedEvent? = viewedEvent

    /**
     * Utility method for handling all event interaction supplying a [Indexed]
     * reference
     *
     * @return
     *
     * This is the retrieved [Indexed] navigation mode that was
     * specified on the Activities Intent flag value [NAVIGATION_METHOD] indicating
     * the navigation method the Activity might have come from. As the flag is not always
     * set, [NavigationMode.SELECT] is used when it is missing.
     *
     * See: [sendAnalytics]
     */
    fun getNavigationMethod(): Indexed = NavigationMode.fromIndex(intent?.getIntExtra(NAVIGATION_METHOD, NavigationMode.SELECT.ordinal))

    /**
     * Shows the message as a [Toast] instead of a snackbar: short for a length of -1,
     * long otherwise. Any current dialog is dismissed first.
     */
    open fun growlSnackbar(
        view: View?,
        message: Key,
        showLength: Int = -1,
        actionListener: View.OnClickListener? = null,
        actionButtonTextRes: Int? = null
    ) {
        dismissDialog()
        // A length of -1 becomes a short toast and any other value a long one; for example, 0 or
        // 5000 gives LENGTH_LONG. No snackbar is shown here.
        growlToast(message, if (showLength == -1) Toast.LENGTH_SHORT else Toast.LENGTH_LONG)
    }

    /**
     * Same as [growlSnackbar] with an anchor view: the name the screens call it by.
     */
    fun showGrowlSnackbar(
        view: View?,
        message: Key,
        showLength: Int = -1,
        actionListener: View.OnClickListener? = null,
        actionButtonTextRes: Int? = null
    ) = growlSnackbar(view, message, showLength, actionListener, actionButtonTextRes)

    /**
     * Sends the supplied primary [TrackedEvent] defined through [getPrimaryAnalyticsEvent]
     * as well as if available the secondary [TrackedEvent] matching [getNavigationMethod]
     * through [AnalyticsLogger] on behalf of the Activity implementation.
     *
     * The events are only sent once per intent, guarded by the [ANALYTICS_FIRST_LOAD] flag.
     *
     * See: [getAnalyticsBySearchEvent], [getAnalyticsBySelectEvent]
     */
    fun sendAnalytics() {
        val analyticsEvents = mutableListOf<TrackedEvent>()
        getPrimaryAnalyticsEvent()?.let(analyticsEvents::add)
        // At most one secondary event follows the primary one. Modes other than SEARCH and SELECT
        // send the primary event alone.
        when (getNavigationMethod()) {
            NavigationMode.SEARCH -> {
                getAnalyticsBySearchEvent()?.let(analyticsEvents::add)
            }
            NavigationMode.SELECT -> {
                getAnalyticsBySelectEvent()?.let(analyticsEvents::add)
            }
            else -> Unit
        }
        if (analyticsEvents.isEmpty().not() && consumeFirstLoadFlag().not()) {
            // The event list is checked before the flag, so a call with nothing to send leaves the
            // flag unconsumed. After the first call with events, the same intent sends nothing
            // again.
            analyticsEvents.forEach {
                AnalyticsLogger.logEvent(this, it)
            }
        }
    }

    /**
     * Posts this Activity as a [ContextHolder] on the [eventBus].
     *
     * See: [onResume], [onCreate]
     */
    fun registerEventListener() {
        eventBus.post(ContextHolder(this))
    }

    /**
     * Assignment method for adjusting the current instance of the [dialog] instance.
     *
     * This is driven by the [showDialog] event.
     *
     * See: [dismissDialog], [showDialog]
     */
    @VisibleForTesting
    fun setDialog(alertDialog: AlertDialog?) {
        dialog = alertDialog
    }

    override fun showDialog(builder: AlertDialog.Builder?, postShow: DialogHost.PostShowCallback?) {
        // A null builder leaves any current dialog in place. Otherwise the old dialog is dismissed
        // before a new one is created.
        builder?.also {
            dismissDialog()
            runOnUiThread {
                dialog = builder.create()
                // By the time the UI thread runs this, the Activity may be destroyed. The dialog
                // is then kept but not shown, and postShow is not called.
                if (isDestroyed.not()) {
                    dialog?.show()
                    postShow?.onShown(dialog)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value of 0 or less skips setContentView and leaves the content view to the subclass.
        if (getLayoutResId() > 0) {
            setContentView(getLayoutResId())
        }
        registerEventListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a showing dialog from outliving the destroyed Activity's window.
        dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // The ContextHolder is posted again on every resume, not only from onCreate.
        registerEventListener()
    }

    override fun growlToast(message: Key, length: Int) {
        dismissDialog()
        // The toast is built on the UI thread, so callers on any thread can use growlToast.
        runOnUiThread {
            Toast.makeText(this, message.get(), length).show()
        }
    }

    override fun growlSnackbar(message: Key, length: Int) {
        // No-op for this Activity.
    }
}
