package app.ui.snackbar

import android.view.View
import app.fragment.core.CoreMobileFragment
import com.branera.core.model.keyword.Key

/** Growls the text of [key] in a snackbar over [view], or over the fragment's own view when null. */
fun CoreMobileFragment.growlSnackbar(key: Key, view: View?) {
    showGrowlSnackbar(key, view ?: getView())
}
