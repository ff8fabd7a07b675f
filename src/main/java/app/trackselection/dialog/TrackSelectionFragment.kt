package app.trackselection.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.branera.core.video4.exo.track.TrackSelectionView
import h.c.a.b.e1.d
import h.c.a.b.e1.f_2
import app.R

/** Fragment to select tracks for a specific renderer.   */
class TrackSelectionFragment(
    private val mappedTrackInfo: f_2.a, 
    private val trackType: Int,
    private val rendererIndex: Int,
    // Whether the renderer is disabled.
    private var disabled: Boolean,
    private val allowAdaptiveSelections: Boolean,
    private val allowMultipleOverrides: Boolean,
    // An initial override to apply to the track.
  override: d.f_2?,
): Fragment(), TrackSelectionView.TrackSelectionListener {
  /**
   * Holds the current selection so the dialog can read it at OK time, even after the view is gone.
   */
  private val overrides = mutableListOf<d.f_2>()

  init {
    x2(true)
    if (override != null) {
      this.overrides.add(override)
    }
  }

  /**
   * Returns the live list, not a copy; later selection changes show through to holders.
   */
  fun getOverrides(): List<d.f_2> {

    return overrides
  }

  fun isDisabled(): Boolean {
    return disabled
  }

  /**
   * Called to create the content view for the dialog.
   *
   * @param inflater The layout inflater.
   * @param container The parent view that the dialog's view will be attached to.
   * @param savedInstanceState The previously saved state.
   * @return The content view.
   */
  override fun q1(
      inflater: LayoutInflater,
      container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val dialogView: View = inflater.inflate(R.layout.content_video4_track_selection_dialog, container, false)
    val trackSelectionView = dialogView.findViewById<TrackSelectionView>(R.id.exo_track_selection_view)
    // The disable option is shown for every renderer, whatever its type.
    trackSelectionView.setShowDisableOption(true)
    trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides)
    trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections)
    // Starts from the stored disabled state and overrides, so a recreated view shows the last
    // selection.
    trackSelectionView.init(mappedTrackInfo, trackType, rendererIndex, disabled, overrides, this)
    return dialogView
  }

  override fun onTrackSelectionChanged(
    isDisabled: Boolean,
    overrides: List<d.f_2>,
  ) {
    this.disabled = isDisabled
    this.overrides.clear()
    this.overrides.addAll(overrides)
  }
}
