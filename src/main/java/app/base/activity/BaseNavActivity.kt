/*
 * Hosts a content fragment container, a bottom navigation bar and the toolbar, and turns navigator
 * requests into fragment transactions, snackbars, toolbar styling and permission prompts. Every
 * transaction is built into the shared currentTransaction field and committed only through
 * commitPendingTransaction, which waits for allowTransactionCommits, set in onPostResume and
 * cleared in onPause, so a transaction built while paused is committed on the next resume. Bottom
 * nav selections flow through onNavItemSelected into showFragmentAndSelect, which replaces the
 * content fragment; detail screens are pushed under the back stack name "detail" and popped again
 * before the next top-level fragment is shown. Toolbar colors are cached by styleToolbar and
 * reused for titles, and permission requests keep one callback until their result arrives.
 */
package app.base.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.core.review.ReviewManager
import com.branera.branera.R
import analytics.Indexed
import h.d.a.navigation.AppNavigator
import app.dialog.showDialog
import app.event.RatingEvent
import app.fragment.BaseViewFragment
import app.fragment.LoadableFragment
import app.fragment.core.CoreMobileFragment
import app.navigation.NavigationMenu
import app.playback.settings.AppSettings
import app.review.prompt.ReviewLayoutController
import app.review.prompt.ReviewPolicy
import app.sso.SsoChecker
import app.storage.scope.CoroutineContextProvider
import app.util.AppUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.kodein.di.generic.instanceOrNull

/**
 * Base activity that manages bottom navigation and fragment transitions.
 */
abstract class BaseNavActivity : BaseActivity(), AppNavigator, FragmentManager.OnBackStackChangedListener {
    /**
     * Fills the bottom nav menu and maps a selected item id to the fragment built for it.
     */
    private val navMenuManager: NavigationMenu by instance()
    /**
     * Its main scope runs the coroutines that build dialog and detail transactions.
     */
    private val coroutineContextProvider: CoroutineContextProvider by instance()
    private val parameterManager: AppSettings by instance()
    /**
     * Resolved with instanceOrNull, so it is null when nothing is bound, and onPostResume then
     * skips the SSO check.
     */
    private val ssoChecker: SsoChecker? by instanceOrNull()

    /**
     * Holds at most one built but uncommitted transaction; commitPendingTransaction commits it and
     * resets it to null.
     */
    private var currentTransaction: FragmentTransaction? = null
    /**
     * False until onPostResume and again from onPause, so no commit runs while the activity is
     * paused or its state may already be saved.
     */
    private var allowTransactionCommits: Boolean = false
    /**
     * Callback of the latest showConfirmDialog call; it is cleared once it has been told the
     * outcome.
     */
    private var permissionListener: AppNavigator.ActionCallback? = null
    private var toolbarColor: Int = 0
    /**
     * Starts at 0 until styleToolbar runs; showTitle colors titles with it, and setToolbarColors
     * falls back to it when given 0.
     */
    private var toolbarTextColor: Int = 0

    override fun getLayoutResId(): Int {
        // A contentViewId of 0 or below falls back to activity_main; any positive id is used as it
        // is.
        return contentViewId.takeIf { it > 0 } ?: R.layout.activity_main
    }

    /**
     * Inflates the cast mini controller stub view
     */
    protected fun inflateCastMiniController() {
        // Inflation is tried only when Play services report as available.
        if (AppUtils.isPlayServicesAvailable(this)) {
            try {
                findViewById<ViewStub>(R.id.cast_mini_controller_viewstub).inflate()
            } catch (throwable: Throwable) {
                // A failed inflate is logged as a warning instead of crashing the activity.
                Log.w(BaseNavActivity::class.java.simpleName, "Play services reported as available but failed to inflate", throwable)
            }

        }
    }

