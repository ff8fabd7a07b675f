/*
 * A screen for viewing and editing the user's social links. Its Kodein scope builds a
 * SocialLinksController with this fragment as the controller's view. onViewCreated wires the save
 * button and asks the controller to load links, and the controller calls back into showLinks.
 * showLinks adds one UserLinkView per link type. Saving gathers the UserLink objects held by those
 * rows, which their watchers keep up to date, and hands them to the controller. The outcome is
 * reported through the snackbar callbacks.
 */
package profile.sociallinks

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.branera.branera.R.color as ColorIds
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds
import analytics.event.TrackedEvent
import app.analytics.screen.profile.UserProfileSettingsScreen
import app.base.CastFragment
import app.playback.settings.AppSettings
import app.sync.handler2.SyncServiceProvider
import app.ui.snackbar.growlSnackbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.branera.core.model.keyword.KeyRes
import com.branera.core.model.profile.UserLink
import org.kodein.di.Kodein
import profile.sociallinks.SocialLinksController.SocialLinksView
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserProfileSocialLinksFragment : CastFragment(), SocialLinksView  {
    override val fragmentTag: String = UserProfileSocialLinksFragment::class.java.simpleName

    override val fragmentTitle: Int = StringRes.content_user_profile_links_title

    override var fragmentIcon: Int = 0

    override var isHomeEnabled: Boolean = true

    /**
     * Resolved from the kodein scope declared below.
     */
    val controller by instance<SocialLinksController>()

    /**
     * With allowOverride false, a binding here may not replace one already in the parent. The user
     * UUID is read from AppSettings when the controller is built.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein, allowOverride = false)

        bind<SocialLinksController>() with provider {
            SocialLinksController(
                    instance<SyncServiceProvider>(),
                    this@UserProfileSocialLinksFragment,
                    coroutineContextProvider = instance(),
                    userUUID = instance<AppSettings>().lastKnownUserUuid,
                    userLinkDao = instance(),
                    getUserSocialLinksCommand = instance(),
                    updateUserSocialLinksCommand = instance())

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isHomeEnabled = true

        // Only one of these two branches runs, depending on whether the fragment has a context.
        // That choice sets the dialog colours and the media route icon colour.
        context?.let { nonNullContext ->
            hostCallback?.showDialog(ContextCompat.getColor(nonNullContext, ColorIds.learning_center_primary_blue),
                    Color.WHITE,
                    fragmentTag)

            applyMediaRouteIconColor(Color.WHITE)
        }
        if (context == null){
            hostCallback?.openUrl(fragmentTag)

            applyMediaRouteIconColor(Color.BLACK)
        }

        view.findViewById<FloatingActionButton>(ViewIds.fragment_user_profile_social_links_save)?.apply {
            setOnClickListener {
                saveLinks()
            }
        }

        controller.loadLinks(consumeFirstLoad())
    }

    /**
     * Walks only the direct children of the list root and skips rows that have no link. If the
     * view is gone, nothing is saved.
     */
    fun saveLinks(){
        view?.findViewById<LinearLayout>(ViewIds.fragment_user_profile_social_links_list_root)?.let {parent ->

            val links = arrayListOf<UserLink>()

            (0 until parent.childCount).forEach { index ->
                val child = parent.getChildAt(index)

                if (child != null && child is UserLinkView){
                    child.userLink?.let {
                        links.add(it)
                    }
                }
            }

            controller.saveLinks(links)
        }
    }

    /**
     * Matches by link type id. If both link types are null, both ids are null and compare equal,
     * so this returns true.
     */
    fun hasLinkOfType(event: UserLink): Boolean {
        view?.findViewById<LinearLayout>(ViewIds.fragment_user_profile_social_links_list_root)?.let {parent ->
            for (index in 0 until parent.childCount) {
                val child = parent.getChildAt(index)

                if (child != null && child is UserLinkView) {
                    if (event.linkType?.id == child.userLink?.linkType?.id) {
                        return true
                    }
                }

            }
        }

        return false
    }

    override fun getDefaultAnalyticsEvent(): TrackedEvent
        = UserProfileSettingsScreen()

    /**
     * attachToRoot is false because the container receives the view from the fragment system.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_user_profile_social_links, container, false)
    }

    /**
     * A type already on screen is skipped, so reloads do not duplicate rows. For example, given
     * links of types 1, 1 and 2, the second type-1 link is dropped because the first one has
     * already been added.
     */
    override fun showLinks(links: List<UserLink>) {
        view?.findViewById<LinearLayout>(ViewIds.fragment_user_profile_social_links_list_root)?.let {parent ->
            links.forEach { event ->
                if (!hasLinkOfType(event)){
                    UserLinkView(context = parent.context).apply {
                        userLink = event
                    }.also { link ->
                        parent.addView(link)
                    }
                }
            }
        }
    }

    /**
     * Tells the user the links could not be fetched.
     */
    override fun showEmptyState() {
        growlSnackbar(KeyRes(StringRes.content_user_profile_links_failed_to_fetch), null)
    }

    override fun showSaveFailure() {
        growlSnackbar(KeyRes(StringRes.content_user_profile_links_save_failed), null)
    }

    override fun showSaveSuccess() {
        growlSnackbar(KeyRes(StringRes.content_user_profile_links_save_success), null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
