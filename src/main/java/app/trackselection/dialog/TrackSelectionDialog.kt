package app.trackselection.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.branera.branera.R

/*
 * Dialog to select tracks.
 */
class TrackSelectionDialog constructor(): DialogFragment() {

  var bandwidthMeter: BandwidthMeter? = null
    set(value) {
      field?.removeEventListener(bandwidthMeterListener)
      field = value
      value?.addEventListener(bandwidthHandler, bandwidthMeterListener)
    }

  var onClickListener: DialogInterface.OnClickListener? = null
  var onDismissListener: DialogInterface.OnDismissListener? = null
  val tabFragments = SparseArray<TrackSelectionFragment>()
  val tabTrackTypes = mutableListOf<Pair<Int, String>>()
  private var titleId: Int = 0
  private var trackType: Int
  private var bandwidthView: TextView? = null
  /**
   * The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
   * created on a thread that has one.
   */
  private val bandwidthHandler: Handler = Handler()
  private val bandwidthMeterListener = object : BandwidthMeter.EventListener {
    override fun onBandwidthSample(totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
      // If bandwidthView is still null because q1 has not inflated the layout yet, the estimate is
      // dropped rather than queued.
      bandwidthView?.post(object : Runnable {
        override fun run() {
          // Shows the raw estimate with a tilde and no unit conversion, e.g. 1500000 becomes
          // "~1500000".
          bandwidthView?.text = "~" + bitrateEstimate
        }
      })
    }
  }

  init {
    // audio track type
    trackType = 1

    setRetainInstance(true)
  }

  /**
   * Called to create the dialog.
   *
   * @param savedInstanceState Any previously saved state.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return AppCompatDialog(getActivity()).also {
      // Must be requested before content is attached; the title comes from the inflated layout
      // instead.
      it.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
  }

  /**
   * Returns whether the renderer at the given index is disabled.
   *
   * @param rendererIndex An index of a renderer for which the disable state should be returned.
   * @return Whether that track is disabled.
   */
  fun isTabDisabled(rendererIndex: Int): Boolean {
    val fragment = tabFragments.get(rendererIndex)
    // A renderer without a tab counts as enabled.
    return fragment != null && fragment.isDisabled()
  }

  /**
   * Returns the overrides for the renderer at the given index.
   *
   * @param rendererIndex An index of a renderer for which the override should be returned.
   * @return The override.
   */
  fun getTabOverrides(rendererIndex: Int): List<DefaultTrackSelector.SelectionOverride> {
    val fragment = tabFragments.get(rendererIndex)
    // A renderer without a tab yields no overrides, so the OK handler sets none for it.
    return fragment?.getOverrides() ?: emptyList()
  }

