/*
 * Hosts the user skills list. It inflates the layout, adds a button that starts
 * UserSkillCreateActivity with no skill, and gives the list view this fragment as its Host so it
 * can show dialogs and start intents. On first view creation the list reloads with the
 * consumeFirstLoad() flag. Creating through the button and navigating from the list both use one
 * request code. An OK result for that code makes the list reload with true.
 */
package h.d.a.profile.skills

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import analytics.event.TrackedEvent
import app.analytics.screen.skill.UserSkillListScreen
import app.base.CastFragment
import app.dialog.showDialog as showFragmentDialog
import com.branera.core.profile.skills.UserSkillsListView
import com.branera.core.profile.skills.create.UserSkillCreateActivity
import kotlinx.android.synthetic.main.fragment_user_skills.*
import org.kodein.di.Kodein

class UserSkillsFragment : CastFragment(), UserSkillsListView.Host {

    override val kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override val fragmentTag: String = javaClass.simpleName

    companion object {
        /**
         * Shared by the create button and navigateTo, and it is the only code onActivityResult
         * acts on.
         */
        private const val USER_SKILL_CREATE_MODIFY_REQUEST: Int = 57569
    }

    override val titleResId: Int get() {
        return fragmentTitle
    }

    override val fragmentTitle: Int = StringRes.content_user_profile_skills_title

    @DrawableRes
    override var fragmentIcon: Int = 0

    override val isHomeEnabled: Boolean = true

    override fun getDefaultAnalyticsEvent(): TrackedEvent {
        return UserSkillListScreen()
    }

    override val screenName: String get() {
        return fragmentTag
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.fragment_user_skills, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyMediaRouteIconColor(Color.WHITE)

        fragment_user_skills_list_new_skill
            ?.setOnClickListener {
                activity?.apply {
                    startActivityForResult(
                        UserSkillCreateActivity.createIntent(this, null),
                        USER_SKILL_CREATE_MODIFY_REQUEST
                    )
                }
            }

        // Assigned before reload, so the list view already has its host when loading starts.
        fragment_user_skills_list_view
            ?.viewParent = this

        fragment_user_skills_list_view
            ?.reload(consumeFirstLoad())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is dropped, whatever the request code.
        if (resultCode != Activity.RESULT_OK)
            return

        when (requestCode) {
            USER_SKILL_CREATE_MODIFY_REQUEST -> {
                fragment_user_skills_list_view
                    ?.reload(true)
            }
        }
    }

    /**
     * The dialog helper is imported under another name because an unqualified showDialog here
     * would resolve to this override and call itself.
     */
    override fun showDialog(builder: AlertDialog.Builder) {
        showFragmentDialog(builder)
    }

    override fun navigateTo(intent: Intent) {
        activity?.startActivityForResult(
            intent,
            USER_SKILL_CREATE_MODIFY_REQUEST
        )
    }
}
