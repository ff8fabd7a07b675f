/*
 * Pages SparseArray fragments in ascending key order and titles each page from the same list
 * position, so both collections must be filled in matching order.
 */
package app.trackselection.dialog

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TrackSelectionPagerAdapter(
  private val tabFragments: SparseArray<TrackSelectionFragment>,
  private val tabTrackTypes: MutableList<Pair<Int, String>>,
  fragmentManager: FragmentManager
): FragmentPagerAdapter(fragmentManager) {
  override fun getItem(position: Int): Fragment = tabFragments.valueAt(position)

  /**
   * A position past the end of the title list falls back to a fixed label.
   */
  override fun getPageTitle(position: Int): CharSequence? = tabTrackTypes.getOrNull(position)?.second ?: "Unknown"

  override fun getCount(): Int = tabFragments.size()
}
