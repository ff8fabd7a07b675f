package app.base.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.branera.branera.R.color as ColorIds
import app.dialog.DialogHost
import analytics.AnalyticsLogger
import analytics.Indexed
import analytics.NavigationMode
import analytics.event.TrackedEvent
import app.event.ContextHolder
import app.events.bus.EventPublisher
import app.logging.Logger
import app.util.AppUtils
import app.util.SnackbarHelper
import com.google.android.material.snackbar.Snackbar
import com.branera.core.model.keyword.Key
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * The base implementation of an [AppCompatActivity] that contains some
 * shared connectors between the subclass implementations to decrease the amount of
 * repetitive code tied to the Activity lifecycle. This abstract implementation relies on the
 * subclass to supply the layout and the analytics events of the Activity implementations.
 *
 * @property dialog
 *
 * The last instance of an [AlertDialog] shown by this Activity. This can be any dialog
 * instance built through [showDialog].
 *
 * @property analyticsBySearchEvent
 *
 * Activities have the ability to pass the flag [NAVIGATION_METHOD] to show
 * that this particular Activity instance was reached by way of a search mode interaction.
 *
 * This is used along side the [NavigationMode.SEARCH] to determine if this
 * event should be sent when present on the Activity (by setting the value or
 * overriding the getter).
 *
 * See: [getNavigationMethod],  [getAnalyticsBySearchEvent]
 *
 * @property analyticsBySelectEvent
 *
 * Activities have the ability to pass the flag [NAVIGATION_METHOD] to show
 * that this particular Activity instance was reached by way of a select mode interaction.
 *
 * This is used along side the [NavigationMode.SELECT] to determine if this
 * event should be sent when present on the Activity (by setting the value or
 * overriding the getter).
 *
 * See: [getNavigationMethod],  [getAnalyticsBySelectEvent]
 *
 * @property snackbar
 *
 * The currently displayed instance of a [Snackbar] shown through [growlSnackbar], if any.
 *
 */
abstract class BaseActivity : AppCompatActivity(), DialogHost, KodeinAware {

    /**
     * These keys have the same values as in BaseFragment, so the extras of one Intent are read the
     * same way by either base class.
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
     * Simplified accessor to dismiss the [dialog] instance if it currently exists and is
     * visible to the user. The reference is cleared afterwards.
     *
     * See: [getDialog]
     */
    fun dismissDialog() {
        // dismiss() is called only on a showing dialog, but the reference is dropped either way,
        // so a hidden dialog is forgotten too.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    /**
     * Simplified accessor to dismiss the [snackbar] instance if it currently exists. The
     * reference is cleared afterwards.
     *
     * See: [getSnackbar]
     */
    fun dismissSnackbar() {
        // The reference is dropped after dismissal, so getSnackbar returns null until the next
        // growlSnackbar.
        snackbar?.dismiss()
        snackbar = null
    }

    /**
     * Injectable accessor for retrieving an instance of an [EventPublisher]
     * necessary for accessing the EventBus implementation.
     *
     * This supplies an instance [EventPublisher] from the implementations
     * [KodeinAware] mapped values.
     */
    val eventBus: EventPublisher by instance()

    /**
     * Injectable accessor for retrieving an instance of an [Logger]
     * necessary for accessing the Logging implementation.
     *
     * This supplies an instance [Logger] from the implementation's
     * [KodeinAware] mapped values.
     */
    val logger: Logger by instance()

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
     * The last instance of an [AlertDialog] shown by this Activity. This can be any dialog
     * instance built through [showDialog].
     *
     * See: [dismissDialog], [setDialog], [showDialog]
     */
    @JvmField
    var dialog: AlertDialog? = null

    /**
     * The currently displayed instance of a [Snackbar] shown through [growlSnackbar], if any.
     *
     * See: [dismissSnackbar], [getSnackbar], [setSnackbar], [growlSnackbar]
     */
    @JvmField
    var snackbar: Snackbar? = null

    /**
     * Accessor to retrieve the value from [dialog]; keep in mind that
     * the value is the last value given or set from any given point in the Activities lifecycle.
     *
     * See: [setDialog]
     */
    fun getDialog(): AlertDialog? = dialog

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
        // The old value is read before it is overwritten, so the first call returns false and
        // later calls return true. With no intent nothing is stored, and every call returns false.
        intent?.putExtra(ANALYTICS_FIRST_LOAD, true)
    }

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
     * Utility method supplying a safe accessor for retrieving the current [Snackbar]
     * instance. The value might already be removed and is nullable.
     *
     * See: [growlSnackbar]
     */
    fun getSnackbar() = snackbar

