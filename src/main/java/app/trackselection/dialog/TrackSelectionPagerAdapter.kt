package app.trackselection.dialog

import android.util.SparseArray
import androidx.fragment.app.Fragment
import f.n.d.m_2
import f.n.d.q_2

class TrackSelectionPagerAdapter(
  private val tabFragments: SparseArray<TrackSelectionFragment>,
  private val tabTrackTypes: MutableList<Pair<Int, String>>,
  fragmentManager: m_2
): q_2(fragmentManager) {
  /**
   * Position matches tabTrackTypes because both hold renderers in ascending index order.
   */
  override fun s(position: Int): Fragment = tabFragments.valueAt(position)

  /**
   * "Unknown" appears only when position is past the end of tabTrackTypes.
   */
  override fun f(position: Int): CharSequence? = tabTrackTypes.getOrNull(position)?.second ?: "Unknown"

  override fun d(): Int = tabFragments.size()
}
