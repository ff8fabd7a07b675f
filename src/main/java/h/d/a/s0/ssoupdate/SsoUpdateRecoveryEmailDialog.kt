/*
 * Collects a recovery email, lets the user submit it only once it is a valid address, then checks
 * on a background scope that it is unique and, if so, saves it on the server and in the local user
 * record. Each edit passes through the watcher into currentRecoveryEmail, which
 * submitRecoveryEmail reads. verifyEmailUnique and saveRecoveryEmail make blocking calls through
 * unwrapResponse, and their errors reach the input layout through showEmailError. The view fields
 * are only set in onCreateView, so UI updates made before then do nothing.
 */
package h.d.a.s0.ssoupdate

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.branera.branera.R
import app.fragment.BaseViewFragment
import app.logging.Logger
import app.storage.scope.CoroutineContextProvider
import app.storage.profile.UserDao
import app.util.AppUtils
import com.google.android.material.textfield.TextInputLayout
import com.branera.core.auth.authorization.retrofit.AuthorizationService
import com.branera.core.model.auth.MultiAuthProvider
import kotlinx.coroutines.launch
import retrofit2.Call

/**
 *
 * This dialog is used to take input from the user and submit their recovery email. Attempts
 * to dismiss are ignored when no recovery email is currently present, unless cancelOverride is set.
 *
 */
class SsoUpdateRecoveryEmailDialog(
    private var currentRecoveryEmail: String,
    private val auth0Id: String,
    private val userDao: UserDao,
    private val tokenProvider: MultiAuthProvider,
    private val coroutineContextProvider: CoroutineContextProvider,
    private val logger: Logger,
    private val service: AuthorizationService,
    private val cancelOverride: Boolean = false
) : BaseViewFragment() {
    override val canBeReplacedByNewDialog = false

    /**
     * Set in onCreateView and null before that, so every use goes through a safe call.
     */
    private var emailEditText: EditText? = null
    private var editTextRoot: TextInputLayout? = null
    private var updateButton: Button? = null

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Nothing
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Nothing
        }

        override fun afterTextChanged(s: Editable?) {
            // Copies the field text into the shared field that submitRecoveryEmail reads; a
            // missing field yields an empty string.
            currentRecoveryEmail = emailEditText?.text?.toString() ?: ""
            val localRecoveryEmail = currentRecoveryEmail
            val validEmail = AppUtils.isValidEmail(localRecoveryEmail)
            // Clears any earlier uniqueness or network error on each edit.
            showEmailError(null)
            updateButton?.isEnabled = validEmail
        }
    }

    fun submitRecoveryEmail() {
        // The IO scope is needed because the service calls below use blocking execute.
        coroutineContextProvider.ioScope().launch {
            verifyEmailUnique(currentRecoveryEmail)
        }
    }

    /**
     * The parameter shadows the field, so the address captured at submit time is the one checked
     * and saved, even if the user keeps typing.
     */
    private fun verifyEmailUnique(currentRecoveryEmail: String) {
        val response = unwrapResponse(
            service.checkEmailUnique(
                tokenProvider, currentRecoveryEmail
            )
        )
        // A null response means unwrapResponse has already shown the network error; a unique flag
        // that is false or null shows the uniqueness error.
        response?.let {
            if (it.unique == true) {
                saveRecoveryEmail(currentRecoveryEmail)
            } else {
                showEmailError(R.string.sso_update_recovery_error_unique)
            }
        }
    }

    private fun <T> unwrapResponse(call: Call<T>): T? {
        try {
            val response = call.execute()
            // A non-successful status falls through to the same network error as a thrown
            // exception; a successful response with a null body returns null without any error.
            if (response.isSuccessful) {
                return response.body()
            }
        } catch (t: Throwable) {
            val stackTrace = Log.getStackTraceString(t)
            logger.logError("SSOUpdateRecoveryEmail", t, stackTrace)
        }
        showEmailError(R.string.sso_update_recovery_error_network)
        return null
    }

    private fun saveRecoveryEmail(currentRecoveryEmail: String) {
        val response = unwrapResponse(
            service.updateEmail(
                tokenProvider, auth0Id, currentRecoveryEmail
            )
        )
        response?.let {
            // The local record changes only after the server update returns a body; then the
            // dialog closes and the toast is posted to the UI thread.
            userDao.currentUser.let {
                it.recoveryEmail = currentRecoveryEmail
                userDao.insertOrUpdate(it)
                dismiss()
                activity?.let { ctx -> ctx.runOnUiThread(RecoveryThanksRunnable(ctx)) }
            }
        }
    }

    private fun showEmailError(stringResOrNull: Int?) {
        // Posted to the main scope because callers run on the IO scope.
        coroutineContextProvider.mainScope().launch {
            stringResOrNull?.let {
                editTextRoot?.isErrorEnabled = true
                editTextRoot?.error = getString(it)
            } ?: run {
                editTextRoot?.isErrorEnabled = false
                editTextRoot?.error = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        retainInstance = true
        // Evaluated once at creation: for example, a blank email with no override makes the dialog
        // non-cancelable, and typing an address does not change that.
        isCancelable = currentRecoveryEmail.isNotBlank() or cancelOverride
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.dialog_sso_update_recovery_email,
            container,
            false
        )

        val textView = view.findViewById<TextView>(
            R.id.dialog_sso_update_recovery_textview
        )
        textView?.let {
            if (currentRecoveryEmail.isBlank()) {
                it.setText(R.string.sso_update_recovery_text_new)
            } else {
                it.setText(R.string.sso_update_recovery_text_existing)
            }
        }

        editTextRoot = view.findViewById(R.id.dialog_sso_update_recovery_edittext_root)
        emailEditText = view.findViewById(R.id.dialog_sso_update_recovery_edittext)
        updateButton = view.findViewById(R.id.dialog_sso_update_recovery_button)

        // Attached before the prefill below, so setText runs the watcher and sets the button state
        // from the initial value, disabled if blank.
        emailEditText?.let {
            it.addTextChangedListener(watcher)
        }

        updateButton?.let {
            it.setOnClickListener { submitRecoveryEmail() }
        }

        emailEditText?.let {
            it.setText(currentRecoveryEmail)
        }

        return view
    }
}
