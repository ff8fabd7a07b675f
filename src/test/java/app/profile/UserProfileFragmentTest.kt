/*
 * Robolectric tests that drive the Profile tab the way a user does and check every save by reading
 * it back from the profile service over HTTP. Each test signs in, opens one row of the Profile tab
 * and either edits fields in place or starts a create or edit screen. That screen is started for a
 * result, so `started` builds and runs it and `closed` hands its result code back to the main
 * screen. All waiting is done by polling the main looper through `waitUntil` and `waitFor`, so
 * server reads inside those predicates repeat until the data arrives.
 */
package app.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.nav.MainTab
import app.playback.settings.AppSettings
import app.profile.SignedIn.waitUntil
import app.start.ProgramRun
import com.branera.branera.BraneRaApplication
import com.branera.branera.R
import com.branera.branera.activity.mobile.LAMobileMainActivity
import com.fasterxml.jackson.databind.JsonNode
import com.google.android.material.textfield.TextInputLayout
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Profile tab: each part reads from and saves to the stand-in through the profile commands. */
@RunWith(RobolectricTestRunner::class)
class UserProfileFragmentTest {
    /**
     * A getter, not a stored value, so the container is looked up again on every access from
     * whichever application Robolectric has created for the current test.
     */
    private val kodein get() = (RuntimeEnvironment.getApplication() as BraneRaApplication).kodein.direct

    /** What the stand-in's profile service keeps for the signed-in user at a path. */
    private fun server(path: String): JsonNode {
        // Sends the access token that the app itself keeps in AppSettings, so this only returns
        // the signed-in user's data after `SignedIn.signIn` has stored a token. Each call is a
        // fresh blocking request, and `use` closes the response once it is parsed; a response with
        // no body fails on `!!`.
        val request = Request.Builder().url("https://svc-profile.learnhub.example/api/v1/$path")
            .header("Authorization", "Bearer ${kodein.instance<AppSettings>().newAuthAccessToken}").build()
        return OkHttpClient().newCall(request).execute().use { ObjectMapper().readTree(it.body()!!.string()) }
    }

    /** Ada signs in, opens the Profile tab and taps one of its rows. */
    private fun openProfileRow(row: Int): LAMobileMainActivity {
        // The cast throws if sign-in lands on any other screen. The row view is polled for because
        // the Profile fragment is only attached after the tab switch has been processed on the
        // looper.
        val main = SignedIn.signIn() as LAMobileMainActivity
        main.showMessage(MainTab.Settings.itemId)
        waitUntil("the profile tab", main) { main.findViewById<View>(row) != null }
        main.findViewById<View>(row).performClick()
        return main
    }

    /** Back to the Profile tab and into one of its rows again. */
    private fun reopen(main: LAMobileMainActivity, row: Int) {
        // Going back leaves the row's screen and returns to the tab list; the row is polled for
        // again before it is clicked, because it is not there until the back navigation has run.
        main.onBackPressedDispatcher.onBackPressed()
        waitUntil("the profile tab again", main) { main.findViewById<View>(row) != null }
        main.findViewById<View>(row).performClick()
    }