    /**
     * Adds the given fragment under the tag "dialog"; a null fragment is ignored.
     */
    override fun onItemSelected(dialog: BaseViewFragment?) {
        if (dialog == null) {
            return
        }

        // Flushes any earlier pending transaction before a new one is built.
        commitPendingTransaction()

        coroutineContextProvider.mainScope().launch {
            val existingDialog = supportFragmentManager.findFragmentByTag("dialog") as? BaseViewFragment

            //An existing dialog is only replaced once it has loaded
            if (existingDialog == null || existingDialog.isLoaded) {
                // Removing the old dialog in the same transaction keeps at most one fragment
                // tagged "dialog" from this path; while the old one is still loading, the request
                // is dropped.
                currentTransaction = supportFragmentManager.beginTransaction()
                if (existingDialog != null) {
                    currentTransaction?.remove(existingDialog)
                }
                currentTransaction?.add(dialog, "dialog")
                // Commits right away when allowed; otherwise the transaction stays pending until
                // onPostResume.
                commitPendingTransaction()
            }
        }
    }

    /**
     * The navigator's call for [setToolbarColors].
     */
    override fun showDialog(color: Int, textColor: Int, requestingFragmentTag: String) =
        setToolbarColors(color, textColor, requestingFragmentTag)

    /**
     * Applies only when the requester is the shown content fragment; a text color of 0 keeps the
     * cached one, so (red, 0) recolors the bar and leaves the text color as it was.
     */
    fun setToolbarColors(color: Int, textColor: Int, requestingFragmentTag: String) {
        if (isCurrentFragmentTag(requestingFragmentTag)) {
            var finalTextColor = textColor
            if (finalTextColor == 0) {
                finalTextColor = toolbarTextColor
            }

            styleToolbar(color, finalTextColor)
        }
    }

