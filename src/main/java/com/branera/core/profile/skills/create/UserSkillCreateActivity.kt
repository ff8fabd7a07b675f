/*
 * Lets the user create a new skill or edit an existing one by picking a type, level and duration
 * from three spinners and handing the result to an injected controller. An intent from
 * createIntent carries the existing skill id. That id is read back both to choose the analytics
 * screen and to build the controller. onCreate wires the save button and asks the controller to
 * load data. The controller then calls back into the View2 methods here: showSkills fills the
 * spinners, and the save and error callbacks close the screen or show a growl. A single listener
 * shared by the type and level spinners keeps the save button enabled only while both selections
 * carry a non-blank id.
 */
package com.branera.core.profile.skills.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.branera.branera.R.color as ColorIds
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds
import analytics.event.TrackedEvent
import app.analytics.screen.skill.UserSkillCreateScreen
import app.analytics.screen.skill.UserSkillEditScreen
import app.dialog.showDialog
import app.dialog.GrowlHost
import app.profile.skill.edit.UserSkillEditPresenter as UserSkillCreateController
import app.base.activity.BaseActivity
import app.core.widget.CoreArrayAdapter

import com.branera.core.model.keyword.KeyRes
import com.branera.core.model.profile.skills.SkillDuration
import com.branera.core.model.profile.skills.SkillLevel
import com.branera.core.model.profile.skills.SkillType
import com.branera.core.model.profile.skills.UserSkill

import kotlinx.android.synthetic.main.activity_create_user_skill.*

