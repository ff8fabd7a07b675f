package app.fragment

import androidx.fragment.app.Fragment
import analytics.Indexed

/**
 * Interface representing a fragment that can be "loaded" from other components, such as hosting
 * activities.
 */
interface LoadableFragment<out T : Fragment> {
  /** The associated loadable version of this loadable. Reflective of a builder pattern. */
  val loadable: T

  /** The screen name representative of this fragment. */
  val screenName: String

  /** Indicates the title resID representative of this fragment. */
  val titleResId: Int

  /**
   * Sets the navigation method that attached to this fragment, resulting in a reflective builder
   * pattern.
   */
  fun withNavigationMethod(navigationMethod: Indexed): T
}
