/*
 * Shows and edits a user's address and phone number in seven text fields inside a linear layout,
 * loading and saving them through a UserProfileSync bound in a child Kodein container. The layout
 * is inflated at construction. reload asks the controller to fetch the user, and the controller
 * answers through the ProfileSyncCallback methods: showSaving raises a progress overlay, showUser
 * fills the fields, and the success and failure callbacks hide the overlay again. saveLocation
 * reads the fields back into a new User and passes it to the controller's updateUser.
 */
package com.branera.core.profile.location

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.branera.branera.R
import app.command.profile.GetUserProfileLocationInfoCommand
import app.command.profile.UpdateUserProfileLocationInfoCommand
import app.player.request.RequestType as UserInfoType
import app.profile.sync.UserProfileSync
import com.branera.core.model.profile.User
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserProfileLocationInfoView
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : LinearLayout(context, attrs, defStyle),
        UserProfileSync.ProfileSyncCallback, KodeinAware {

    // Runs before parentKodein and controller are initialized, because they are declared below it.
    // It only inflates the layout, so it must not touch either property.
    init {
        inflateView()
    }

    private val parentKodein by closestKodein()

    // Child container that extends the parent one and binds this view's controller
    override val kodein = Kodein.lazy {
        // Extending the parent makes its bindings visible here, so each bare instance() below
        // resolves from the parent graph by the parameter's expected type.
        extend(parentKodein)

        // A provider binding builds a new UserProfileSync on each lookup. This view passes itself
        // as the callback and BASIC as the request type.
        bind<UserProfileSync>() with provider {
            UserProfileSync(
                    instance(),
                    this@UserProfileLocationInfoView,
                    instance(),
                    UserInfoType.BASIC,
                    instance<GetUserProfileLocationInfoCommand>(),
                    instance<UpdateUserProfileLocationInfoCommand>(),
                    instance(),
                    instance()
            )
        }
    }

    // Resolved from kodein on first access, which also builds the lazy container. The first call
    // to reload or saveLocation triggers this.
    private val controller: UserProfileSync by instance()

    override fun showSaving() {
        // The background and the progress bar are looked up by id on every call, and the safe
        // calls skip either one if the inflated layout lacks it.
        findViewById<View>(R.id.content_user_profile_location_reloading_background)?.visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.content_user_profile_location_reloading_bar)?.visibility = VISIBLE
    }

    override fun showSyncSuccess() {
        findViewById<View>(R.id.content_user_profile_location_reloading_background)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.content_user_profile_location_reloading_bar)?.visibility = GONE
    }

    // Failure hides the overlay the same way success does, and leaves whatever the fields already
    // held.
    override fun showSyncFailure() {
        findViewById<View>(R.id.content_user_profile_location_reloading_background)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.content_user_profile_location_reloading_bar)?.visibility = GONE
    }

    override fun showUser(user: User) {
        // Clears the saving overlay before filling the fields, so delivering a user always ends
        // any progress display.
        showSyncSuccess()
        // Each field is set straight from the model, and a null property shows as an empty field.
        findViewById<EditText>(R.id.content_user_profile_location_view_address1_edittext)
                ?.setText(user.address1)
        findViewById<EditText>(R.id.content_user_profile_location_view_address2_edittext)
                ?.setText(user.address2)
        findViewById<EditText>(R.id.content_user_profile_location_view_city_edittext)
                ?.setText(user.city)
        findViewById<EditText>(R.id.content_user_profile_location_view_country_edittext)
                ?.setText(user.country)
        findViewById<EditText>(R.id.content_user_profile_location_view_state_edittext)
                ?.setText(user.state)
        findViewById<EditText>(R.id.content_user_profile_location_view_zip_edittext)
                ?.setText(user.zip)
        findViewById<EditText>(R.id.content_user_profile_location_view_phone_edittext)
                ?.setText(user.phone)
    }

    fun inflateView() {
        inflate(context, R.layout.content_user_profile_location_view, this)
    }

    fun reload(userInitiated: Boolean) {
        controller.fetchUser(userInitiated)
    }

    // Builds a fresh User only from what the seven fields hold now. For example, a city field the
    // user cleared gives "", while a field the layout lacks gives null.
    fun saveLocation() {
        val address1 = findViewById<EditText>(R.id.content_user_profile_location_view_address1_edittext)
                ?.text
                ?.toString()
        val address2 = findViewById<EditText>(R.id.content_user_profile_location_view_address2_edittext)
                ?.text
                ?.toString()
        val city = findViewById<EditText>(R.id.content_user_profile_location_view_city_edittext)
                ?.text
                ?.toString()
        val country = findViewById<EditText>(R.id.content_user_profile_location_view_country_edittext)
                ?.text
                ?.toString()
        val state = findViewById<EditText>(R.id.content_user_profile_location_view_state_edittext)
                ?.text
                ?.toString()
        val zip = findViewById<EditText>(R.id.content_user_profile_location_view_zip_edittext)
                ?.text
                ?.toString()
        val phone = findViewById<EditText>(R.id.content_user_profile_location_view_phone_edittext)
                ?.text
                ?.toString()
        // Arguments are matched by name, so state and country being listed in a different order
        // than they were read has no effect.
        controller.updateUser(
                User(
                        address1 = address1,
                        address2 = address2,
                        city = city,
                        state = state,
                        zip = zip,
                        country = country,
                        phone = phone
                )
        )
    }
}