    override fun openUrl(requestingFragmentTag: String) {
        // Resets the toolbar to the app's primary colors, under the same current-fragment check.
        setToolbarColors(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.primaryText), requestingFragmentTag)
    }

    open fun refreshActionBar() {
        updateActionBar()
    }

    /**
     * Unlike growlSnackbar, there is no fragment-tag check; the snackbar is always anchored on the
     * bottom nav root layout.
     */
    open fun onMessage(message: Key, length: Int) {
        dismissSnackbar()
        growlSnackbar(findViewById<LinearLayout>(R.id.main_content_bottom_nav_root), message, length)
    }

    override fun growlSnackbar(requestingFragmentTag: String, message: Key, anchorView: View?, length: Int, callback: View.OnClickListener?, @StringRes actionString: Int?) {
        // The old snackbar is dismissed even when the request is then ignored because its fragment
        // is no longer current.
        dismissSnackbar()

        if (!isCurrentFragmentTag(requestingFragmentTag)) {
            return
        }

        showGrowlSnackbar(anchorView
                ?: findViewById<View>(R.id.main_content_bottom_nav_root), message, length, callback, actionString)
    }

    protected fun commitPendingTransaction() {
        // Skipped while finishing, while commits are paused, or when nothing is pending.
        if (!isFinishing && allowTransactionCommits && currentTransaction != null) {
            currentTransaction!!.commit()
            currentTransaction = null

            // After each committed transaction the review manager, if present in the layout, is
            // asked to show its prompt.
            findViewById<ReviewManager>(R.id.main_content_review_manager)?.showPrompt(this)
        }
    }

    protected fun getContentFragment(): CoreMobileFragment? {
        // The cast requires the container to hold a CoreMobileFragment or nothing; any other
        // fragment type there throws ClassCastException.
        return supportFragmentManager.findFragmentById(getFragmentContainerId()) as CoreMobileFragment?
    }

    /**
     * The id of the container the content fragments are shown in.
     */
    @IdRes
    protected open val fragmentContentViewId: Int = R.id.main_content

    /**
     * Subclasses can move the container by overriding either this method or fragmentContentViewId.
     */
    @IdRes
    protected open fun getFragmentContainerId(): Int {
        return fragmentContentViewId
    }

    /**
     * Checks to see if the screen name of the current fragment matches the provided tag
     */
    protected fun isCurrentFragmentTag(tag: String): Boolean {
        // False when there is no content fragment or its screenName is null; the match is
        // case-sensitive.
        return getContentFragment()?.screenName?.equals(tag) ?: false
    }

    /**
     * Updates the bottom navigation menu for the selected item
     */
    protected open fun updateBottomNavMenu(menu: Menu?, @IdRes selectedMenuId: Int) =
        onPrepareBottomNavBarMenu(menu, selectedMenuId)

    /**
     * Prepares the bottom navigation menu for the selected item; does nothing unless overridden.
     */
    open fun onPrepareBottomNavBarMenu(bottomNavBarMenu: Menu?, @IdRes itemId: Int) {
    }

    /**
     * Called after a fragment is attached to this activity; does nothing unless overridden.
     */
    open fun onFragmentAttached(fragment: Fragment) {
    }

    protected fun isNavItemChecked(@IdRes itemId: Int): Boolean {
        // False when the nav view or the item is missing.
        return findViewById<BottomNavigationView>(R.id.main_content_bottom_nav)?.menu?.findItem(itemId)?.isChecked
                ?: false
    }

    /**
     * Activate bottom navigation item with requested id
     */
    protected open fun onNavItemSelected(@IdRes id: Int): Boolean {
        // Reselecting the checked item returns false, so the listener rejects it and no new
        // fragment is built; true lets the view mark the new item selected.
        if (!isNavItemChecked(id)) {
            val item = navMenuManager.getItemAt(id)
            showFragmentAndSelect(item.build(), id)
            return true
        }

        return false
    }

    override fun showMessage(@IdRes itemId: Int) {
        // Setting selectedItemId runs the selection listener, so this also goes through
        // onNavItemSelected.
        findViewById<BottomNavigationView>(R.id.main_content_bottom_nav)?.selectedItemId = itemId
        updateBottomNavMenu(findViewById<BottomNavigationView>(R.id.main_content_bottom_nav)?.menu, itemId)
    }

    @SuppressLint("RestrictedApi")
    protected fun setupBottomNavigation() {
        // The menu is populated before the listener is attached.
        findViewById<BottomNavigationView>(R.id.main_content_bottom_nav)?.menu?.also {
            navMenuManager.populateMenu(it)
        }

        findViewById<BottomNavigationView>(R.id.main_content_bottom_nav)?.setOnNavigationItemSelectedListener {
            // The listener's boolean decides whether the tapped item becomes selected.
            return@setOnNavigationItemSelectedListener onNavItemSelected(it.itemId)
        }
    }

    protected open fun showFragmentAndSelect(fragment: LoadableFragment<*>, @IdRes itemId: Int) {
        // Order: old snackbar goes, content is replaced, then the menu is updated for the new
        // item.
        dismissSnackbar()
        showFragment(fragment)
        updateBottomNavMenu(findViewById<BottomNavigationView>(R.id.main_content_bottom_nav)?.menu, itemId)
    }

    protected fun updateActionBarFor(loadable: CoreMobileFragment?, requireActionBarReady: Boolean = true) {
        loadable?.also { fragment ->
            if (!requireActionBarReady || fragment.isActionBarReady()) {
                // A positive titleResId shows that string, 0 clears the title, and a negative
                // value leaves it unchanged.
                if (fragment.titleResId > 0) {
                    showTitle(getString(fragment.titleResId))
                } else if (fragment.titleResId == 0) {
                    showTitle("")
                }

                supportActionBar?.also { actionBar ->
                    actionBar.setDisplayHomeAsUpEnabled(fragment.isHomeAsUpEnabled())
                    actionBar.setDisplayShowHomeEnabled(fragment.isHomeAsUpEnabled())
                }
            }
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is CoreMobileFragment) {
            // Updates the title and up button before the fragment reports ready, then calls the
            // subclass hook.
            updateActionBarFor(fragment, false)
        }
        onFragmentAttached(fragment)
    }

    /**
     * Replaces the content fragment with the requested one
     */
    @SuppressLint("CommitTransaction")
    protected fun showFragment(requestedFragment: LoadableFragment<*>) {
        // Flushes earlier work so the pops and replace below run after it.
        commitPendingTransaction()

        //Pop detail entries off the back stack before the content fragment is replaced
        if (supportFragmentManager.backStackEntryCount > 0) {
            // Each "detail" entry queues one popBackStack, which removes the top entry; with two
            // detail entries on the stack, two pops empty it.
            for (idx in supportFragmentManager.backStackEntryCount - 1 downTo 0) {
                val entry = supportFragmentManager.getBackStackEntryAt(idx)
                if (entry.name == "detail" && allowTransactionCommits && !isFinishing) {
                    supportFragmentManager.popBackStack()
                }
            }
        }

        // The replace adds no back stack entry, so back does not return to the previous top-level
        // fragment.
        currentTransaction = supportFragmentManager.beginTransaction()
        currentTransaction?.replace(getFragmentContainerId(), requestedFragment.loadable)
        // Logged when the transaction is built, even if the commit waits for resume.
        logScreenView(requestedFragment)
        commitPendingTransaction()
    }

    @SuppressLint("CommitTransaction")
    override fun showDetailFragment(fragment: LoadableFragment<*>, navigationMethod: Indexed, fragmentShowDelay: Long) {
        dismissSnackbar()

        commitPendingTransaction()

        coroutineContextProvider.mainScope().launch {
            delay(fragmentShowDelay)

            // The copy carrying the navigation method is what is placed in the container.
            val detailFragment = fragment.withNavigationMethod(navigationMethod)
            fragment.loadable
            currentTransaction = supportFragmentManager.beginTransaction()
            // Arguments are enter, exit, pop enter and pop exit, so back slides the other way.
            currentTransaction?.setCustomAnimations(R.anim.medium_slide_in_right, R.anim.medium_slide_out_left, R.anim.medium_slide_in_left, R.anim.medium_slide_out_right)
            currentTransaction?.replace(getFragmentContainerId(), detailFragment)
            // The "detail" name is what showFragment looks for when it pops detail entries.
            currentTransaction?.addToBackStack("detail")
            logScreenView(fragment)
            commitPendingTransaction()
        }
    }

    override fun showTitle(title: String?) {
        supportActionBar?.also {
            // A null title or one equal to the shown text is skipped, so an unchanged title is not
            // recolored.
            if (title == null || title == it.title?.toString()) {
                return
            }
            val s = SpannableString(title)
            // The span spans the whole title, using the cached toolbar text color.
            s.setSpan(ForegroundColorSpan(toolbarTextColor), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.title = s
        }
    }

    protected fun updateActionBar() {
        updateActionBarFor(getContentFragment())
    }

    protected fun logScreenView(fragment: LoadableFragment<*>) {
        // Reports the fragment's screenName with its class name as the current screen.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, fragment.screenName, fragment.javaClass.name)
    }

    @SuppressLint("PrivateResource")
    protected fun styleToolbar(newToolbarColor: Int, newToolbarTextColor: Int) {
        //Look for back button image to set color
        val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        if (upArrow != null) {
            // The back arrow is tinted with the text color.
            upArrow.setColorFilter(newToolbarTextColor, PorterDuff.Mode.SRC_ATOP)
        }

        //Update toolbar back button color and color
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upArrow)
            actionBar.setBackgroundDrawable(ColorDrawable(newToolbarColor))
            val s = SpannableString(actionBar.title ?: "")
            // The text-color span covers the whole existing title, and a null title becomes an
            // empty one.
            s.setSpan(ForegroundColorSpan(newToolbarTextColor), 0, actionBar.title?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            actionBar.title = s
        }

        //Update review manager colors
        findViewById<ReviewManager>(R.id.main_content_review_manager)?.applyTextColor(newToolbarTextColor)
        // The review manager takes the same colors as the toolbar.
        findViewById<ReviewManager>(R.id.main_content_review_manager)?.applyBackgroundColor(newToolbarColor)

        //Update status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window?.also {
                it.statusBarColor = newToolbarColor
                // When AppUtils reports the text color as dark, the light status bar flag is set
                // so status icons are drawn dark; otherwise the flag is cleared and other flags
                // are kept.
                val isLightStatusBar = AppUtils.isDarkColor(newToolbarTextColor)
                var flags = it.decorView.systemUiVisibility
                flags = if (isLightStatusBar) {
                    flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                it.decorView.systemUiVisibility = flags
            }
        }

        //Keep cached value
        toolbarColor = newToolbarColor
        // Later titles and setToolbarColors calls with text color 0 use these cached values.
        toolbarTextColor = newToolbarTextColor
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result goes to the content fragment first, then to the base class.
        supportFragmentManager?.findFragmentById(getFragmentContainerId())?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.apply {
            // Removes the action bar shadow.
            elevation = 0f
        }

        setupBottomNavigation()

        //Update action bar with the current fragment info when state is restored
        if (savedInstanceState != null) {
            // After a restore the fragments are back already, so the action bar is refreshed from
            // the restored content fragment.
            updateActionBar()
        }

        inflateCastMiniController()

        // Registering here makes onBackStackChanged refresh the action bar after every push or
        // pop.
        supportFragmentManager.addOnBackStackChangedListener(this)
    }

    /**
     * The action bar follows the fragment shown after the back stack changed.
     */
    override fun onBackStackChanged() {
        updateActionBar()
    }

    override fun onSupportNavigateUp(): Boolean {
        dismissSnackbar()
        // Up behaves exactly like the back button.
        onBackPressed()
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RatingEvent) {
        if (event.isFinished && event.showThankYou) {
            onMessage(KeyRes(R.string.report_bug_thanks), Snackbar.LENGTH_SHORT)
        }
    }

    override fun showConfirmDialog(permission: String, callback: AppNavigator.ActionCallback) {
        // A later call replaces an unanswered callback.
        permissionListener = callback
        // Cancelling dismisses the dialog, tells the stored listener and clears it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(R.string.download_store_dialog_title)
            dialog.setMessage(R.string.download_store_dialog_rationale)
            dialog.setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
                permissionListener?.onCancel()
                permissionListener = null
            }
            dialog.setOnCancelListener {
                permissionListener?.onCancel()
                permissionListener = null
            }
            // OK starts the request; the callback stays stored until onRequestPermissionsResult.
            dialog.setPositiveButton(android.R.string.ok, { _, _ ->
                requestPermissionNow(permission)
            })
            dialog.setCancelable(true)
            showDialog(dialog)
        } else {
            // No rationale needed, so the system prompt is shown directly.
            requestPermissionNow(permission)
        }
    }

    private fun requestPermissionNow(permission: String) {
        // PERMISSION_REQUEST_CODE lets onRequestPermissionsResult pick out this request.
        ActivityCompat.requestPermissions(this, arrayOf(permission), PERMISSION_REQUEST_CODE)
    }

    override fun onPause() {
        super.onPause()

        // From here commits stay pending until onPostResume.
        allowTransactionCommits = false

        //Don't listen for events in the background
        eventBus.unregister(this)
    }

    override fun onPostResume() {
        super.onPostResume()

        // Enabling commits, then flushing, lets a transaction built while paused go through now.
        allowTransactionCommits = true
        commitPendingTransaction()

        eventBus.register(this)

        val reviewMgr = findViewById<ReviewManager>(R.id.main_content_review_manager)
        // The review manager gets its policy and layout controller on every resume.
        reviewMgr?.configure(direct.instance<ReviewPolicy>(), direct.instance<ReviewLayoutController>())

        // Re-applies the menu state for the item that is already selected.
        findViewById<BottomNavigationView>(R.id.main_content_bottom_nav)?.selectedItemId?.also { selectedItemId ->
            updateBottomNavMenu(findViewById<BottomNavigationView>(R.id.main_content_bottom_nav)?.menu, selectedItemId)
        }

        ssoChecker?.checkSso(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked; an empty result array leaves the callback
        // stored.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionListener?.onConfirm()
            } else {
                permissionListener?.onCancel()
            }
            permissionListener = null
        }
    }

    companion object {
        /**
         * Request code shared by requestPermissionNow and onRequestPermissionsResult.
         */
        const val PERMISSION_REQUEST_CODE = 2345
    }
}
