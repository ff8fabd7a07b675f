/*
 * Lets the user create a new certificate or edit an existing one, with a presenter (imported under
 * the controller alias) doing the loading and saving. onCreate wires the save button and asks the
 * controller to load certificates. The controller calls back showCertificateTypes, which fills the
 * type spinner, provider field and start date, then attaches listeners that re-run the save-button
 * check. The date picker and the start field share the year, month and dayOfMonth fields, where
 * month is zero-based as Calendar uses it. Saving builds a UserCertificate from the current field
 * values and parses the date back from its "M/d/yyyy" text.
 */
package com.branera.core.profile.certificates.create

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
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import com.branera.branera.R
import analytics.event.TrackedEvent
import app.analytics.screen.certificate.UserCertificateCreateScreen
import app.analytics.screen.certificate.UserCertificateEditScreen
import app.base.activity.BaseActivity
import app.profile.certificate.edit.CertificateEditPresenter as UserCertificateCreateController
import app.logging.Logger
import app.util.AppUtils
import com.branera.core.model.keyword.KeyRes
import com.branera.core.model.profile.certificates.CertificateType
import com.branera.core.model.profile.certificates.UserCertificate
import app.core.widget.CoreArrayAdapter
import java.util.Calendar
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * Acts as the presenter's view: the presenter reports results through the show* callbacks, and the
 * activity never loads or saves data itself.
 */
internal class UserCertificateCreateActivity : BaseActivity(), UserCertificateCreateController.CertificateEditView {
  override val contentViewId = R.layout.activity_create_user_certificate

  /**
   * Extends the parent container and binds the presenter with a provider, so the presenter gets
   * this activity as its view and the certificate id that the intent holds when the provider runs.
   */
  override val kodein = Kodein.lazy {
    extend(parentKodein)

    bind<UserCertificateCreateController>() with provider {
      UserCertificateCreateController(
        syncServiceProvider = instance(),
        view = this@UserCertificateCreateActivity,
        coroutineContextProvider = instance(),
        existingCertificateId = getExistingCertificateId(),
        trainingsManager = instance(),
        certificateTypeDao = instance(),
        getAllPossibleCertificatesCommand = instance(),
        createNewUserCertificateCommand = instance(),
        updateExistingUserCertificateCommand = instance()
      )
    }
  }

  private val controller : UserCertificateCreateController by instance()

  override fun getLayoutResId(): Int
      = contentViewId

  /**
   * createIntent stores an empty string when no id is given, so a blank check is needed as well as
   * a null check to report the create screen.
   */
  override fun getPrimaryAnalyticsEvent(): TrackedEvent {
    val certId = getExistingCertificateId()
    return if (certId.isNullOrBlank()) {
      UserCertificateCreateScreen()
    } else {
      UserCertificateEditScreen()
    }
  }

  /**
   * Returns an empty string rather than null when the activity was started through createIntent
   * without an id.
   */
  fun getExistingCertificateId() =
      intent?.extras?.getString(EXISTING_CERTIFICATE_ID)

  private var dateDialog: DatePickerDialog? = null
  /**
   * These stay null until the user picks a date or an existing certificate supplies one; month
   * holds 0 to 11.
   */
  private var year: Int? = null
  private var month: Int? = null
  private var dayOfMonth: Int? = null

  /**
   * Save is enabled only when the selected type has a non-blank id and both text fields are
   * non-blank; a view that cannot be found counts as unfilled.
   */
  private fun updateSaveButtonState() {
    // Get current values
    val typeSelected =
      (findViewById<AppCompatSpinner>(R.id.activity_create_user_certificate_type)?.selectedItem as? CertificateType)
          ?.id?.isNotBlank() ?: false

    val providerFilled =
      findViewById<EditText>(R.id.activity_create_user_certificate_provider)?.text?.toString()?.isNotBlank() ?: false

    // check whether a date has been selected
    val dateFilled =
      findViewById<EditText>(R.id.activity_create_user_certificate_start)?.text?.toString()?.isNotBlank() ?: false

    // Save is only enabled once all fields are filled
    findViewById<Button>(R.id.activity_create_user_certificate_save_button)?.isEnabled = typeSelected && providerFilled && dateFilled
  }

