/*
 * Declares hosts that show an AlertDialog from a builder, with an optional callback that receives
 * the dialog once shown.
 */
package app.dialog

import androidx.appcompat.app.AlertDialog

interface DialogHost : GrowlHost {
  fun showDialog(builder: AlertDialog.Builder?, postShow: PostShowCallback? = null)

  interface PostShowCallback {
    fun onShown(dialog: AlertDialog?)
  }

  data class CoreDialogBuilder(
    val builder: AlertDialog.Builder?,
    val postShowAdjustments: PostShowCallback?
  )
}
