/*
 * Builds Snackbars with white text, no elevation, a 70 dp bottom margin and an optional action
 * that dismisses them. It also provides setters for enabled, refreshing and visibility that write
 * only when the value differs. Each setter comes as an extension and as a plain function taking
 * the view first.
 */
package app.util

import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.branera.core.model.keyword.Key

object SnackbarHelper {

    fun getSnackbarToShow(
        view: View?,
        message: Key,
        showLength: Int = Snackbar.LENGTH_SHORT,
        actionListener: View.OnClickListener? = null,
        actionButtonTextRes: Int? = null
    ): Snackbar? {
        // Callers must handle null, returned when there is no view or it has no resources.
        if (view == null || view.resources == null) return null

        // A null or non-positive resource falls back to the platform "OK" string, which is used
        // only when an action listener is given.
        val actionTextRes = if (actionButtonTextRes != null && actionButtonTextRes > 0) {
            actionButtonTextRes
        } else {
            android.R.string.ok
        }

        val snackbarMessage = message.get()
        val spannableString = SpannableString(snackbarMessage)
        // The span covers the whole message, so every character is white.
        spannableString.setSpan(ForegroundColorSpan(Color.WHITE), 0, snackbarMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Setup snackbar
        val snackbar = Snackbar.make(view, spannableString, showLength)

        // Elevation exists only from API 21 on, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            snackbar.view.elevation = 0F
        }

        // Set layout params
        snackbar.view.layoutParams?.let { rawLayoutParams ->
            when (rawLayoutParams) {
                is LinearLayout.LayoutParams -> {
                    // The same 70 dp bottom margin is applied for each of these three parent
                    // types; any other layout params are left unchanged.
                    rawLayoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(70, view.resources))
                }
                is RelativeLayout.LayoutParams -> {
                    rawLayoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(70, view.resources))
                }
                is CoordinatorLayout.LayoutParams -> {
                    rawLayoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(70, view.resources))
                }
            }

            // Params are assigned back so the view applies the changed margins.
            snackbar.view.layoutParams = rawLayoutParams
        }

        actionListener?.let {
            // The caller's listener runs first, then the Snackbar dismisses itself.
            snackbar.setAction(actionTextRes) { view ->
                it.onClick(view)
                snackbar.dismiss()
            }
            snackbar.setActionTextColor(Color.WHITE)
        }

        return snackbar
    }

    fun View.setEnabledIfNeeded(enabled: Boolean) {
        // Skipping equal values means the setter, and whatever it triggers, runs only on a real
        // change.
        if (isEnabled != enabled) {
            isEnabled = enabled
        }
    }

    fun SwipeRefreshLayout.setRefreshingIfNeeded(refreshing: Boolean) {
        if (isRefreshing != refreshing) {
            isRefreshing = refreshing
        }
    }

    fun View.setVisibilityIfNeeded(visibility: Int) {
        if (this.visibility != visibility) {
            this.visibility = visibility
        }
    }

    /**
     * The same helpers called with the view as the first argument.
     */
    @JvmName("updateEnabled")
    fun setEnabledIfNeeded(view: View, enabled: Boolean) = view.setEnabledIfNeeded(enabled)

    /**
     * Both this and the extension would compile to the same JVM signature, so Java sees this one
     * as updateRefreshing.
     */
    @JvmName("updateRefreshing")
    fun setRefreshingIfNeeded(layout: SwipeRefreshLayout, refreshing: Boolean) = layout.setRefreshingIfNeeded(refreshing)

    @JvmName("updateVisibility")
    fun setVisibilityIfNeeded(view: View, visibility: Int) = view.setVisibilityIfNeeded(visibility)

}