    /** Runs the screen an intent names. */
    private fun screen(intent: Intent): Activity {
        // `Class.forName` only yields `Class<*>`, hence the unchecked cast. The intent must name
        // an explicit component or `!!` throws, and `setup()` takes the screen through create,
        // start and resume before it is returned.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Runs the screen the main screen started for a result, as Android does. */
    private fun started(main: Activity): Pair<Intent, Activity> {
        // Robolectric records the started intent without running anything, and
        // `nextStartedActivityForResult` removes the entry it returns. This must be called only
        // once per click, after the click that started the screen, or the intent is lost.
        val intent = waitFor("a screen started") { shadowOf(main).nextStartedActivityForResult }.intent
        return intent to screen(intent)
    }

    /** The screen closes after saving; its result goes back to the main screen. */
    private fun closed(main: Activity, intent: Intent, screen: Activity) {
        // The result is delivered only after the screen has called finish. The intent is what
        // matches it to its request code, and null is passed as data, so the main screen receives
        // just the result code.
        waitUntil("the screen closes", screen) { screen.isFinishing }
        shadowOf(main).receiveResult(intent, shadowOf(screen).resultCode, null)
    }

    /**
     * Keeps the last value read by `get`; `!!` cannot fail, because `waitUntil` returns only once
     * a read was non-null and throws an AssertionError otherwise.
     */
    private fun <T> waitFor(what: String, get: () -> T?): T {
        var value: T? = null
        waitUntil(what) { value = get(); value != null }
        return value!!
    }

    /** The rows the list view shows, and one row's view. */
    private fun rows(main: Activity, list: Int) = ProgramRun.texts(main.findViewById(list))
    /**
     * `getChildAt` counts the rows that are laid out, not adapter positions, so index 0 is the
     * first visible row and the result is null while the list has none.
     */
    private fun row(main: Activity, list: Int, at: Int) =
        main.findViewById<View>(list).findViewById<RecyclerView>(R.id.content_user_skills_recyclerview).getChildAt(at)

    /** Long-press a row and confirm the delete question. */
    private fun deleteRow(main: Activity, list: Int) {
        // Always the first row, so the delete tests rely on the list holding one entry. The `as?`
        // cast turns any other dialog into null, which keeps `waitFor` polling until the delete
        // question appears.
        row(main, list, 0).performLongClick()
        val question = waitFor("the delete question") { ShadowDialog.getLatestDialog() as? AlertDialog }
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Picks a date in the picker that a date field opens. */
    private fun pickDate(field: View, year: Int, month: Int, day: Int) {
        // The cast throws if the field opened no date picker. The month is zero-based, so the
        // tests pass 2 and 10 and then expect months 03 and 11 in the stored dates. The idle lets
        // the picker's date callback reach the form before the caller reads it.
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Edits fields in place on the basic info screen. The field is fetched through a lambda with
     * `?.` because it stays null until the screen has been shown.
     */
    @Test
    fun basicInfoIsEditedAndSavedOnTheStandIn() = ProgramRun.withServer {
        val main = openProfileRow(R.id.fragment_user_profile_settings_basic)
        val first = { main.findViewById<EditText>(R.id.content_user_profile_basic_view_firstname_edittext) }
        waitUntil("Ada's first name", main) { first()?.text?.toString() == "Ada" }
        first().setText("Augusta")
        main.findViewById<EditText>(R.id.content_user_profile_social_view_title_edittext).setText("Analyst")
        main.findViewById<View>(R.id.fragment_user_profile_basic_info_save).performClick()

        // The name is stored under `user` and the title under `about`, so one save must update
        // both resources; each poll makes two requests.
        waitUntil("the new name and title on the stand-in", main) {
            server("user").path("first_name").asText() == "Augusta" && server("about").path("title").asText() == "Analyst"
        }
        // The banner shows first and last name joined by a space, and it is polled for because it
        // only refreshes after the back navigation.
        main.onBackPressedDispatcher.onBackPressed()
        waitUntil("the new name on the profile's banner", main) {
            main.findViewById<TextView>(R.id.fragment_user_profile_banner_first_last_name)?.text?.toString() == "Augusta Learner"
        }
    }

    /**
     * Location is edited in place; after that, social links show one input per link type, using
     * the type's name as the hint.
     */
    @Test
    fun theLocationAndASocialLinkAreSavedOnTheStandInAndShownAgain() = ProgramRun.withServer {
        val main = openProfileRow(R.id.fragment_user_profile_settings_location)
        val city = { main.findViewById<EditText>(R.id.content_user_profile_location_view_city_edittext) }
        waitUntil("Ada's city from the stand-in", main) { city()?.text?.toString() == "Lisbon" }
        city().setText("Madrid")
        main.findViewById<EditText>(R.id.content_user_profile_location_view_country_edittext).setText("Spain")
        main.findViewById<View>(R.id.fragment_user_profile_location_info_save).performClick()
        waitUntil("the new city on the stand-in", main) { server("location").path("city").asText() == "Madrid" }
        // No wait is needed here: city and country go out in the same save, so once the city has
        // arrived the country is read only once.
        assertEquals("Spain", server("location").path("country").asText())

        // Social links: a row for each link type, with the type as its hint.
        reopen(main, R.id.fragment_user_profile_settings_social_links)
        // Re-queried on every poll, because the inputs are rebuilt when the screen loads. The hint
        // list must match exactly, so the types and their order are both checked.
        val links = { ProgramRun.views(main.window.decorView).filterIsInstance<TextInputLayout>() }
        waitUntil("a row per link type", main) { links().map { it.hint.toString() } == listOf("Website", "Code") }
        links()[0].editText!!.setText("https://ada.example")
        main.findViewById<View>(R.id.fragment_user_profile_social_links_save).performClick()
        waitUntil("the link on the stand-in", main) { server("user_links").path("data")[0].path("link_url").asText() == "https://ada.example" }
        // Reopening the screen makes sure the link shown is the one loaded from the server, not
        // text left behind in the field.
        reopen(main, R.id.fragment_user_profile_settings_social_links)
        waitUntil("the link shown again", main) { links().firstOrNull()?.editText?.text?.toString() == "https://ada.example" }
    }

    /**
     * Full create, edit and delete round for a skill, each step done through a screen started for
     * a result or through the delete question.
     */
    @Test
    fun aSkillIsAddedEditedAndDeleted() = ProgramRun.withServer {
        val main = openProfileRow(R.id.fragment_user_profile_settings_skills)
        val list = R.id.fragment_user_skills_list_view
        waitFor("the new-skill button") { main.findViewById<View>(R.id.fragment_user_skills_list_new_skill) }.performClick()
        val (intent, create) = started(main)
        val type = create.findViewById<Spinner>(R.id.activity_create_user_skills_type)
        val level = create.findViewById<Spinner>(R.id.activity_create_user_skills_level)
        // The spinners fill up only after the server answers; `?: 0` counts a spinner with no
        // adapter yet as empty. Index 1 on each spinner yields the Bash and Beginner values
        // checked below.
        waitUntil("skill types and levels from the stand-in", create) { (type.adapter?.count ?: 0) == 3 && (level.adapter?.count ?: 0) == 3 }
        val save = create.findViewById<View>(R.id.activity_create_user_skills_save_button)
        type.setSelection(1)
        level.setSelection(1)
        // Save stays disabled until a type and a level are both selected, and the selection
        // callbacks run on the looper, so this is polled instead of asserted.
        waitUntil("save enabled", create) { save.isEnabled }
        save.performClick()
        closed(main, intent, create)
        // Read once without polling, because `closed` already waited for the screen to finish
        // after saving.
        val skill = server("user_skills").path("data")[0]
        assertEquals("Bash" to "Beginner", skill.path("skill").path("name").asText() to skill.path("skill_level").path("name").asText())
        waitUntil("the skill listed", main) { rows(main, list).containsAll(listOf("Bash", "Beginner")) }

        row(main, list, 0).performClick()
        val (editIntent, edit) = started(main)
        val editLevel = edit.findViewById<Spinner>(R.id.activity_create_user_skills_level)
        // The edit form's level spinner holds two entries, and index 1 there is the Expert level
        // checked after the save.
        waitUntil("the skill's form", edit) { editLevel.adapter?.count == 2 }
        editLevel.setSelection(1)
        edit.findViewById<View>(R.id.activity_create_user_skills_save_button).performClick()
        closed(main, editIntent, edit)
        assertEquals("Expert", server("user_skills").path("data")[0].path("skill_level").path("name").asText())
        waitUntil("the new level listed", main) { rows(main, list).contains("Expert") }

        deleteRow(main, list)
        // Both conditions must hold: the row is gone on the server and the list no longer shows
        // the skill.
        waitUntil("the skill gone", main) { server("user_skills").path("data").size() == 0 && !rows(main, list).contains("Bash") }
    }

    /**
     * Like the skill test, but it also checks that the provider field is required before saving.
     */
    @Test
    fun aCertificateIsAddedEditedAndDeletedAndNeedsItsProvider() = ProgramRun.withServer {
        val main = openProfileRow(R.id.fragment_user_profile_settings_certificates)
        val list = R.id.fragment_user_certificates_list_view
        waitFor("the new-certificate button") { main.findViewById<View>(R.id.fragment_user_certificates_list_new_skill) }.performClick()
        val (intent, create) = started(main)
        val type = create.findViewById<Spinner>(R.id.activity_create_user_certificate_type)
        waitUntil("certificate types from the stand-in", create) { type.adapter?.count == 2 }
        val save = create.findViewById<View>(R.id.activity_create_user_certificate_save_button)
        val provider = create.findViewById<EditText>(R.id.activity_create_user_certificate_provider)
        type.setSelection(1)
        pickDate(create.findViewById(R.id.activity_create_user_certificate_start), 2024, 2, 4)
        provider.setText("  ")
        // Whitespace-only text counts as empty. This is asserted at once, without waiting, so the
        // button's state has to change synchronously on each text change.
        assertFalse("an empty provider is refused", save.isEnabled)
        provider.setText("Cloud Institute")
        assertTrue(save.isEnabled)
        save.performClick()
        closed(main, intent, create)
        val saved = server("user_certificates").path("data")[0]
        assertEquals("Cloud Institute", saved.path("provider").asText())
        // `startsWith` tolerates any time part after the date, and the actual value is passed as
        // the message so that a failure shows it.
        assertTrue(saved.path("date").asText(), saved.path("date").asText().startsWith("2024-03-04"))
        reopen(main, R.id.fragment_user_profile_settings_certificates)
        waitUntil("the certificate listed", main) { rows(main, list).containsAll(listOf("Cloud Practitioner", "Cloud Institute")) }

        row(main, list, 0).performClick()
        val (_, edit) = started(main)
        val editProvider = edit.findViewById<EditText>(R.id.activity_create_user_certificate_provider)
        waitUntil("the certificate's form", edit) { editProvider.text.toString() == "Cloud Institute" }
        editProvider.setText("Cloud Academy")
        edit.findViewById<View>(R.id.activity_create_user_certificate_save_button).performClick()
        // Polled on the edit screen, because this save is checked on the server rather than
        // through the screen closing.
        waitUntil("the new provider on the stand-in", edit) { server("user_certificates").path("data")[0].path("provider").asText() == "Cloud Academy" }
        // The form showed the stored type and date, so saving keeps them.
        val edited = server("user_certificates").path("data")[0]
        assertEquals("Cloud Practitioner", edited.path("certificate").path("name").asText())
        assertTrue(edited.path("date").asText(), edited.path("date").asText().startsWith("2024-03-04"))

        deleteRow(main, list)
        // `isEmpty` requires the list to show no text at all once its only certificate is deleted.
        waitUntil("the certificate gone", main) { server("user_certificates").path("data").size() == 0 && rows(main, list).isEmpty() }
    }

    /**
     * Same round as the certificate test; the date field here feeds the training's `start` value,
     * month index 10 becoming 11 there.
     */
    @Test
    fun aTrainingIsAddedEditedAndDeleted() = ProgramRun.withServer {
        val main = openProfileRow(R.id.fragment_user_profile_settings_trainings)
        val list = R.id.fragment_user_trainings_list_view
        waitFor("the new-training button") { main.findViewById<View>(R.id.fragment_user_trainings_list_new_skill) }.performClick()
        val (intent, create) = started(main)
        val type = create.findViewById<Spinner>(R.id.activity_create_user_training_type)
        waitUntil("training types from the stand-in", create) { type.adapter?.count == 2 }
        type.setSelection(1)
        create.findViewById<EditText>(R.id.activity_create_user_training_provider).setText("Bootcamp Co")
        pickDate(create.findViewById(R.id.activity_create_user_training_start), 2023, 10, 20)
        create.findViewById<View>(R.id.activity_create_user_training_save_button).performClick()
        closed(main, intent, create)
        val saved = server("user_trainings").path("data")[0]
        assertEquals("Cloud Bootcamp", saved.path("training").path("name").asText())
        // As with the certificate, only the date prefix is compared, with the actual value given
        // as the failure message.
        assertTrue(saved.path("start").asText(), saved.path("start").asText().startsWith("2023-11-20"))
        reopen(main, R.id.fragment_user_profile_settings_trainings)
        waitUntil("the training listed", main) { rows(main, list).containsAll(listOf("Cloud Bootcamp", "Bootcamp Co")) }

        row(main, list, 0).performClick()
        val (_, edit) = started(main)
        val editProvider = edit.findViewById<EditText>(R.id.activity_create_user_training_provider)
        waitUntil("the training's form", edit) { editProvider.text.toString() == "Bootcamp Co" }
        editProvider.setText("Bootcamp Ltd")
        edit.findViewById<View>(R.id.activity_create_user_training_save_button).performClick()
        waitUntil("the new provider on the stand-in", edit) { server("user_trainings").path("data")[0].path("provider").asText() == "Bootcamp Ltd" }
        val edited = server("user_trainings").path("data")[0]
        assertEquals("Cloud Bootcamp", edited.path("training").path("name").asText())
        // Editing only the provider must leave the stored type and start date unchanged, because
        // the form showed them and saved them again.
        assertTrue(edited.path("start").asText(), edited.path("start").asText().startsWith("2023-11-20"))

        deleteRow(main, list)
        waitUntil("the training gone", main) { server("user_trainings").path("data").size() == 0 && rows(main, list).isEmpty() }
    }
}