  /**
   * Starts from the last chosen date, or from today when nothing has been chosen yet.
   */
  private fun showDatePicker() {
    val calendar = Calendar.getInstance()
    val currentYear = calendar.get(Calendar.YEAR)
    val currentMonth = calendar.get(Calendar.MONTH)
    val currentDay = calendar.get(Calendar.DAY_OF_MONTH)

    // Dismisses any earlier dialog first, so repeated clicks leave at most one picker open.
    dateDialog?.dismiss()
    dateDialog = DatePickerDialog(
      this,
      { _, y, m, d ->
        year = y
        month = m
        dayOfMonth = d
        // The picker month is zero-based, so m = 2 and d = 5 produce text beginning "3/5/", which
        // matches the "M/d/yyyy" pattern used on save.
        findViewById<EditText>(R.id.activity_create_user_certificate_start)?.setText(
          "${m + 1}/$d/$y"
        )
      },
      year ?: currentYear,
      month ?: currentMonth,
      dayOfMonth ?: currentDay
    )
    dateDialog?.show()
  }


  /**
   * Runs after the controller has loaded data; a non-null certificate means edit mode, so the
   * title changes and its values are prefilled.
   */
  override fun showCertificateTypes(
    possibleCertificates: List<CertificateType>,
    userCertificate: UserCertificate?
  ) {
    // Replace title
    if (userCertificate != null) {
      setTitle(R.string.activity_user_profile_certificate_title_modify)
    } else {
      setTitle(R.string.activity_user_profile_certificate_title_create)
    }
    // End replace title

    dismissDialog()

    val out = kodein.direct
    val l = out.instance<Logger>()
    // Setup the certificate types spinner
    val adapter = object: CoreArrayAdapter<CertificateType>(
      context = this,
      list = possibleCertificates,
      logger = l
    ) {
      override fun getTitleFrom(item: CertificateType?): String =
        item?.name.orEmpty()
    }
    findViewById<AppCompatSpinner>(R.id.activity_create_user_certificate_type)?.adapter = adapter
    userCertificate?.certificateType?.id?.let { typeId ->
      val index = possibleCertificates.indexOfFirst { it.id == typeId }
      // If the certificate's type is not in the list, the spinner keeps its default selection.
      if (index >= 0) {
        findViewById<AppCompatSpinner>(R.id.activity_create_user_certificate_type)?.setSelection(index)
      }
    }
    // End type spinner

    // Setup provider
    findViewById<EditText>(R.id.activity_create_user_certificate_provider)?.run {
      this.setText(userCertificate?.provider ?: "")
    }

    // Setup start date
    userCertificate?.date?.let { date ->
      year = date.year
      // monthOfYear is treated as one-based here: the picker state is shifted down by one, while
      // the text uses the value as is.
      month = date.monthOfYear - 1
      dayOfMonth = date.dayOfMonth
      findViewById<EditText>(R.id.activity_create_user_certificate_start)?.setText(
        "${date.monthOfYear}/${date.dayOfMonth}/${date.year}"
      )
    }
    // Show the date picker when the text field is clicked
    findViewById<EditText>(R.id.activity_create_user_certificate_start)?.setOnClickListener {
      showDatePicker()
    }

    // Re-check the save button whenever the selected type changes
    findViewById<AppCompatSpinner>(R.id.activity_create_user_certificate_type)?.onItemSelectedListener =
      object : android.widget.AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
          updateSaveButtonState()
        }
        // Clearing the selection also re-checks, so Save becomes disabled again.
        override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
          updateSaveButtonState()
        }
      }
    // For EditText fields, add TextWatcher
    val textWatcher = object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      // One watcher is shared by the provider and start fields, because both only need the save
      // button re-evaluated.
      override fun afterTextChanged(s: Editable?) {
        updateSaveButtonState()
      }
    }
    findViewById<EditText>(R.id.activity_create_user_certificate_provider)?.addTextChangedListener(textWatcher)
    findViewById<EditText>(R.id.activity_create_user_certificate_start)?.addTextChangedListener(textWatcher)
  }

  /**
   * Shown when loading fails and there is nothing to display.
   */
  override fun showEmptyState() =
      growlToast(KeyRes(R.string.server_error_msg))

  /**
   * Reports RESULT_OK to the launching activity and closes this screen.
   */
  override fun showSaveSuccess() {
    setResult(Activity.RESULT_OK)
    finish()
  }

  /**
   * Closes the progress dialog but keeps the screen open with its input, so the user can save
   * again.
   */
  override fun showSaveFailure() {
    dismissDialog()
    growlToast(KeyRes(R.string.activity_user_profile_certificate_error_saving))
  }

  /**
   * Dismisses the picker before destruction so its window does not outlive the activity.
   */
  override fun onDestroy() {
    dateDialog?.dismiss()
    dateDialog = null
    super.onDestroy()
  }

  override fun showProgress(message: Int) {
    // Passes the root only so the inflated view gets layout params; it is not attached, because
    // the dialog takes ownership of it.
    val loadingView = LayoutInflater.from(this).inflate(
      R.layout.dialog_loading,
      findViewById<LinearLayout>(R.id.activity_create_user_certificate_root),
      false
    )
    loadingView.findViewById<TextView>(R.id.dialog_loading_textview)?.setText(message)
    val builder = AlertDialog.Builder(this)
    builder.setView(loadingView)
    // Not cancelable, so the user cannot dismiss the progress indicator while work is running.
    builder.setCancelable(false)
    showDialog(builder)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    sendAnalytics()

    // setup the status bar
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      window?.let { window ->
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      }
    }

    findViewById<Button>(R.id.activity_create_user_certificate_save_button)?.setOnClickListener {
      // Fields can be null: a missing view or a non-CertificateType selection yields null type,
      // provider or text, and these are passed to the controller unchanged.
      controller.saveCertificate(
      UserCertificate(
          certificateType = findViewById<AppCompatSpinner>(R.id.activity_create_user_certificate_type)?.selectedItem as? CertificateType,
          provider = findViewById<EditText>(R.id.activity_create_user_certificate_provider)?.text?.toString(),
          // matches the "month/day/year" text written by the date picker
          date = AppUtils.tryParseDateTimeWithPattern(
              findViewById<EditText>(R.id.activity_create_user_certificate_start)?.text?.toString(),
              "M/d/yyyy"
          )
       )
      )
    }

    // Forces a refresh from the web on every creation, including recreation after a configuration
    // change.
    controller.loadCertificates(refreshFromWeb = true)
  }

  /**
   * Factory for creating intents to launch this activity.
   */
  companion object {
    /**
     * Intent extra key for an existing certificate's id.
     */
    const val EXISTING_CERTIFICATE_ID = "EXISTING_CERTIFICATE_ID"

    /**
     * Creates an intent that launches this activity for a user certificate.
     *
     * @param existingCertificateId The user certificate id if we are modifying
     *                               an existing certificate. Otherwise it is null
     *                               to indicate we are creating a completely new certificate.
     * @return An intent configured for launching this activity.
     */
    fun createIntent(context: Context, existingCertificateId: String?): Intent =
        Intent(context, UserCertificateCreateActivity::class.java)
            .apply {
              val extras = Bundle()
              // A null id is stored as an empty string, which is why the id check in analytics
              // treats blank the same as null.
              extras.putString(EXISTING_CERTIFICATE_ID, existingCertificateId ?: "")
              putExtras(extras)
            }
  }
}
