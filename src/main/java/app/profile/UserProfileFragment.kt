/*
 * Shows the signed-in user's profile screen. It inflates the layout, wires each settings row to
 * open a detail screen through the host callback, and hands loading to a presenter that calls back
 * through the ProfileView methods. Its Kodein scope extends the parent scope and binds two things:
 * a presenter that is given this fragment as its view, and a recovery-email dialog built from the
 * stored current user and app settings. Both are read lazily through delegated properties, so they
 * are first built in onViewCreated or in a presenter callback. showUser fills in the banner,
 * onSyncNeeded reveals the recovery row, and onLoggedOut closes the activity.
 */
package app.profile

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import analytics.event.TrackedEvent
import app.analytics.screen.profile.UserProfileScreen
import app.avatar.AvatarOptions
import app.base.CastFragment
import app.playback.settings.AppSettings
import app.storage.profile.UserDao
import com.branera.core.model.auth.CoreMultiAuthProvider
import com.branera.core.model.profile.User
import app.notification.preference.NotificationPreferenceFragment
import app.profile.basic.UserProfileBasicFragment
import app.profile.certificates.UserCertificatesFragment
import h.d.a.profile.location.UserProfileLocationFragment
import h.d.a.profile.skills.UserSkillsFragment
import profile.sociallinks.UserProfileSocialLinksFragment
import profile.trainings.UserTrainingsFragment
import h.d.a.s0.ssoupdate.SsoUpdateRecoveryEmailDialog as SSOUpdateRecoveryEmailDialogFragment
import app.profile.ProfilePresenter as UserProfileFragmentController
import com.branera.core.ui.AsyncWebLoadImageView
import app.video.settings.Video4SettingsFragment
import com.branera.branera.R
import app.settings.SettingsFragment
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserProfileFragment : CastFragment(), UserProfileFragmentController.ProfileView {

    companion object {
        /**
         * Size passed to the avatar URL builder when the user has no image path.
         */
        private const val GRAVATAR_SIZE = 256
        /**
         * Degrees for one full turn, so each tap on the image spins it back to the same angle.
         */
        private const val COMPLETE_ROTATION = 360f
    }

    override var fragmentIcon = 0

    override var isHomeEnabled = false

    /**
     * May be null, and every navigation call uses ?., so taps do nothing while no host callback is
     * attached.
     */
    private val navigator get() = hostCallback

    /**
     * The lazy block runs on first lookup, after parentKodein is available to extend.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        bind<UserProfileFragmentController>() with provider {
            // Passing this fragment as an argument lets the presenter call showUser, onSyncNeeded
            // and onLoggedOut back on it.
            UserProfileFragmentController(instance(), instance(), instance(), instance(), instance(), instance(), this@UserProfileFragment, instance(), instance())
        }
        bind<SSOUpdateRecoveryEmailDialogFragment>() with provider {
            val userDao = instance<UserDao>()
            // A null recovery email reaches the dialog as an empty string.
            val recoveryEmail = userDao.currentUser.recoveryEmail ?: ""
            val userAuth0Id = instance<AppSettings>().lastKnownUserAuth0Id
            val provider = CoreMultiAuthProvider(instance())
            SSOUpdateRecoveryEmailDialogFragment(recoveryEmail, userAuth0Id, userDao, provider, instance(), instance(), instance(), true)
        }
    }

    override val fragmentTag: String = UserProfileFragment::class.java.simpleName
    override val fragmentTitle = R.string.nav_title_user_profile

    /**
     * Analytics follow isHomeEnabled, which is false here, so this screen reports nothing unless a
     * caller sets it to true.
     */
    override fun isAnalyticsEnabled(): Boolean {
        return isHomeEnabled
    }

    override fun getDefaultAnalyticsEvent(): TrackedEvent = UserProfileScreen()

    /**
     * Resolved on first access, so the presenter is built when onViewCreated first uses it.
     */
    private val controller by instance<UserProfileFragmentController>()

    /**
     * Built on first access, so it reads the user's recovery email at that moment, and later taps
     * reuse the same dialog.
     */
    private val recoveryEmailDialogFragment by instance<SSOUpdateRecoveryEmailDialogFragment>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each lookup uses ?., so a row that is missing from the layout is skipped and gets no
        // listener.
        view.findViewById<AppCompatButton>(R.id.fragment_user_profile_logout)?.setOnClickListener {
            controller.logout(this@UserProfileFragment)
        }
        view.findViewById<ImageView>(R.id.fragment_user_profile_pinehead)?.setOnClickListener {
            view.findViewById<ImageView>(R.id.fragment_user_profile_pinehead).animate().rotationBy(COMPLETE_ROTATION).start()
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_basic)?.setOnClickListener {
            navigator?.showDetailFragment(UserProfileBasicFragment())
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_location)?.setOnClickListener {
            navigator?.showDetailFragment(UserProfileLocationFragment())
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_social_links)?.setOnClickListener {
            navigator?.showDetailFragment(UserProfileSocialLinksFragment())
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_skills)?.setOnClickListener {
            navigator?.showDetailFragment(UserSkillsFragment())
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_trainings)?.setOnClickListener {
            navigator?.showDetailFragment(UserTrainingsFragment())
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_certificates)?.setOnClickListener {
            navigator?.showDetailFragment(UserCertificatesFragment())
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_notifications)?.setOnClickListener {
            navigator?.showDetailFragment(NotificationPreferenceFragment.newInstance(-1))
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_device)?.setOnClickListener {
            navigator?.showDetailFragment(SettingsFragment())
        }
        view.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_video)?.setOnClickListener {
            navigator?.showDetailFragment(Video4SettingsFragment())
        }

        context?.run {
            val topBarColor = ContextCompat.getColor(this, R.color.learning_center_primary_blue)
            topBarColor.apply {
                navigator?.showDialog(this, Color.WHITE, fragmentTag)
            }
            applyMediaRouteIconColor(Color.WHITE)
        } ?: run {
            navigator?.openUrl(fragmentTag)
            applyMediaRouteIconColor(Color.BLACK)
        }

        // Called after all listeners are set, so the presenter's callbacks find the views ready.
        controller.loadUserProfile(consumeFirstLoad())
    }

    /**
     * Shows the divider and the recovery row and attaches the dialog to the row. If the view is
     * already gone, view?. makes this do nothing.
     */
    override fun onSyncNeeded() {
        // recovery item
        view?.findViewById<View>(R.id.fragment_user_profile_settings_recovery_divider)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.fragment_user_profile_settings_recovery)?.run {
            visibility = View.VISIBLE
            setOnClickListener {
                navigator?.onItemSelected(recoveryEmailDialogFragment)
            }
        }
    }

    /**
     * A null title becomes empty. Because an empty or whitespace-only title is made INVISIBLE
     * rather than GONE, the banner keeps its height.
     */
    override fun showUser(name: String, user: User) {
        val title = user.title ?: ""
        view?.findViewById<TextView>(R.id.fragment_user_profile_banner_first_last_name)?.text = name
        view?.findViewById<TextView>(R.id.fragment_user_profile_banner_first_title)?.run {
            text = title
            val titleVisibility = if (title.isNotBlank())
                View.VISIBLE
            else
                View.INVISIBLE
            visibility = titleVisibility
        }
        // without an image path, fall back to a Gravatar URL built from the e-mail
        user.imageUrlPath = user.imageUrlPath ?: buildGravatarUrl(user.email ?: "")

        // The avatar view gets the same User object whose imageUrlPath was just set, so the
        // caller's instance also keeps the fallback URL.
        view?.findViewById<AsyncWebLoadImageView>(R.id.fragment_user_profile_banner_avatar)?.layoutWithCache(user)
    }

    /**
     * Builds an SSL avatar URL of GRAVATAR_SIZE for the email. An empty email still produces a URL
     * here.
     */
    private fun buildGravatarUrl(email: String): String {
        val factory = AvatarOptions.Builder().enableSsl().build()
        return factory.forEmail(email).apply {
            setSize(GRAVATAR_SIZE)
        }.toUrl()
    }

    override fun onLoggedOut() {
        // Ends the host activity once logout completes. If the fragment is detached, activity is
        // null and nothing happens.
        activity?.finish()
    }
}
