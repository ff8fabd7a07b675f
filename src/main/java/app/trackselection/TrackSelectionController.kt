/*
 * Declares operations to dismiss a dialog, reset selection and report pending changes.
 */
package app.trackselection

interface TrackSelectionController {
  public fun dismissDialog()
  public fun resetSelection()

  public fun hasChanges(): Boolean
}
