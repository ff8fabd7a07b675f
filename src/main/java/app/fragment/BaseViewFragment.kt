package app.fragment

/** Base fragment that reports whether the data it uses has been loaded. */
abstract class BaseViewFragment : androidx.fragment.app.DialogFragment() {
  /** Whether a newly selected dialog may take this one's place. */
  open val canBeReplacedByNewDialog: Boolean
    get() = true

  /** Indicates if the loading of data used by the fragment is complete. */
  open val isLoaded: Boolean
    get() = canBeReplacedByNewDialog
}