  /** Factory for instances of the dialog.  */
  companion object {
    /**
     * Returns a new instance configured to display tracks of a given type.
     *
     * @param trackSelector The track selector.
     * @param onDismissListener A dismiss listener to be invoked when the dialog is dismissed.
     * @param context The context.
     * @param trackType The type of tracks.
     * @return The dialog, or null if a dialog for this track type cannot be created.
     */
    fun newInstance(
      trackSelector: DefaultTrackSelector,
      onDismissListener: DialogInterface.OnDismissListener,
      bandwidthMeter: BandwidthMeter?,
      context: Context,
      trackType: Int,
    ): TrackSelectionDialog? {
      // only video (2) and text (3) tracks get a dialog
      val titleId = when(trackType) {
        2 -> {
          R.string.video4_exo_track_selection_title_video
        }
        3 -> {
          R.string.video4_exo_track_selection_title_text
        }
        else -> {
          // Audio (1) gets no dialog here, even though getTrackTypeTitle accepts it.
          return null
        }
      }
      val mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo()
      if (mappedTrackInfo != null) {
        val dialog = TrackSelectionDialog()
        val parameters = trackSelector.getParameters()
        dialog.configure(
          titleId,
          trackType,
          mappedTrackInfo, 
          parameters, 
          /* allowAdaptiveSelections= */ true,
          /* allowMultipleOverrides= */ false,
          object : DialogInterface.OnClickListener {
            // Parameters are rebuilt only from the OK button; cancel and dismiss leave the
            // selector untouched.
            override fun onClick(di: DialogInterface, which: Int) {
              val builder = parameters.buildUpon()
              // Visits every renderer index but skips those without a tab, so their disabled
              // state and overrides are kept as they were.
              for (rendererIndex in 0 until mappedTrackInfo.getRendererCount()) {
                if (dialog.tabFragments.get(rendererIndex) == null) {
                  continue
                }
                builder.clearSelectionOverrides(rendererIndex)
                builder.setRendererDisabled(rendererIndex, dialog.isTabDisabled(rendererIndex))
                val overrides = dialog.getTabOverrides(rendererIndex)
                if (!overrides.isEmpty()) {
                  // Only the first override is used; configure is called with multiple overrides
                  // disallowed.
                  builder.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), overrides.get(0));
                }
              }
              trackSelector.setParameters(builder)
            }
          },
          onDismissListener,
          bandwidthMeter, 
          context,
        )
        return dialog
      } else {
        return null
      }
    }

    /**
     * Throws for any type but 1–3; configure calls it only after isSelectableTrackGroup has
     * limited the type to that range.
     */
    fun getTrackTypeTitle(context: Context, trackType: Int): String {
      return when (trackType) {
        1 -> context.getString(R.string.exo_track_selection_title_audio)
        2 -> context.getString(R.string.exo_track_selection_title_video)
        3 -> context.getString(R.string.exo_track_selection_title_text)
        else -> throw IllegalArgumentException()
      }
    }

    /**
     * Returns whether a renderer has track groups of a supported track type.
     *
     * @param mappedTrackInfo Mapped track info.
     * @param rendererIndex Renderer index.
     * @return Whether the renderer is supported.
     */
    fun isSelectableTrackGroup(
      mappedTrackInfo: com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo,
      rendererIndex: Int
    ): Boolean {
      val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
      // A zero in trackGroups.c rules the renderer out before its type is checked.
      return if (trackGroups.length == 0) {
        false
      } else isSupportedTrackType(mappedTrackInfo.getRendererType(rendererIndex))
    }

    /**
     * Returns whether a track type is supported.
     *
     * @param trackType Track type.
     * @return True if supported.
     */
    fun isSupportedTrackType(trackType: Int): Boolean {
      // audio, video or text
      return trackType == 1 || trackType == 2 || trackType == 3
    }
  }

  /**
   * Configures the dialog.
   *
   * @param titleId The resource id of the dialog title.
   * @param mappedTrackInfo The mapped track info.
   * @param allowAdaptiveSelections Whether adaptive selections are allowed.
   * @param allowMultipleOverrides Whether selecting multiple tracks is allowed.
   * @param onClickListener Click listener to be invoked when selection has been updated.
   * @param onDismissListener Dismiss listener to be invoked when the dialog is dismissed, or null.
   */
  fun configure(
    titleId: Int,
    trackType: Int,
    mappedTrackInfo: com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo,
    selectorParameters: DefaultTrackSelector.Parameters,
    allowAdaptiveSelections: Boolean,
    allowMultipleOverrides: Boolean,
    onClickListener: DialogInterface.OnClickListener?,
    onDismissListener: DialogInterface.OnDismissListener?,
    bandwidthMeter: BandwidthMeter?,
    context: Context,
  ) {
    this.titleId = titleId
    this.trackType = trackType
    this.onClickListener = onClickListener
    this.onDismissListener = onDismissListener
    // Goes through the setter, so the listener is attached here.
    this.bandwidthMeter = bandwidthMeter

    // Call once per instance: put replaces by key but add appends, so a second call would shift
    // titles against fragments.
    val rendererCount = mappedTrackInfo.getRendererCount()
    // Tabs are added in ascending renderer index, the same order SparseArray keeps its keys, so
    // position n in both collections is the same renderer.
    for (rendererIndex in 0 until rendererCount) {
      if (isSelectableTrackGroup(mappedTrackInfo, rendererIndex)) {
        val rendererTrackType = mappedTrackInfo.getRendererType(rendererIndex)
        // Only renderers of the requested type get a tab; two video renderers give two tabs.
        if (rendererTrackType != trackType) {
          continue
        }
        val trackGroup: TrackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)
        val isDisabled = selectorParameters.getRendererDisabled(rendererIndex)
        val override = selectorParameters.getSelectionOverride(rendererIndex, trackGroup)
        val trackSelectionFragment = TrackSelectionFragment(
          mappedTrackInfo = mappedTrackInfo,
          trackType = rendererTrackType, 
          rendererIndex = rendererIndex,
          disabled = isDisabled, 
          allowAdaptiveSelections = allowAdaptiveSelections,
          allowMultipleOverrides = allowMultipleOverrides, 
          override = override,
        )
        tabFragments.put(rendererIndex, trackSelectionFragment)
        tabTrackTypes.add(Pair(rendererTrackType, getTrackTypeTitle(context, rendererTrackType)))
      }
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    if (onDismissListener != null) {
      onDismissListener?.onDismiss(dialog)
    }
    bandwidthMeter?.removeEventListener(bandwidthMeterListener)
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
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val dialogView = inflater.inflate(R.layout.track_selection_dialog, container, false)
    val title = dialogView.findViewById<TextView>(R.id.track_selection_dialog_view_title)
    title?.setText(titleId)
    bandwidthView = dialogView.findViewById(R.id.track_selection_dialog_view_bandwidth)
    val tabLayout = dialogView.findViewById<TabLayout>(R.id.track_selection_dialog_tab_layout)
    val viewPager = dialogView.findViewById<ViewPager>(R.id.track_selection_dialog_view_pager)
    val cancelButton = dialogView.findViewById<Button>(R.id.track_selection_dialog_cancel_button)
    val okButton = dialogView.findViewById<Button>(R.id.track_selection_dialog_ok_button)
    viewPager.adapter = TrackSelectionPagerAdapter(tabFragments, tabTrackTypes, getChildFragmentManager())
    tabLayout.setupWithViewPager(viewPager)
    // if only one fragment hide the tab layout
    tabLayout.visibility = if (tabFragments.size() > 1) View.VISIBLE else View.GONE
    cancelButton.setOnClickListener {
      dismiss()
    }
    okButton.setOnClickListener {
      // The selection is applied before G2() runs.
      onClickListener?.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE)
      dismiss()
    }
    return dialogView
  }
}
