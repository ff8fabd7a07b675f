/*
 * Collects a subject, a body and, when needed, an email for a feedback report, then hands them
 * with a diagnostics text to a controller built in a local Kodein container. That controller gets
 * the two launch flags read from the intent, and it calls back through FeedbackView. onSubmitted
 * shows a non-cancelable sending dialog, showSuccess toasts and finishes, and showError toasts and
 * dismisses the dialog. One shared text watcher copies all three fields into private state and
 * enables the send button only when every field is valid. Field contents survive recreation
 * through the saved-instance bundle.
 */
package com.branera.core.feedback2

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.branera.core.CoreApplication
import com.branera.branera.R
import analytics.event.SendFeedbackEvent
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import java.util.AbstractMap.SimpleEntry as KeyValueEntry
import app.data.manager.ParameterManager
import com.branera.core.model.keyword.KeyRes
import app.util.AppUtils
import app.feedback.FeedbackPresenter as Feedback2Controller
import java.util.AbstractMap
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class Feedback2Activity : BaseActivity(), Feedback2Controller.FeedbackView {
    // Local container: the parent bindings plus a controller bound to this screen
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        // The flags are read from the intent when this provider runs, which happens when the
        // controller property is first used after onCreate.
        bind<Feedback2Controller>() with provider {
            Feedback2Controller(
                instance(),
                this@Feedback2Activity,
                instance(),
                instance(),
                isTroubleLoggingIn(),
                isEmulationFound()
            )
        }
    }

    private val controller: Feedback2Controller by instance()

    private val parameterManager: ParameterManager by instance()

    override val contentViewId: Int = R.layout.activity_feedback2

    /**
     * These mirror the three text fields. The text watcher and onRestoreInstanceState write them,
     * and the send button reads them.
     */
    private var subject: String = ""
    var body: String = ""
    private var email: String = ""

    /**
     * Clears the controller only when the screen is really going away. On a configuration change
     * its send goes on, but the controller lets go of this screen: the new one has its own.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            controller.detach()
        } else {
            controller.view = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendAnalytics()

        setTitle(R.string.report_bug_title)

        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        email = if (isTroubleLoggingIn()) "" else parameterManager.getLastKnownUserEmail()
        if (AppUtils.isValidEmail(email)) {
            findViewById<EditText>(R.id.report_bug_activity2_email_edittext)?.visibility = View.GONE
        } else {
            email = ""
            findViewById<EditText>(R.id.report_bug_activity2_email_edittext)?.visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.report_bug_activity2_cancel_button)?.setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.report_bug_activity2_send_button)?.setOnClickListener {
            // Sends the values last copied by the text watcher, not a fresh read of the fields.
            controller.sendFeedbackEmail(email, subject, body, buildDiagnosticsText())
        }

        findViewById<EditText>(R.id.report_bug_activity2_description_edittext)?.apply {
            setText(subject, TextView.BufferType.EDITABLE)
        }
        findViewById<EditText>(R.id.report_bug_activity2_detailed_edittext)?.apply {
            setText(body, TextView.BufferType.EDITABLE)
        }

        findViewById<EditText>(R.id.report_bug_activity2_description_edittext)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.report_bug_activity2_detailed_edittext)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.report_bug_activity2_email_edittext)?.addTextChangedListener(textWatcher)

        // This runs after the watchers are attached, so this setText fires afterTextChanged. That
        // gives the send button its first enabled state and tint. The hidden field also still
        // holds the stored address, so the watcher reads it back into email.
        findViewById<EditText>(R.id.report_bug_activity2_email_edittext)?.apply {
            setText(email, TextView.BufferType.EDITABLE)
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {/* nop */
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {/* nop */
        }

        // Every field is re-read whichever one changed. Example: subject "Crash", body " " and a
        // valid email leave the body blank, so the button is disabled and gets the report_bug_send
        // tint.
        override fun afterTextChanged(editable: Editable?) {
            subject = findViewById<EditText>(R.id.report_bug_activity2_description_edittext)?.text?.toString().orEmpty()
            body = findViewById<EditText>(R.id.report_bug_activity2_detailed_edittext)?.text?.toString().orEmpty()
            email = findViewById<EditText>(R.id.report_bug_activity2_email_edittext)?.text?.toString().orEmpty()
            val validState = !subject.isBlank() && !body.isBlank() && AppUtils.isValidEmail(email)
            findViewById<Button>(R.id.report_bug_activity2_send_button)?.isEnabled = validState
            if (validState) {
                val colorResourceId =
                    ContextCompat.getColor(this@Feedback2Activity, R.color.contentLoginForgotPasswordColor)
                findViewById<Button>(R.id.report_bug_activity2_send_button)?.backgroundTintList =
                    ColorStateList.valueOf(colorResourceId)
            } else {
                val colorResourceId =
                    ContextCompat.getColor(this@Feedback2Activity, R.color.report_bug_send)
                findViewById<Button>(R.id.report_bug_activity2_send_button)?.backgroundTintList =
                    ColorStateList.valueOf(colorResourceId)
            }
        }
    }

    /**
     * Saves what the views show right now rather than the mirrored fields.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            CURRENT_SUBJECT,
            findViewById<EditText>(R.id.report_bug_activity2_description_edittext)?.text?.toString().orEmpty()
        )
        outState.putString(
            CURRENT_BODY,
            findViewById<EditText>(R.id.report_bug_activity2_detailed_edittext)?.text?.toString().orEmpty()
        )
        outState.putString(
            CURRENT_EMAIL,
            findViewById<EditText>(R.id.report_bug_activity2_email_edittext)?.text?.toString().orEmpty()
        )
        super.onSaveInstanceState(outState)
    }

    /**
     * This runs after onCreate, so the saved email replaces the one chosen there. Each setText
     * fires the watcher again, which recomputes the button state. A missing key restores "".
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        subject = savedInstanceState.getString(CURRENT_SUBJECT, "")
        findViewById<EditText>(R.id.report_bug_activity2_description_edittext)?.setText(
            subject,
            TextView.BufferType.EDITABLE
        )
        body = savedInstanceState.getString(CURRENT_BODY, "")
        findViewById<EditText>(R.id.report_bug_activity2_detailed_edittext)?.setText(body, TextView.BufferType.EDITABLE)
        email = savedInstanceState.getString(CURRENT_EMAIL, "")
        findViewById<EditText>(R.id.report_bug_activity2_email_edittext)?.setText(email, TextView.BufferType.EDITABLE)
    }

    companion object {
        val TAG: String = Feedback2Activity::class.java.simpleName

        const val TROUBLE_LOGGING_IN = "TROUBLE_LOGGING_IN"

        const val EMULATION_FOUND = "EMULATION_FOUND"

        const val CURRENT_SUBJECT: String = "CURRENT_SUBJECT"
        const val CURRENT_BODY: String = "CURRENT_BODY"
        const val CURRENT_EMAIL: String = "CURRENT_EMAIL"

        /**
         * Only TROUBLE_LOGGING_IN is set, so isEmulationFound reads false for screens opened this
         * way.
         */
        fun newInstance(context: Context, isTroubleLoggingIn: Boolean = false): Intent {
            val intent = Intent(context, Feedback2Activity::class.java)
            intent.putExtras(Bundle().apply {
                putBoolean(
                    TROUBLE_LOGGING_IN,
                    isTroubleLoggingIn
                )
            })
            return intent
        }

        /**
         * Only EMULATION_FOUND is set, so isTroubleLoggingIn reads false and the stored email is
         * offered.
         */
        fun createEmulationIntent(context: Context): Intent {
            val intent = Intent(context, Feedback2Activity::class.java)
            intent.putExtras(Bundle().apply {
                putBoolean(
                    EMULATION_FOUND,
                    true
                )
            })
            return intent
        }
    }

    /**
     * An absent extra or a null intent both give false.
     */
    private fun isTroubleLoggingIn(): Boolean =
        intent?.getBooleanExtra(TROUBLE_LOGGING_IN, false) ?: false

    private fun isEmulationFound(): Boolean =
        intent?.getBooleanExtra(EMULATION_FOUND, false) ?: false

    // One "key = value" line per non-empty entry
    private fun buildDiagnosticsText(): String {
        // Entries with a null or empty key or value are dropped before joining. As a result, the
        // fold index counts only kept entries and the first kept one gets no leading newline.
        // Example: [App Version=12, Wireless Network=""] gives "App Version = 12".
        return getSystemInfoEntries()
            .filter { !it.key.isNullOrEmpty() && !it.value.isNullOrEmpty() }
            .foldIndexed(StringBuilder(), { index, builder, entry ->
                val isFirstItem = index == 0
                if (isFirstItem) {
                    builder
                } else {
                    builder.append("\n")
                }
                builder.append(entry.key)
                builder.append(" = ")
                builder.append(entry.value)
            }).toString()
    }

    /**
     * Entries come in a fixed order: App Version, App Modules if known, model, manufacturer,
     * product, wireless and cellular names, Locale if known, and Platform last.
     */
    protected fun getSystemInfoEntries(): List<Map.Entry<String, String>> {
        val systemInfoEntries = ArrayList<Map.Entry<String, String>>()

        systemInfoEntries.add(KeyValueEntry("App Version", getAppVersion()))
        val application = CoreApplication.getInstance()
        val versions = application?.getAllVersions()
        if (versions != null) {
            // Joins module versions with ", ": ["core 1.2", "ui 3"] gives "core 1.2, ui 3". A
            // separator is added only once the accumulator is non-blank.
            val versionString = versions.fold("", { acc, next ->
                var acc2 = acc
                if (!acc2.isBlank()) {
                    acc2 += ", "
                }
                acc2 += next
                acc2
            })
            systemInfoEntries.add(KeyValueEntry("App Modules", versionString))
        }
        systemInfoEntries.add(KeyValueEntry("Device Model", Build.MODEL))
        systemInfoEntries.add(KeyValueEntry("Device Manufacturer", Build.MANUFACTURER))
        systemInfoEntries.add(KeyValueEntry("Device", Build.PRODUCT))
        systemInfoEntries.add(KeyValueEntry("Wireless Network", AppUtils.getNetworkName(this)))
        systemInfoEntries.add(KeyValueEntry("Cellular Network", AppUtils.getCarrierName(this)))

        val configuration = this.resources?.configuration
        if (configuration != null) {
            // From API 24 the first entry of the locale list is used; older versions read the
            // single deprecated locale field.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val current = configuration.locales[0]
                if (current != null) {
                    systemInfoEntries.add(KeyValueEntry("Locale", current.toString()))
                }
            } else {
                @Suppress("DEPRECATION")
                val current = resources.configuration.locale
                if (current != null) {
                    systemInfoEntries.add(AbstractMap.SimpleEntry("Locale", current.toString()))
                }
            }
        }

        // Example: a release build on API 30 gives "REL [API 30]".
        val platform = android.os.Build.VERSION.CODENAME + " [API " + android.os.Build.VERSION.SDK_INT + "]"
        systemInfoEntries.add(AbstractMap.SimpleEntry("Platform", platform))

        return systemInfoEntries
    }

    private fun getAppVersion(): String {
        // retrieve versionCode from PackageInfo, falling back to 4501
        var versionCode: Long = 4501
        val manager = packageManager
        if (manager != null) {
            try {
                val info = packageManager?.getPackageInfo(packageName, 0)
                // From API 28 longVersionCode is used, and older versions widen the int
                // versionCode. If NameNotFoundException is thrown, the initial value is kept.
                versionCode = if (info != null) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        info.longVersionCode
                    } else {
                        @Suppress("DEPRECATION")
                        info.versionCode.toLong()
                    }
                } else {
                    4501
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                Log.e(TAG, "failed to get proper version code", exception)
            }
        }
        return versionCode.toString()
    }

    override fun getPrimaryAnalyticsEvent(): TrackedEvent = SendFeedbackEvent()

    // Required by FeedbackView

    override fun onSubmitted() {
        // The dialog cannot be cancelled, so it stays up until showError dismisses it or
        // showSuccess finishes the screen.
        var dialog = AlertDialog.Builder(this)
        dialog.setView(R.layout.dialog_sending_feedback)
        dialog.setCancelable(false)
        showDialog(dialog)
    }

    override fun showSuccess() {
        growlToast(KeyRes(R.string.report_bug_thanks))
        // Finishing makes isFinishing true, so onDestroy detaches the controller instead of only
        // clearing its view.
        finish()
    }

    override fun showError() {
        growlToast(KeyRes(R.string.report_bug_failed))
        // The screen stays open with its text intact, so the user can send again.
        dismissDialog()
    }
}