    /**
     * Dismisses any current dialog and snackbar and shows a new growl [Snackbar] built by
     * [SnackbarHelper] on the UI thread.
     *
     * See: [dismissDialog], [dismissSnackbar], [setSnackbar]
     */
    open fun growlSnackbar(
        view: View?,
        message: Key,
        showLength: Int = -1,
        actionListener: View.OnClickListener? = null,
        actionButtonTextRes: Int? = null
    ) {
        dismissDialog()
        dismissSnackbar()
        // The old dialog and snackbar are dismissed on the calling thread. The new snackbar is
        // built and shown on the UI thread, and it is stored before show() so dismissSnackbar can
        // reach it.
        runOnUiThread {
            setSnackbar(SnackbarHelper.getSnackbarToShow(view, message, showLength, actionListener, actionButtonTextRes))
            getSnackbar()?.show()
        }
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
        // The primary event is added first, so it is logged before the secondary one.
        getPrimaryAnalyticsEvent()?.let(analyticsEvents::add)
        // Only one secondary event is added, chosen by the navigation mode. Any other mode sends
        // the primary event alone.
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
            // flag unconsumed. The first call that has events consumes it, and every later call on
            // the same intent sends nothing.
            analyticsEvents.forEach {
                AnalyticsLogger.logEvent(this, it)
            }
        }
    }

    /**
     * This method applies the status bar color on [Build.VERSION_CODES.N] and later,
     * using the supplied [color] or otherwise the default primary dark color, and adjusts
     * the light status bar flag to that color.
     *
     * @param color
     *
     * The color that is to be applied as the status bar color.
     */
    fun applyStatusBarStyle(@ColorInt color: Int? = null) {
        // Below N the status bar keeps whatever the theme gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window?.run {
                // The translucent flag must be cleared and the window must draw system bar
                // backgrounds, or the statusBarColor set below has no effect.
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // A null color falls back to the primary dark color, the same one onCreate passes.
                statusBarColor = color ?: ContextCompat.getColor(this@BaseActivity, ColorIds.learning_center_primary_blue_dark)
                decorView.run {
                    if (AppUtils.isDarkColor(statusBarColor)) {
                        systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    } else {
                        systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                }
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

    /**
     * Assignment method for adjusting the current instance of the [snackbar] instance.
     *
     * @param snackbar
     *
     * The [Snackbar] that is now shown, or null once it is no longer tracked.
     *
     * See: [dismissSnackbar], [growlSnackbar]
     */
    @VisibleForTesting
    fun setSnackbar(@VisibleForTesting snackbar: Snackbar?) {
        this.snackbar = snackbar
    }

    override fun showDialog(builder: AlertDialog.Builder?, postShow: DialogHost.PostShowCallback?) {
        // A null builder does nothing and leaves any current dialog in place. Otherwise the old
        // dialog is dismissed first, so only one dialog is tracked at a time.
        builder?.also {
            dismissDialog()
            runOnUiThread {
                dialog = builder.create()
                // The dialog is created on the UI thread, and by then the Activity may have been
                // destroyed. Showing it on the dead window would fail, so it is kept but neither
                // shown nor passed to postShow.
                if (isDestroyed.not()) {
                    dialog?.show()
                    postShow?.onShown(dialog)
                }
            }
        }
    }

    override fun growlToast(message: Key, length: Int) {
        dismissDialog()
        runOnUiThread {
            // Toasts are built on the UI thread, so growlToast can be called from any thread.
            Toast.makeText(this, message.get(), length).show()
        }
    }

    override fun growlSnackbar(message: Key, length: Int) {
        // No-op for this Activity.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resource ids are positive, so a value of 0 or less skips setContentView and leaves the
        // content view to the subclass.
        if (getLayoutResId() > 0) {
            setContentView(getLayoutResId())
        }
        applyStatusBarStyle(ContextCompat.getColor(this, ColorIds.learning_center_primary_blue_dark))
        registerEventListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog that is still showing from outliving the destroyed
        // Activity's window.
        dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // The ContextHolder is posted on every resume as well as in onCreate, so each return to
        // the foreground posts this Activity again.
        registerEventListener()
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

}
