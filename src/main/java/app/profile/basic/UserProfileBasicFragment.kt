/*
 * Screen for editing a user's basic and about profile details. It tells both profile views whether
 * this is a first load and asks each to submit when save is tapped. It then styles the host
 * depending on whether a context is attached.
 */
package app.profile.basic

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.branera.branera.R
import analytics.event.TrackedEvent
import app.analytics.screen.profile.UserProfileSettingsScreen
import app.base.CastFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.branera.core.profile.about.UserProfileAboutInfoView
import com.branera.core.profile.basic.UserProfileBasicInfoView
import org.kodein.di.Kodein

class UserProfileBasicFragment : CastFragment() {
    /**
     * Child DI container, built lazily on first access, that inherits the parent container's
     * bindings.
     */
    override val kodein: Kodein = Kodein.lazy { extend(parentKodein) }

    override var fragmentIcon: Int = 0

    override val fragmentTag: String = UserProfileBasicFragment::class.java.simpleName

    override val isHomeEnabled: Boolean = true

    override fun getDefaultAnalyticsEvent(): TrackedEvent
        = UserProfileSettingsScreen()

    override val fragmentTitle: Int = R.string.content_user_profile_basic_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once and shared by both views, so they agree on whether this creation is a first
        // load.
        val firstLoad = consumeFirstLoad()
        requireView().findViewById<UserProfileBasicInfoView>(R.id.fragment_user_profile_basic_info_basic_view)?.apply {
            setRefreshing(firstLoad)
        }
        requireView().findViewById<UserProfileAboutInfoView>(R.id.fragment_user_profile_about_info_about_view)?.apply {
            setRefreshing(firstLoad)
        }
        requireView().findViewById<FloatingActionButton>(R.id.fragment_user_profile_basic_info_save)?.apply {
            // Views are looked up again at click time, each null-safe, so a missing view is
            // skipped while the other still submits.
            setOnClickListener {
                requireView().findViewById<UserProfileBasicInfoView>(R.id.fragment_user_profile_basic_info_basic_view)?.apply {
                    submitProfile()
                }

                requireView().findViewById<UserProfileAboutInfoView>(R.id.fragment_user_profile_about_info_about_view)?.apply {
                    submitProfile()
                }
            }

        }

        // With a context, the host shows a dialog in the primary blue with white and the route
        // icon turns white; otherwise openUrl is called.
        context?.let {
            val activeColor = ContextCompat.getColor(it, R.color.learning_center_primary_blue)
            hostCallback?.showDialog(activeColor, Color.WHITE, fragmentTag)
            applyMediaRouteIconColor(Color.WHITE)
        } ?: hostCallback?.openUrl(fragmentTag).also {
            applyMediaRouteIconColor(Color.BLACK)
        }

    }

    /**
     * attachToRoot is false because the fragment system adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_user_profile_basic, container, false)
}
