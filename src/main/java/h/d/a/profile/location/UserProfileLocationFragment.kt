/*
 * Runs the profile location settings screen: it inflates the layout, reloads the embedded location
 * view with the result of consumeFirstLoad(), and makes the save button call that view's
 * saveLocation. Once the view exists, it asks the host callback for one of two actions, based only
 * on whether a context is attached, and colours the media-route icon to match. Title, tag and
 * analytics event are fixed values.
 */
package h.d.a.profile.location

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.branera.branera.R.color as ColorIds
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import analytics.event.TrackedEvent
import app.analytics.screen.profile.UserProfileSettingsScreen
import app.base.CastFragment
import kotlinx.android.synthetic.main.fragment_user_profile_location.*
import org.kodein.di.Kodein

class UserProfileLocationFragment : CastFragment() {

    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    /**
     * The class's simple name is also returned as screenName, which is passed to the host below.
     */
    override val fragmentTag: String = javaClass.simpleName

    override val fragmentTitle: Int = StringRes.content_user_profile_location_settings

    @DrawableRes
    override var fragmentIcon: Int = 0

    override val isHomeEnabled: Boolean = true

    /**
     * Reads hostCallback on each use, and it may be null, so the navigator calls below are skipped
     * rather than failing.
     */
    private val navigator get() = hostCallback

    override fun getDefaultAnalyticsEvent(): TrackedEvent {
        return UserProfileSettingsScreen()
    }

    override val screenName: String get() {
        return fragmentTag
    }

    override val titleResId: Int get() {
        return fragmentTitle
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.fragment_user_profile_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Safe calls are needed because the synthetic view lookup can return null.
        fragment_user_profile_location_info_location_view
            ?.reload(consumeFirstLoad())

        // Save only forwards to the location view, so any saving logic lives there and not in this
        // fragment.
        fragment_user_profile_location_info_save
            ?.setOnClickListener {
                fragment_user_profile_location_info_location_view
                    ?.saveLocation()
            }

        val currentContext = context
        // With a context, the blue primary colour and white are passed to showDialog and the icon
        // is white. Without a context, the screen name goes to openUrl instead and the icon is
        // black.
        if (currentContext != null) {
            val color = (ContextCompat.getColor(currentContext, ColorIds.learning_center_primary_blue))

            navigator?.showDialog(color, Color.WHITE, screenName)

            applyMediaRouteIconColor(Color.WHITE)

        } else {
            navigator?.openUrl(screenName)

            applyMediaRouteIconColor(Color.BLACK)
        }
    }
}
