/*
 * Shows and edits a user's first name, last name and email, with a profile controller doing the
 * loading and saving. The view extends the nearest parent Kodein container with a controller
 * binding that uses the basic-info get and update commands. It also registers the view as the
 * controller's callback. The controller shows the loading overlay through showSaving. Each of the
 * other callbacks hides it, and showUser then fills the three fields.
 */
package com.branera.core.profile.basic

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.branera.branera.R
import com.branera.core.model.profile.User
import app.player.request.RequestType as ContentType
import app.profile.sync.UserProfileSync as UserProfileController
import app.command.profile.GetUserProfileBasicInfoCommand
import app.command.profile.UpdateUserProfileBasicInfoCommand
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserProfileBasicInfoView : LinearLayout, UserProfileController.ProfileSyncCallback, KodeinAware {

    private val parentKodein by closestKodein()

    /**
     * The container is built lazily, so the parent container found from the view's context is only
     * looked up when the controller is first needed.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        // A provider builds a new controller per lookup, passing this view as the callback that
        // receives sync results.
        bind<UserProfileController>() with provider {
            UserProfileController(
                    instance(), // SyncServiceProvider
                    this@UserProfileBasicInfoView,
                    instance(), // CoroutineContextProvider
                    ContentType.BASIC,
                    instance<GetUserProfileBasicInfoCommand>(), // GetCommand
                    instance<UpdateUserProfileBasicInfoCommand>(), // UpdateCommand
                    instance(),
                    instance()
            )
        }
    }

    /**
     * The controller is resolved on first access and then kept, so fetches and updates go through
     * the same controller instance.
     */
    private val controller: UserProfileController by instance()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors end here with null attrs and style 0, so inflation happens once
     * for any construction path.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
    }

    fun inflateLayout() {
        inflate(context, R.layout.content_user_profile_basic_view, this)
    }

    /**
     * Forwards the flag unchanged to the controller's fetch.
     */
    fun setRefreshing(isRefreshing: Boolean) = controller.fetchUser(isRefreshing)

    override fun showSaving() {
        findViewById<View>(R.id.content_user_profile_basic_reloading_background)?.visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.content_user_profile_basic_reloading_bar)?.visibility = View.VISIBLE
    }

    override fun showSyncSuccess() {
        findViewById<View>(R.id.content_user_profile_basic_reloading_background)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.content_user_profile_basic_reloading_bar)?.visibility = View.GONE
    }

    /**
     * The overlay is hidden before the toast, so the form becomes usable again and the user's
     * unsaved input stays in the fields.
     */
    override fun showSyncFailure() {
        showSyncSuccess()
        Toast.makeText(context, R.string.content_user_profile_failed_to_update, Toast.LENGTH_SHORT).show()
    }

    /**
     * The overlay is hidden first, and each safe call skips a field whose EditText is not in the
     * inflated layout.
     */
    override fun showUser(user: User) {
        showSyncSuccess()
        val firstNameInput = findViewById<EditText>(R.id.content_user_profile_basic_view_firstname_edittext)
        firstNameInput?.setText(user.firstName)
        val lastNameInput = findViewById<EditText>(R.id.content_user_profile_basic_view_lastname_edittext)
        lastNameInput?.setText(user.lastName)
        val emailNameInput = findViewById<EditText>(R.id.content_user_profile_basic_view_email_edittext)
        emailNameInput?.setText(user.email)
    }

    /**
     * Each value is null when its EditText is missing. Only the three basic fields are passed to
     * the User that the controller saves.
     */
    fun submitProfile() {
        var firstName: String? = null
        val firstNameInput = findViewById<EditText>(R.id.content_user_profile_basic_view_firstname_edittext)
        if (firstNameInput != null) {
            firstName = firstNameInput.getText()?.toString()
        }
        var lastName: String? = null
        val lastNameInput = findViewById<EditText>(R.id.content_user_profile_basic_view_lastname_edittext)
        if (lastNameInput != null) {
            lastName = lastNameInput.getText()?.toString()
        }
        var email: String? = null
        val emailNameInput = findViewById<EditText>(R.id.content_user_profile_basic_view_email_edittext)
        if (emailNameInput != null) {
            email = emailNameInput.getText()?.toString()
        }
        controller.updateUser(
                User(
                        firstName = firstName,
                        lastName = lastName,
                        email = email
                )
        )
    }
}
