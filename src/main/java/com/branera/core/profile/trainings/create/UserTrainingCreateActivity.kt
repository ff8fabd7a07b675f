/*
 * Screen for creating or editing a user training. The optional training id comes from the intent
 * extras and is passed to the controller, which Kodein builds lazily; onCreate then calls
 * loadData(true). The showTrainingTypes callback fills the type spinner, provider field and
 * start-date field, then attaches the listeners that re-check the save button. The year, month and
 * dayOfMonth fields are shared by the prefill step and the date picker. Save builds a UserTraining
 * from the current field values for controller.saveTraining, and the success and error callbacks
 * finish the screen or show a growl.
 */
package com.branera.core.profile.trainings.create

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import com.branera.branera.R
import analytics.event.TrackedEvent
import app.analytics.screen.training.UserTrainingCreateScreen
import app.analytics.screen.training.UserTrainingEditScreen
import app.base.activity.BaseActivity
import app.dialog.showDialog
import app.profile.training.edit.UserTrainingEditPresenter as UserTrainingCreateController
import app.dialog.GrowlHost
import com.branera.core.model.keyword.KeyRes
import com.branera.core.model.profile.trainings.TrainingType
import com.branera.core.model.profile.trainings.UserTraining
import app.util.AppUtils
import app.core.widget.CoreArrayAdapter
import java.util.Calendar
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserTrainingCreateActivity : BaseActivity(), UserTrainingCreateController.TrainingEditView {

    /**
     * The graph extends parentKodein and binds the controller with a provider, so each retrieval
     * builds a new presenter from the existingTrainingId read from the intent at that moment.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        bind<UserTrainingCreateController>() with provider {
            UserTrainingCreateController(
                    syncServiceProvider = instance(),
                    view = this@UserTrainingCreateActivity,
                    coroutineContextProvider = instance(),
                    existingTrainingId = existingTrainingId,
                    trainingsManager = instance(),
                    trainingTypeDao = instance(),
                    getAllPossibleTrainingsCommand = instance(),
                    createNewUserTrainingCommand = instance(),
                    updateExistingUserTrainingCommand = instance()
            )
        }
    }

    override val contentViewId = R.layout.activity_create_user_training

    /**
     * createIntent stores "" when no id is given, so isNullOrBlank rather than a null check is
     * what routes new trainings to the create screen event.
     */
    override fun getPrimaryAnalyticsEvent(): TrackedEvent
        = if (existingTrainingId.isNullOrBlank()) UserTrainingCreateScreen() else UserTrainingEditScreen()
    private var dateDialog: DatePickerDialog? = null
    /**
     * Read from the intent on every access. It can be "" when createIntent was called with null.
     */
    val existingTrainingId: String?
        get() = intent?.extras?.getString(EXISTING_TRAINING_ID)
    val controller: UserTrainingCreateController by instance()
    /**
     * These hold the chosen date with a zero-based month, as DatePicker uses. They stay null until
     * the user picks a date or showTrainingTypes prefills one.
     */
    private var dayOfMonth: Int? = null
    private var month: Int? = null
    private var year: Int? = null

    /**
     * Save is enabled only when the selected type has a non-blank id and both the provider and
     * start text are non-blank. A provider of only spaces counts as blank. The start text is not
     * parsed here, so any non-blank text passes.
     */
    fun updateSaveButtonState() {
        val typeSpinner = findViewById<AppCompatSpinner>(R.id.activity_create_user_training_type)
        val type = typeSpinner?.selectedItem as? TrainingType
        val validType = (type?.id?.isNotBlank() == true)

        val provider = findViewById<EditText>(R.id.activity_create_user_training_provider)
        val validProvider = (provider?.text?.toString()?.isNotBlank() == true)

        val startDate = findViewById<EditText>(R.id.activity_create_user_training_start)
        val validDate = (startDate?.text?.toString()?.isNotBlank() == true)

        val saveButton = findViewById<Button>(R.id.activity_create_user_training_save_button)
        saveButton?.isEnabled = validType && validProvider && validDate
    }

    /**
     * The picker opens on the last picked or prefilled date, and falls back to today's values for
     * any part that is still null.
     */
    fun showDatePicker() {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH)

        // Any earlier dialog is dismissed before the reference is replaced, so repeated taps never
        // leave an untracked dialog showing.
        dateDialog?.dismiss()
        // Picked values are stored for the next opening and written as month/day/year, adding one
        // to the month. For example, month index 0 with day 5 gives text starting "1/5/".
        dateDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { dialog, year, month, dayOfMonth ->
            this@UserTrainingCreateActivity.year = year
            this@UserTrainingCreateActivity.month = month
            this@UserTrainingCreateActivity.dayOfMonth = dayOfMonth

            val startDateField = findViewById<EditText>(R.id.activity_create_user_training_start)
            // DatePicker months are zero-based
            startDateField?.setText("${month + 1}/$dayOfMonth/$year")
        }, this@UserTrainingCreateActivity.year ?: year, this@UserTrainingCreateActivity.month ?: month, dayOfMonth ?: day)

        dateDialog?.show()
    }

    /**
     * Dismissing here keeps a showing picker from outliving the activity's window.
     */
    override fun onDestroy() {
        dateDialog?.dismiss()
        dateDialog = null
        super.onDestroy()
    }

    override fun showEmptyState() {
        growlToast(KeyRes(R.string.server_error_msg))
    }

    override fun showSaveSuccess() {
        // RESULT_OK lets a caller that started this screen for a result know that the save
        // succeeded.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showSaveError() {
        // dismissDialog runs before the error growl so the message is not left behind a dialog.
        dismissDialog()
        growlToast(KeyRes(R.string.activity_user_profile_training_error_saving))
    }

    /**
     * Shows a non-cancelable dialog with the given text. The layout is inflated against the root
     * for its layout params but is not attached to it.
     */
    override fun showMessage(messageResId: Int) {
        val dialog = LayoutInflater.from(this).inflate(R.layout.dialog_loading, findViewById<LinearLayout>(R.id.activity_create_user_training_root), false)
        dialog.findViewById<TextView>(R.id.dialog_loading_textview)?.setText(messageResId)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialog)
        builder.setCancelable(false)
        showDialog(builder)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendAnalytics()
        // On API level N and above, the status bar is tinted with colorPrimary and the
        // light-status-bar flag is added, keeping the other existing flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window?.let {
                it.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
                it.decorView.systemUiVisibility = it.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        // Fields are read at click time. The start text goes through
        // AppUtils.tryParseDateTimeWithPattern, and the spinner item is cast safely, so a
        // non-TrainingType item becomes null.
        findViewById<Button>(R.id.activity_create_user_training_save_button)?.setOnClickListener {
            val startDateForm = findViewById<EditText>(R.id.activity_create_user_training_start)?.text?.toString()
            val startDate = AppUtils.tryParseDateTimeWithPattern(startDateForm)
            controller.saveTraining(UserTraining(
                    provider = findViewById<EditText>(R.id.activity_create_user_training_provider)?.text?.toString(),
                    start = startDate,
                    trainingType = findViewById<AppCompatSpinner>(R.id.activity_create_user_training_type)?.selectedItem as? TrainingType
            ))
        }
        // Field listeners are not set here; they are attached in showTrainingTypes once the types
        // arrive.
        controller.loadData(true)
    }

    /**
     * A non-null training means edit mode, which sets the modify title and prefills the fields.
     */
    override fun showTrainingTypes(types: List<TrainingType>, training: UserTraining?) {
        if (training != null) {
            setTitle(R.string.activity_user_profile_training_title_modify)
        } else {
            setTitle(R.string.activity_user_profile_training_title_create)
        }
        dismissDialog()
        val adapter = object : CoreArrayAdapter<TrainingType>(this, types, kodein.direct.instance()) {
            override fun getTitleFrom(type: TrainingType?): String {
                return type?.name ?: ""
            }
        }
        findViewById<AppCompatSpinner>(R.id.activity_create_user_training_type)?.adapter = adapter
        // indexOfFirst returns -1 when nothing matches. The training != null guard is needed
        // because, with no training, the comparison is against null and could match a type whose
        // id is null.
        val typeIndex = types.indexOfFirst { it.id == training?.trainingType?.id }
        if (training != null && typeIndex >= 0) {
            findViewById<AppCompatSpinner>(R.id.activity_create_user_training_type)?.setSelection(typeIndex)
        }
        findViewById<EditText>(R.id.activity_create_user_training_provider)?.setText(training?.provider ?: "")
        // monthOfYear is one-based here, so one is subtracted to match the picker. For example,
        // monthOfYear 3 is stored as month 2 and shown as "3/…".
        training?.start?.let { start ->
            year = start.year
            month = start.monthOfYear - 1
            dayOfMonth = start.dayOfMonth
            findViewById<EditText>(R.id.activity_create_user_training_start)?.setText("${start.monthOfYear}/${start.dayOfMonth}/${start.year}")
        }
        findViewById<EditText>(R.id.activity_create_user_training_start)?.setOnClickListener {
            showDatePicker()
        }

        // updateSaveButtonState is not called directly after the prefill, so the initial button
        // state depends on these spinner callbacks and the text watcher firing.
        findViewById<AppCompatSpinner>(R.id.activity_create_user_training_type)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                updateSaveButtonState()
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
                updateSaveButtonState()
            }

        }

        // A single watcher is shared by the provider and start fields; only afterTextChanged acts.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // NOOP
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // NOOP
            }

            override fun afterTextChanged(s: Editable?) {
                updateSaveButtonState()
            }
        }
        findViewById<EditText>(R.id.activity_create_user_training_provider)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.activity_create_user_training_start)?.addTextChangedListener(textWatcher)
    }

    companion object {

        /**
         * This is the extra key written by createIntent and read by existingTrainingId.
         */
        const val EXISTING_TRAINING_ID = "EXISTING_TRAINING_ID"
        const val TAG = "UserTrainingCreateActivity"

        /**
         * A null id is stored as "", so the extra is always present and callers must treat a blank
         * value as create mode.
         */
        fun createIntent(context: Context, existingTrainingId: String?): Intent {
            val intent = Intent(context, UserTrainingCreateActivity::class.java)
            val extras = Bundle()
            extras.putString(EXISTING_TRAINING_ID, existingTrainingId ?: "")
            intent.putExtras(extras)
            return intent
        }
    }
}
