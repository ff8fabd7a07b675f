/*
 * A video settings screen that implements SettingsView and sends every user change to a
 * SettingsPresenter resolved from a Kodein container that extends the parent one. onViewCreated
 * wires the two switches and then calls setSupportsPiP with the device's picture-in-picture
 * capability. That call makes the presenter push the stored values back through the view callbacks
 * below. Every callback looks up its widget by id each time and does nothing when the view or the
 * widget is absent. The speed and picture-in-picture rows become visible only when the presenter
 * asks for them.
 */
package app.video.settings

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds
import analytics.event.TrackedEvent
import app.analytics.screen.video.VideoSettingsScreen
import app.base.CastFragment
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

internal class Video4SettingsFragment : CastFragment(), SettingsPresenter.SettingsView {
    override var fragmentIcon = 0

    // Extends the parent container and binds a presenter that reports to this fragment.
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        // A provider builds a fresh presenter on each retrieval; instance() supplies the
        // AppSettings, and this fragment is passed as the view.
        bind<SettingsPresenter>() with provider {
            SettingsPresenter(instance(), this@Video4SettingsFragment)
        }
    }

    override val isHomeEnabled: Boolean = true
    override val fragmentTitle: Int = StringRes.nav_title_video_settings

    /**
     * Resolved from the kodein container declared above, so every call in this fragment goes
     * through a presenter bound to this fragment.
     */
    private val controller: SettingsPresenter by instance()

    override fun getDefaultAnalyticsEvent(): TrackedEvent {
        return VideoSettingsScreen()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_video2_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostCallback?.openUrl(screenName)
        // This switch goes through onPictureInPictureToggled, which stores the flag and
        // re-evaluates whether the picture-in-picture row shows.
        view.findViewById<SwitchCompat>(ViewIds.fragment_video2_settings_play_video_screen_off)
            ?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    controller.onPictureInPictureToggled(isChecked)
                }
            })
        // These listeners are attached before setSupportsPiP, so when the presenter's refresh
        // changes a switch's checked state, the change also reaches these listeners.
        view.findViewById<SwitchCompat>(ViewIds.fragment_video2_settings_video_autoplay)
            ?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    controller.setAutoplay(isChecked)
                }
            })
        // Support requires API 24 or above plus the system feature; "== true" turns a missing
        // activity or package manager into false.
        controller.setSupportsPiP(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) == true
        )
    }

    override fun setAutoplayChecked(checked: Boolean) {
        view?.findViewById<SwitchCompat>(ViewIds.fragment_video2_settings_video_autoplay)
            ?.isChecked = checked
    }

    override fun showSpeeds(speeds: List<String>, selectedItemPosition: Int) {
        view?.findViewById<LinearLayout>(ViewIds.fragment_video2_settings_default_video_speed_layout)
            ?.visibility = View.VISIBLE

        view?.findViewById<TextView>(ViewIds.fragment_video2_settings_default_video_speed_separator)
            ?.visibility = View.VISIBLE


        // Without a context, such as after detaching, the spinner gets no adapter, selection or
        // listener.
        context?.let {
            val dataAdapter =
                ArrayAdapter<String>(
                    it,
                    android.R.layout.simple_spinner_item,
                    speeds
                )
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view?.findViewById<Spinner>(ViewIds.fragment_video2_settings_default_video_speed)
                ?.adapter = dataAdapter
            // selectedItemPosition is the ordinal of the stored rate, which matches the index in
            // speeds.
            view?.findViewById<Spinner>(ViewIds.fragment_video2_settings_default_video_speed)
                ?.setSelection(selectedItemPosition)
            view?.findViewById<Spinner>(ViewIds.fragment_video2_settings_default_video_speed)
                ?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // speeds is the presenter's own speedArrayList, so this position indexes
                        // the same list that setDefaultPlaybackSpeed reads.
                        controller.setDefaultPlaybackSpeed(position)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }
        }
    }

    override fun setScreenOffChecked(checked: Boolean) {
        view?.findViewById<SwitchCompat>(ViewIds.fragment_video2_settings_play_video_screen_off)
            ?.isChecked = checked
    }

    override fun showPictureInPicture(enableScreenOffPlayback: Boolean) {
        view?.findViewById<TextView>(ViewIds.fragment_video2_settings_picture_in_picture_separator)
            ?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(ViewIds.fragment_video2_settings_picture_in_picture_layout)
            ?.visibility = View.VISIBLE
        // The checked state is set before this method attaches its listener, so on the first call
        // the initial value is not written back through setScreenOffPlayback.
        view?.findViewById<SwitchCompat>(ViewIds.fragment_video2_settings_picture_in_picture_switch)
            ?.isChecked = enableScreenOffPlayback
        view?.findViewById<SwitchCompat>(ViewIds.fragment_video2_settings_picture_in_picture_switch)
            ?.isChecked = enableScreenOffPlayback
        // Each call replaces any listener left by an earlier call with a new one.
        view?.findViewById<SwitchCompat>(ViewIds.fragment_video2_settings_picture_in_picture_switch)
            ?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    controller.setScreenOffPlayback(isChecked)
                }
            })
    }

    override fun hidePictureInPicture() {
        view?.findViewById<TextView>(ViewIds.fragment_video2_settings_picture_in_picture_separator)
            ?.visibility = View.GONE
        view?.findViewById<LinearLayout>(ViewIds.fragment_video2_settings_picture_in_picture_layout)
            ?.visibility = View.GONE
        // If a listener from an earlier showPictureInPicture is still attached, unchecking here
        // calls setScreenOffPlayback(false). That matches the false the presenter stores right
        // after hiding.
        view?.findViewById<SwitchCompat>(ViewIds.fragment_video2_settings_picture_in_picture_switch)
            ?.isChecked = false
    }

    /**
     * The class's simple name, which onViewCreated also passes to openUrl.
     */
    override val screenName: String
        get() = Video4SettingsFragment::class.java.simpleName
}
