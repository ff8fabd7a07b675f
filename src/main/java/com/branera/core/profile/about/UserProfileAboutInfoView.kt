/*
 * Shows and edits a user's title and bio, with a profile controller doing the loading and saving.
 * The view builds its own Kodein container on top of the nearest parent one and registers itself
 * as the controller's callback. The controller then calls back into showSaving, showSyncSuccess,
 * showSyncFailure and showUser. Callers load data with setRefreshing and save it with
 * submitProfile.
 */
package com.branera.core.profile.about

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.branera.branera.R
import com.branera.core.model.profile.User
import app.player.request.RequestType as ContentType
import app.profile.sync.UserProfileSync as UserProfileController
import app.command.profile.GetUserProfileAboutInfoCommand
import app.command.profile.UpdateUserProfileAboutInfoCommand
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserProfileAboutInfoView : LinearLayout, UserProfileController.ProfileSyncCallback, KodeinAware {

    private val parentKodein by closestKodein()

    /**
     * The child container is built only when first used, inherits the nearest parent's bindings,
     * and adds only the controller binding.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        // A provider builds a new controller on each lookup, and the two typed lookups pick the
        // about-info get and update commands.
        bind<UserProfileController>() with provider {
            UserProfileController(
                    instance(), // SyncServiceProvider
                    this@UserProfileAboutInfoView,
                    instance(), // CoroutineContextProvider
                    ContentType.BASIC,
                    instance<GetUserProfileAboutInfoCommand>(), // GetCommand
                    instance<UpdateUserProfileAboutInfoCommand>(), // UpdateCommand
                    instance(),
                    instance()
            )
        }
    }

    /**
     * Kodein resolves this on first access and keeps it, so setRefreshing and submitProfile share
     * one controller.
     */
    private val controller: UserProfileController by instance()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors chain here with null attrs and style 0, so the layout is inflated
     * exactly once whichever constructor runs.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    fun inflateLayout() {
        inflate(context, R.layout.content_user_profile_social_view, this)
    }

    fun setRefreshing(isRefreshing: Boolean) = controller.fetchUser(isRefreshing)

    override fun showSaving() {
        findViewById<View>(R.id.content_user_profile_social_reloading_background)?.visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.content_user_profile_social_reloading_bar)?.visibility = View.VISIBLE
    }

    override fun showSyncSuccess() {
        findViewById<View>(R.id.content_user_profile_social_reloading_background)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.content_user_profile_social_reloading_bar)?.visibility = View.GONE
    }

    /**
     * Failure only hides the overlay, so the fields keep what the user typed.
     */
    override fun showSyncFailure() {
        showSyncSuccess()
    }

    override fun showUser(user: User) {
        showSyncSuccess()
        val titleInput = findViewById<EditText>(R.id.content_user_profile_social_view_title_edittext)
        titleInput?.setText(user.title)
        val bioInput = findViewById<EditText>(R.id.content_user_profile_social_view_bio_edittext)
        bioInput?.setText(user.bio)
    }

    /**
     * A field stays null when its EditText is missing, and only title and bio are set on the User
     * sent to the controller.
     */
    fun submitProfile() {
        var title: String? = null
        val titleInput = findViewById<EditText>(R.id.content_user_profile_social_view_title_edittext)
        if (titleInput != null) {
            title = titleInput.getText()?.toString()
        }
        var bio: String? = null
        val bioInput = findViewById<EditText>(R.id.content_user_profile_social_view_bio_edittext)
        if (bioInput != null) {
            bio = bioInput.getText()?.toString()
        }

        controller.updateUser(
                User(
                        title = title,
                        bio = bio
                )
        )
    }
}
