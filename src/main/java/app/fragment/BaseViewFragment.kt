package app.fragment

/** Base fragment that reports whether the data it uses has been loaded. */
abstract class BaseViewFragment : androidx.fragment.app.DialogFragment() {
  /** Indicates if the loading of data used by the fragment is complete. */
  abstract val isLoaded: Boolean
}
