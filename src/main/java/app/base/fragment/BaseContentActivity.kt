/*
 * Hosts one content container in which fragments are swapped, either as a root replacement that
 * first pops "detail" back stack entries or as a delayed, animated detail fragment pushed onto the
 * back stack. Transactions are built in the shared currentTransaction field and committed only
 * through commitCurrentTransaction, which holds them while commits are disallowed between onPause
 * and onPostResume. Permission requests store a callback that is called once and then cleared.
 * Event bus registration follows the same pause and resume cycle.
 */
package app.base.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentTransaction
import com.branera.branera.R.anim as AnimRes
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds
import analytics.Indexed
import analytics.event.TrackedEvent
import h.d.a.navigation.AppNavigator
import app.dialog.showDialog
import app.event.RatingEvent
import app.fragment.BaseViewFragment
import app.fragment.LoadableFragment
import app.navigation.NavigationMenu
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.util.SnackbarHelper as ViewUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.core.plans.upgrade.UpgradeNowBanner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.kodein.di.generic.instance

/**
 * Activity that holds a primary content fragment and optionally a detail fragment.
 */
abstract class BaseContentActivity : BaseFragment(), AppNavigator {

    private val navMenuManager: NavigationMenu by instance()
    /**
     * Its main scope runs the delayed detail fragment transaction in showDetailFragment.
     */
    val coroutineContextProvider: CoroutineContextProvider by instance()
    /**
     * Read in onPostResume to decide whether the upgrade banner is shown.
     */
    val parameterManager: AppSettings by instance()

    /**
     * Pending transaction; if commits are disallowed when it is built, it stays here until
     * onPostResume commits it.
     */
    private var currentTransaction: FragmentTransaction? = null
    /**
     * Set by showConfirmDialog and cleared after the first cancel, confirm or deny outcome, so a
     * callback fires at most once.
     */
    private var permissionListener: AppNavigator.ActionCallback? = null

    /**
     * Held per instance; it is false from onPause until the next onPostResume.
     */
    private var allowTransactionCommits: Boolean = false
    override val contentViewId: Int = LayoutRes.activity_main_tv
    private val fragmentContentViewId: Int = ViewIds.main_content_tv

    override var viewedEvent: TrackedEvent? = null

    /**
     * Stateless singleton used by the rationale dialog's cancel button.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Returns null when the container is empty; the cast throws if the container holds a fragment
     * that is not a LoadableFragment.
     */
    fun getCurrentFragment(): LoadableFragment<*>? {
        val fragment = supportFragmentManager?.findFragmentById(getFragmentContainerId())
        return fragment as LoadableFragment<*>?
    }

    fun isCurrentFragment(fragmentTag: String): Boolean = getCurrentFragment()?.screenName == fragmentTag

    override fun growlSnackbar(requestingFragmentTag: String, message: Key, view: View?, duration: Int,
                               onClickListener: View.OnClickListener?, actionTextRes: Int?) {
        // Drops requests from fragments that are no longer on screen, so stale screens cannot show
        // snackbars.
        if (!isCurrentFragment(requestingFragmentTag)) return
        showGrowlSnackbar(view, message, duration, onClickListener, actionTextRes)
    }

    open fun onMessage(message: Key, actionRes: Int) {
        growlSnackbar(null, message, actionRes)
    }

    fun requestPermission(permission: String) {
        val permissions = arrayOf(permission)
        // The fixed request code lets onRequestPermissionsResult recognise the answer to this
        // request.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE)
    }

    override fun openUrl(requestingFragmentTag: String) {
    }

    @SuppressLint("CommitTransaction")
    fun replaceFragment(fragment: LoadableFragment<*>) {
        // Flushes any pending transaction before the back stack is popped.
        commitCurrentTransaction()
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            val hitIndexes = ArrayList<Int>()

            // Counts back stack entries named "detail", but only while commits are allowed and the
            // activity is not finishing; otherwise nothing is popped.
            for (i in getSupportFragmentManager().getBackStackEntryCount() - 1 downTo 0) {
                val entry = getSupportFragmentManager().getBackStackEntryAt(i)
                if ("detail" == entry.name && allowTransactionCommits && !isFinishing()) {
                    hitIndexes.add(i)
                }
            }

            // Pops the top entry once per counted hit, not the matching entries themselves; for a
            // stack of two "detail" entries this pops twice and empties it.
            for (i in hitIndexes) {
                getSupportFragmentManager().popBackStackImmediate()
            }
        }

        // The replacement is not added to the back stack, so it becomes the new root screen.
        currentTransaction = getSupportFragmentManager().beginTransaction()
        currentTransaction?.replace(getFragmentContainerId(), fragment.loadable)

        logScreenView(fragment)

