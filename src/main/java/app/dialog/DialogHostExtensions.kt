package app.dialog

import androidx.appcompat.app.AlertDialog

/**
 * Shows the dialog of [builder] through [host], with nothing to run once it is shown.
 */
fun showDialog(host: DialogHost?, builder: AlertDialog.Builder?) {
    host?.showDialog(builder, null)
}

/**
 * Shows the dialog of [builder] through this host, with nothing to run once it is shown.
 */
@JvmName("showHostDialog")
fun DialogHost.showDialog(builder: AlertDialog.Builder?) {
    showDialog(builder, null)
}