import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserSkillCreateActivity : BaseActivity(), UserSkillCreateController.View2 {

    companion object {
        const val EXISTING_SKILL_ID = "EXISTING_SKILL_ID"

        fun createIntent(context: Context, existingSkillId: String?) : Intent {
            val intent = Intent(context, UserSkillCreateActivity::class.java)
            val bundle = Bundle()
            // A null id is stored as an empty string, so getExistingSkillId returns "" rather than
            // null for the create case; anything reading it must treat blank as no skill.
            bundle.putString(EXISTING_SKILL_ID, existingSkillId.orEmpty())
            intent.putExtras(bundle)
            return intent
        }
    }

    /**
     * Bindings for Kodein dependency injection.
     */
    override val kodein: Kodein = Kodein.lazy {
        // Extending the parent container lets the instance() calls below resolve from the parent
        // bindings; this scope only adds the controller binding.
        extend(parentKodein)
        // Bound as a provider, so each lookup builds a new controller with this activity as its
        // view and the skill id read from the intent at that moment.
        bind<UserSkillCreateController>() with provider {
            UserSkillCreateController(
                    instance(),
                    this@UserSkillCreateActivity,
                    instance(),
                    getExistingSkillId(),
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance()
            )
        }
    }

    override val contentViewId: Int = LayoutRes.activity_create_user_skill

    override fun getPrimaryAnalyticsEvent(): TrackedEvent {
        // Blank and missing ids both fall through to the create screen; for example an intent
        // built with a null id stores "", which fails isNotBlank and yields UserSkillCreateScreen.
        return getExistingSkillId().orEmpty().takeIf { it.isNotBlank() }?.let {
            UserSkillEditScreen()
        } ?: UserSkillCreateScreen()
    }

    /* Presenter/Controller handling */

    private val controller: UserSkillCreateController by instance()

    /* View properties and methods */

    private fun getExistingSkillId() : String? {
        return intent?.extras?.getString(EXISTING_SKILL_ID)
    }

    override fun showError() {
        growlToast(KeyRes(StringRes.server_error_msg))
    }

    override fun onSaveSucceeded() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onSaveFailed() {
        growlToast(KeyRes(StringRes.activity_user_profile_skill_error_saving))
    }

    override fun showProgress(messageRes: Int) {
        // Inflating against the root with attachToRoot false gives the dialog view layout
        // parameters from the root without adding it to the activity hierarchy.
        val loadingView = LayoutInflater.from(this).inflate(
                LayoutRes.dialog_loading,
                activity_create_user_skills_root, false
        )

        //  Set the text view message to whatever was passed in
        loadingView.findViewById<TextView>(ViewIds.dialog_loading_textview)?.let {
            it.setText(messageRes)
        }

        //  Build up the dialog and show the view as the content view for this dialog
        val builder = AlertDialog.Builder(this)
        builder.setView(loadingView)
        // Not cancelable, so the user cannot dismiss it themselves; showSkills calls dismissDialog
        // once the data arrives.
        builder.setCancelable(false)
        showDialog(builder)
    }

    /* Trigger methods on presenter */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendAnalytics()

        //  Change the status bar to the primary color with light status bar icons
        //  on Android N or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window?.let {
                it.statusBarColor = ContextCompat.getColor(this, ColorIds.colorPrimary)
                // Or-ing keeps any UI flags already set on the decor view and only adds the light
                // status bar flag.
                val flags = it.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                it.decorView.systemUiVisibility = flags
            }
        }

        findViewById<Button>(ViewIds.activity_create_user_skills_save_button)?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only the three spinner values are passed; a spinner that is absent, or whose
                    // selected item is not of the expected type, contributes null through the safe
                    // cast.
                    controller.saveSkill(UserSkill(
                            skillType = activity_create_user_skills_type?.selectedItem as? SkillType,
                            skillLevel = activity_create_user_skills_level?.selectedItem as? SkillLevel,
                            duration = activity_create_user_skills_duration?.selectedItem as? SkillDuration
                    ))
                }
            })
        }

        /* TRIGGER */
        controller.loadData(true)
    }

    override fun showSkills(types: List<SkillType>, levels: List<SkillLevel>, skill: UserSkill?) {
        //  Change title based on existing skill value
        skill?.let {
            // Any non-null skill, even one whose fields are all null, selects the modify title.
            setTitle(StringRes.activity_user_profile_skill_title_modify)
        } ?: setTitle(StringRes.activity_user_profile_skill_title_create)

        //  Dismiss loading dialog
        dismissDialog()

        //  Attempt to pull in the possible skills for the user
        activity_create_user_skills_type?.adapter = object : CoreArrayAdapter<SkillType>(this, types, kodein.direct.instance()) {
            override fun getTitleFrom(data: SkillType?) : String {
                // A null entry or a null name renders as an empty title.
                return data?.name.orEmpty()
            }
        }

        //  Attempt to pull in the skill levels for the user
        activity_create_user_skills_level?.adapter = object : CoreArrayAdapter<SkillLevel>(this, levels, kodein.direct.instance()) {
            override fun getTitleFrom(data: SkillLevel?) : String {
                return data?.name.orEmpty()
            }
        }

        //  Set up the duration spinner
        activity_create_user_skills_duration?.adapter = object : CoreArrayAdapter<SkillDuration>(this, SkillDuration.values().toList(), kodein.direct.instance()) {
            override fun getTitleFrom(data: SkillDuration?) : String {
                // Durations show their localized text resource rather than the enum name.
                return data?.let { this@UserSkillCreateActivity.getString(it.textRes) } ?: ""
            }
        }

        //  Attempt to pre select the skill type if one was passed
        skill?.skillType?.let {
            // indexOf returns -1 when the skill's type is not in the loaded list, which fails the
            // range check, so the spinner keeps its default selection; e.g. a type missing from a
            // 5-item list gives -1, which is not in 0 until 5.
            val index = types.indexOf(it)
            if (index in 0 until types.size) {
                activity_create_user_skills_type?.setSelection(index)
            }
        }

        //  Attempt to pre select the skill level if one was passed
        skill?.skillLevel?.let {
            val index = levels.indexOf(it)
            if (index in 0 until levels.size) {
                activity_create_user_skills_level?.setSelection(index)
            }
        }

        //  Attempt to pre select the skill duration if one was passed
        skill?.duration?.let {
            // Durations are matched against the same full constant list the adapter uses, so any
            // non-null duration maps to its adapter position.
            val index = SkillDuration.values().indexOf(it)
            if (index in 0 until SkillDuration.values().size) {
                activity_create_user_skills_duration?.setSelection(index)
            }
        }

        //  Handle selection updates for the spinners
        activity_create_user_skills_type?.onItemSelectedListener = spinnerListener
        activity_create_user_skills_level?.onItemSelectedListener = spinnerListener
    }

    /**
     * Shared by both spinners, it ignores which spinner fired and the position passed in, and
     * re-reads both selections each time.
     */
    private val spinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
            //  Disable save button
            findViewById<Button>(ViewIds.activity_create_user_skills_save_button)?.let {
                // With no selection there is nothing valid to save, so the button stays disabled
                // until onItemSelected runs again.
                it.setEnabled(false)
            }
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            //  Check type and level, will enable save only if both have a selection
            //  with a non-blank id
            val typeRequirementsMet = !(activity_create_user_skills_type?.selectedItem as? SkillType)?.id.isNullOrBlank()
            val levelRequirementsMet = !(activity_create_user_skills_level?.selectedItem as? SkillLevel)?.id.isNullOrBlank()

            findViewById<Button>(ViewIds.activity_create_user_skills_save_button)?.let {
                it.setEnabled(typeRequirementsMet && levelRequirementsMet)
            }
        }
    }
}