        // Commits now when allowed; otherwise the transaction waits for onPostResume.
        commitCurrentTransaction()
    }

    /**
     * The index is ignored here; subclasses may override to use it.
     */
    open fun showFragment(fragment: LoadableFragment<*>, index: Int) {
        replaceFragment(fragment)
    }

    fun logScreenView(fragment: LoadableFragment<*>) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Reports the fragment's screenName and class name as the current analytics screen.
        firebaseAnalytics.setCurrentScreen(this, fragment.screenName, fragment.javaClass.name)
    }

    override fun showMessage(messageId: Int) {
    }

    override fun showConfirmDialog(permission: String, callback: AppNavigator.ActionCallback) {
        permissionListener = callback
        // The rationale dialog appears only when the platform says one should be shown; otherwise
        // the system prompt opens directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, permission)) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(StringRes.download_store_dialog_title)
            builder.setMessage(StringRes.download_store_dialog_rationale)
            // Cancelling dismisses the dialog, tells the stored listener and clears it.
            builder.setNegativeButton(android.R.string.cancel) { dialog, which ->
                DismissDialogListener.onClick(dialog, which)
                permissionListener?.onCancel()
                permissionListener = null
            }
            // Back press or outside touch cancels the same way as the negative button.
            builder.setOnCancelListener {
                permissionListener?.onCancel()
                permissionListener = null
            }
            // The listener is kept so onRequestPermissionsResult can report the outcome.
            builder.setPositiveButton(android.R.string.ok) { _, _ -> requestPermission(permission) }
            builder.setCancelable(true)
            showDialog(builder)
        } else {
            requestPermission(permission)
        }
    }

    override fun showDialog(titleRes: Int, messageRes: Int, requestingFragmentTag: String) {
    }

    @SuppressLint("CommitTransaction")
    override fun showDetailFragment(fragment: LoadableFragment<*>, navigationMethod: Indexed, fragmentShowDelay: Long) {
        // Flushes a pending transaction before the delayed one is scheduled.
        commitCurrentTransaction()
        coroutineContextProvider.mainScope().launch {
            // After the delay the new transaction commits only if commits are still allowed; if
            // the activity paused meanwhile it waits for onPostResume.
            delay(fragmentShowDelay)
            val detailFragment = fragment.withNavigationMethod(navigationMethod)
            currentTransaction = supportFragmentManager.beginTransaction()
            val enterAnim = AnimRes.medium_slide_in_right
            val exitAnim = AnimRes.medium_slide_out_left
            val popEnterAnim = AnimRes.medium_slide_in_left
            val popExitAnim = AnimRes.medium_slide_out_right
            // Enters from the right and exits left; popping back reverses the slides.
            currentTransaction?.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            currentTransaction?.replace(getFragmentContainerId(), detailFragment)
            // The "detail" name is what replaceFragment looks for when clearing detail screens.
            currentTransaction?.addToBackStack("detail")
            // Logs the fragment as passed in, not the copy returned by withNavigationMethod.
            logScreenView(fragment)
            commitCurrentTransaction()
        }
    }

    override fun onItemSelected(fragment: BaseViewFragment?) {
    }

    override fun showTitle(title: String?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragment = supportFragmentManager?.findFragmentById(getFragmentContainerId())
        // Forwards the result to the fragment in the container before the activity's own handling.
        fragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutResId(): Int {
        return contentViewId
    }

    open fun getFragmentContainerId(): Int {
        return fragmentContentViewId
    }

    override fun getPrimaryAnalyticsEvent(): TrackedEvent? {
        return viewedEvent
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RatingEvent) {
        // A thank-you message appears only when the rating finished and asked for one; -1 is
        // passed as the action resource.
        if (event.isFinished && event.showThankYou) {
            onMessage(KeyRes(
                            StringRes.report_bug_thanks), -1)
        }
    }

    fun commitCurrentTransaction() {
        // Android rejects commits after state is saved, so commits wait while the flag is false or
        // the activity is finishing.
        if (allowTransactionCommits && !isFinishing()) {
            currentTransaction?.let {
                it.commit()
                // Clearing the field prevents committing the same transaction twice.
                currentTransaction = null
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Set on pause, before state is saved, so later commits are deferred instead of attempted.
        allowTransactionCommits = false
        eventBus.unregister(this)
    }

    override fun onPostResume() {
        super.onPostResume()
        allowTransactionCommits = true
        // Commits any transaction that was deferred while paused.
        commitCurrentTransaction()
        eventBus.register(this)
        // The banner is hidden when the subscription allows paid content or the user dismissed it;
        // otherwise it is visible.
        val visibility = if (parameterManager.getUserSubscriptionState().canAccessPaidContent || parameterManager.isHasDismissedUpgradeBanner()) View.GONE else View.VISIBLE
        val banner = findViewById<UpgradeNowBanner>(ViewIds.main_content_tv_upgrade_banner)
        // The layout may lack the banner, in which case nothing is changed.
        if (banner != null) with(ViewUtils) { banner.setVisibilityIfNeeded(visibility) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array leaves the listener in place; otherwise only the first
            // permission's result decides confirm or cancel.
            if (grantResults.isNotEmpty()) {
                when {
                    grantResults[0] == PackageManager.PERMISSION_GRANTED -> permissionListener?.onConfirm()
                    else -> permissionListener?.onCancel()
                }
                permissionListener = null
            }
        }
    }

    companion object {

        const val PERMISSION_REQUEST_CODE = 2345
    }
}
