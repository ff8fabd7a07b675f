package app.trackselection.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ui.TrackSelectionView
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.branera.branera.R

/** Fragment to select tracks for a specific renderer.   */
class TrackSelectionFragment(
    private val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, 
    private val trackType: Int,
    private val rendererIndex: Int,
    // Whether the renderer is disabled.
    private var disabled: Boolean,
    private val allowAdaptiveSelections: Boolean,
    private val allowMultipleOverrides: Boolean,
    // An initial override to apply to the track.
  override: DefaultTrackSelector.SelectionOverride?,
): Fragment(), TrackSelectionView.TrackSelectionListener {
  /**
   * Holds the current selection so the dialog can read it at OK time, even after the view is gone.
   */
  private val overrides = mutableListOf<DefaultTrackSelector.SelectionOverride>()

  init {
    setRetainInstance(true)
    if (override != null) {
      this.overrides.add(override)
    }
  }

  /**
   * Returns the live list, not a copy; later selection changes show through to holders.
   */
  fun getOverrides(): List<DefaultTrackSelector.SelectionOverride> {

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
  override fun onCreateView(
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
    trackSelectionView.init(mappedTrackInfo, rendererIndex, disabled, overrides, null, this)
    return dialogView
  }

  override fun onTrackSelectionChanged(
    isDisabled: Boolean,
    overrides: List<DefaultTrackSelector.SelectionOverride>,
  ) {
    this.disabled = isDisabled
    this.overrides.clear()
    this.overrides.addAll(overrides)
  }
}
