package app.fragment.core

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.dialog.DialogHost
import analytics.AnalyticsLogger
import analytics.Indexed
import analytics.NavigationMode
import analytics.event.TrackedEvent
import app.fragment.LoadableFragment
import app.logging.Logger
import h.d.a.navigation.AppNavigator
import com.branera.core.model.keyword.Key
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * A base fragment providing dialog, growl, analytics and navigation-method support, including
 * communication with the fragment's host.
 *
 */
abstract class CoreMobileFragment : Fragment(), DialogHost, KodeinAware,
  LoadableFragment<CoreMobileFragment> {
  override val loadable: CoreMobileFragment
    get() = self()

  open fun isAnalyticsEnabled(): Boolean = true

  abstract fun getDefaultAnalyticsEvent(): TrackedEvent

  /** The tag this fragment is known by; it is also its [screenName]. */
  open val fragmentTag: String
    get() = javaClass.simpleName

  /** The string resource of this fragment's title; it is also its [titleResId]. */
  open val fragmentTitle: Int
    get() = 0

  override val screenName: String
    get() = fragmentTag

  override val titleResId: Int
    get() = fragmentTitle

  open var analyticsBySearchEvent: TrackedEvent? = null
  open var analyticsBySelectEvent: TrackedEvent? = null

  /**
   * Resolved lazily because context exists only once the fragment is attached; reading this
   * earlier throws.
   */
  val parentKodein: Kodein by lazy {
    closestKodein().provideDelegate(context!!, this::parentKodein).value
  }

  val logger: Logger by instance()

  /** The dialog managed by this fragment; at most one exists at a time per fragment. */
  private var dialog: AlertDialog? = null

  /**
   * Indicates if this fragment has been created yet (ever). Until then, the navigation method can
   * still be set in the arguments.
   */
  private var alreadyStarted = false

  /**
   * Arguments exist from construction, so the navigation method and first-load flags can be
   * written before creation.
   */
  init {
    // set up arguments if necessary
    if (arguments == null) {
      arguments = Bundle()
    }
  }

  /** Gets the navigation method used to setup this fragment. */
  val navigationMethod: Indexed
    get() {
      // An unset key reads as 0; null arguments pass null to fromIndex.
      return NavigationMode.fromIndex(arguments?.getInt(KEY_NAVIGATION_METHOD))
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // From here on, setNavigationMethod leaves the arguments unchanged.
    alreadyStarted = true
  }

  override fun onResume() {
    super.onResume()
    activity?.invalidateOptionsMenu()
    // This runs on every resume, but the analytics first-load flag limits logging to the first.
    trackStartEvents()
  }

  /**
   * Sets the navigation method that attached to this fragment, resulting in a reflective builder
   * pattern.
   *
   * @param navigationMethod The navigation method used to attach this fragment.
   * @return This fragment for use as a builder method.
   */
  override fun withNavigationMethod(navigationMethod: Indexed): CoreMobileFragment {
    setNavigationMethod(navigationMethod)
    return this
  }

  /**
   * Sets the navigation method that led to this fragment, for analytics tracking. Has no effect
   * once the fragment has been created. The builder-style return of this simply returns this
   * fragment.
   *
   * @param navigationMethod A particular navigation method that sends a user to this fragment.
   * @return This fragment.
   */
  open fun setNavigationMethod(navigationMethod: Indexed): CoreMobileFragment {
    if (!alreadyStarted) {
      if (arguments == null) {
        arguments = Bundle()
      }
      arguments?.putInt(KEY_NAVIGATION_METHOD, navigationMethod.index)
    }
    return this
  }

  fun consumeFirstLoad(): Boolean {
    // Reads, then clears, the flag: the first call returns true and later calls return false.
    // Because it lives in the arguments, it survives recreation.
    var firstLoad = arguments?.getBoolean(KEY_FIRST_LOAD, true) ?: true
    arguments?.putBoolean(KEY_FIRST_LOAD, false)
    return firstLoad
  }

  fun consumeAnalyticsFirstLoad(): Boolean {
    // This is a separate flag, so analytics and content loading each consume their own first load.
    var firstLoad = arguments?.getBoolean(KEY_ANALYTICS_FIRST_LOAD, true) ?: true
    arguments?.putBoolean(KEY_ANALYTICS_FIRST_LOAD, false)
    return firstLoad
  }

  /** Dismisses this fragment's dialog, if such a dialog exists. */
  fun dismissDialog() {
    dialog?.dismiss()
    // Cleared so that a later dismiss or replacement doesn't reach the old dialog.
    dialog = null
  }

  /**
   * Gets the host callback from this fragment's activity, for use with communication back to the
   * host.
   *
   * @return The host callback for this fragment, or `null` if this fragment's activity is `null` or
   * isn't an [AppNavigator].
   */
  val hostCallback: AppNavigator?
    get() {
      return if (activity !is AppNavigator) null else activity as AppNavigator?
    }

  /**
   * Performs the process of "growling" at the user, using a snackbar, with the specified text key.
   *
   * @param key    The key for internationalized text to display in the snackbar.
   * @param length The length of time to display the snackbar, -1 by default.
   */
  @SuppressLint("PrivateResource")
  fun showGrowlSnackbar(
    key: Key,
    view: View? = getView(),
    length: Int = -1,
    listener: View.OnClickListener? = null,
    showMsgTimeout: Int? = null
  ) {
    // Without an AppNavigator activity, the snackbar is skipped.
    val callback = hostCallback
    callback?.growlSnackbar(
      screenName,
      key,
      view,
      length,
      listener,
      showMsgTimeout
    )
  }

  override fun growlSnackbar(key: Key, length: Int) {
    showGrowlSnackbar(key, length = length)
  }

  override fun growlToast(key: Key, length: Int) {
    val currentActivity = activity
    // The activity is read again inside the runnable, since it may detach before this runs.
    currentActivity?.runOnUiThread {
      activity?.let { c ->
        Toast.makeText(c, key.get(), length).show()
      }
    }
  }

  open fun showDialogRequest(request: DialogHost.CoreDialogBuilder?) {
    showDialog(request?.builder, request?.postShowAdjustments)
  }

  /**
   * Shows the dialog built from the specified builder as part of this fragment, on the UI thread,
   * replacing any dialog this fragment currently shows. The dialog is dismissed when the fragment
   * is paused.
   *
   * @param builder The builder which will be used to build the dialog to be displayed by this
   * fragment.
   * @param postShow Receives the dialog once it has been shown.
   */
  override fun showDialog(
    builder: AlertDialog.Builder?,
    postShow: DialogHost.PostShowCallback?
  ) {
    // A null builder leaves any current dialog showing.
    if (builder == null) return
    // The old dialog is dismissed before the new one is posted, keeping at most one per fragment.
    dismissDialog()
    activity?.runOnUiThread {
      // Skipped when the activity is gone or destroyed, since no dialog can be shown on it.
      if (activity != null && !activity!!.isDestroyed) {
        dialog = builder.create()
        dialog?.show()
        // postShow receives the dialog only after show(), when its buttons and views exist.
        postShow?.onShown(dialog)
      }
    }
  }

  /**
   * Logs the start of the analytics events for this fragment, including the search or select
   * event matching the navigation method that led to this fragment.
   *
   *
   * Note that this will only execute analytics tracking code for the first time this fragment is
   * run.
   */
  fun trackStartEvents() {
    if (consumeAnalyticsFirstLoad()) {
      val eventList = ArrayList<TrackedEvent>()
      eventList.add(getDefaultAnalyticsEvent())
      // At most one extra event is added, matching how the user arrived.
      if (navigationMethod === NavigationMode.SEARCH) {
        analyticsBySearchEvent?.let { eventList.add(it) }
      } else if (navigationMethod === NavigationMode.SELECT) {
        analyticsBySelectEvent?.let { eventList.add(it) }
      }
      for (event in eventList) {
        AnalyticsLogger.logEvent(context, event)
      }
    }
  }

  @SuppressLint("MissingSuperCall")
  override fun onPause() {
    super.onPause()
    // Dialogs never outlive the paused fragment.
    dismissDialog()
  }

  /** Whether the host may set its action bar from this fragment: once it is added. */
  open fun isActionBarReady(): Boolean = isAdded

  /** Whether this screen leads back up to the one it was opened from. */
  open val isHomeEnabled: Boolean
    get() = false

  /** The drawable resource of this fragment's icon, 0 for none. */
  open val fragmentIcon: Int
    get() = 0

  /** Whether the host shows the up arrow. */
  open fun isHomeAsUpEnabled(): Boolean = isHomeEnabled

  fun self(): CoreMobileFragment {
    return this
  }

  companion object {
    private val KEY_NAVIGATION_METHOD = "NAVIGATION_METHOD"
    private val KEY_FIRST_LOAD = "FIRST_LOAD"
    private val KEY_ANALYTICS_FIRST_LOAD = "ANALYTICS_FIRST_LOAD"
  }
}
