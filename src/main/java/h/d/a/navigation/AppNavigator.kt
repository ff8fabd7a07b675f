/*
 * Declares the navigation and feedback operations that screens call on their host: confirmation
 * and message dialogs, snackbars, opening URLs, setting the title and showing fragments.
 * Confirmation results come back through ActionCallback as onConfirm or onCancel. Defaults let
 * callers leave out the snackbar's view, duration, action and color, and the detail fragment's
 * navigation mode and id.
 */
package h.d.a.navigation

import analytics.Indexed
import analytics.NavigationMode
import android.view.View
import app.fragment.BaseViewFragment
import app.fragment.LoadableFragment
import com.branera.core.model.keyword.Key

interface AppNavigator {

    interface ActionCallback {
        fun onConfirm()

        fun onCancel()
    }

    fun showConfirmDialog(subject: String, callback: ActionCallback)

    fun growlSnackbar(
        message: String,
        key: Key,
        parent: View? = null,
        duration: Int = -1,
        action: View.OnClickListener? = null,
        backgroundColorRes: Int? = null
    )

    fun showDialog(titleResId: Int, messageResId: Int, subject: String)

    fun openUrl(url: String)

    fun showTitle(title: String?)

    fun onItemSelected(baseFragment: BaseViewFragment?)

    fun showDetailFragment(
        fragment: LoadableFragment<*>,
        navigationMode: Indexed = NavigationMode.SELECT,
        elId: Long = 0
    )

    fun showMessage(msgResId: Int)
}
