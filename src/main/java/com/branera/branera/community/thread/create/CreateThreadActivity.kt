/*
 * Runs the screen for creating a community thread or editing an existing one. A Kodein container
 * builds a ThreadEditPresenter with this activity as its view, and passes it the group id and
 * optional thread id taken from the launching intent. onCreate attaches one shared TextWatcher to
 * the title and body so the submit button reflects input validity, then routes submit clicks to
 * saveThread and calls loadEditState. The presenter answers through the ThreadEditView callbacks:
 * it fills the fields, lists thread types, shows a progress dialog and finally reports success or
 * an error.
 */
package com.branera.branera.community.thread.create

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import app.resources.ids.ViewIdConstants
import app.analytics.community.CommunityThreadCreateEvent
import app.community.thread.ThreadEditPresenter
import app.community.thread.ThreadType
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.community.CommunityThread
import com.branera.branera.widget.BraneRaTextEditor
import kotlin.math.max
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/** The editor's parts under the property names this screen uses. */
private val BraneRaTextEditor.richEditor get() = getRichEditor()
private val BraneRaTextEditor.text get() = getText()
private val BraneRaTextEditor.htmlText get() = getHtmlText()

class CreateThreadActivity : BaseActivity(), ThreadEditPresenter.ThreadEditView {

    // Kodein.lazy defers building the container, so the binding below reads the intent extras only
    // when the presenter is first looked up. The provider binding builds a new presenter on each
    // lookup.
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)

        bind<ThreadEditPresenter>() with provider {
            ThreadEditPresenter(
                syncServiceProvider = instance(),
                view = this@CreateThreadActivity,
                coroutineContextProvider = instance(),
                groupId = newThreadGroupId,
                threadId = editThreadId,
                threadManager = instance(),
                parameterManager = instance(),
                createCommunityThreadCommand = instance(),
                updateCommunityThreadCommand = instance()
            )
        }
    }
    private val controller by instance<ThreadEditPresenter>()

    var submitPostIcon: MenuItem? = null
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Both fields are read again on every change, so the same watcher serves the title and
            // the body.
            val nameText = findViewById<EditText>(ViewIdConstants.activity_community_create_thread2_name)?.text?.trim()
                ?: ""
            val bodyText =
                findViewById<BraneRaTextEditor>(ViewIdConstants.activity_community_create_thread2_body_root)?.text?.trim()
                    ?: ""

            // The button is enabled only when the trimmed title and trimmed plain body text are
            // non-blank and the trimmed title has at most 80 characters. For example, 81
            // characters that include one leading space trim to 80 and still pass. The body check
            // uses plain text, not HTML.
            findViewById<Button>(ViewIdConstants.activity_community_create_thread2_submit_button)?.isEnabled =
                !nameText.isNullOrBlank() && !bodyText.isNullOrBlank() && nameText.length <= 80
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override val contentViewId: Int = R.layout.activity_create_thread2

    override fun showCreateProgress() {
        showProgressDialog(R.string.community_threads_create_thread_progress)
    }

    override fun showUpdateProgress() {
        showProgressDialog(R.string.community_threads_create_update_thread_progress)
    }

    override fun getPrimaryAnalyticsEvent(): TrackedEvent? {
        return CommunityThreadCreateEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<EditText>(ViewIdConstants.activity_community_create_thread2_name)?.addTextChangedListener(
            textWatcher
        )
        // The watcher is attached to the rich editor inside the body widget, the part that holds
        // the typed text.
        findViewById<BraneRaTextEditor>(ViewIdConstants.activity_community_create_thread2_body_root)?.richEditor?.addTextChangedListener(
            textWatcher
        )

        getToolbar()?.setTitle(R.string.community_groups_create_community_thread)
        findViewById<Button>(ViewIdConstants.activity_community_create_thread2_submit_button)?.setOnClickListener {
            // The title is sent untrimmed and the body as HTML, while validation used trimmed
            // plain text.
            val nameInput =
                findViewById<EditText>(ViewIdConstants.activity_community_create_thread2_name)?.text?.toString()
                    ?: ""
            val contentInput =
                findViewById<BraneRaTextEditor>(ViewIdConstants.activity_community_create_thread2_body_root)?.htmlText
                    ?: ""

            controller.saveThread(title = nameInput, body = contentInput)
        }

        // This runs after the listeners are in place. When showThread fills the fields, the
        // watcher fires and the button state matches the loaded thread.
        controller.loadEditState()
    }

    override fun onDestroy() {
        super.onDestroy()
        controller.destroy()
    }

    override fun showThread(thread: CommunityThread) {
        findViewById<EditText>(ViewIdConstants.activity_community_create_thread2_name)?.setText(
            thread.header ?: ""
        )
        findViewById<BraneRaTextEditor>(ViewIdConstants.activity_community_create_thread2_body_root)?.richEditor?.setHtml(
            thread.description ?: ""
        )

        // Once an existing thread is shown, the submit button is relabelled for updating.
        findViewById<Button>(ViewIdConstants.activity_community_create_thread2_submit_button)?.setText(
            R.string.community_groups_create_community_thread_button_update
        )
    }

    private val newThreadGroupId: Int
        get() {
            // This gives -1 when the intent is null or the extra is absent.
            return intent?.getIntExtra(NEW_THREAD_GROUP_ID, -1) ?: -1
        }

    private val editThreadId: Int?
        get() {
            // Null means a new thread is being created. hasExtra separates an absent id from one
            // that is present.
            return intent?.let {
                if (it.hasExtra(EDIT_THREAD_ID)) {
                    it.getIntExtra(EDIT_THREAD_ID, -1)
                } else {
                    null
                }
            }
        }

    private fun getToolbar(): Toolbar? = findViewById(R.id.activity_community_create_thread2_toolbar)

    override fun showOptions(options: List<ThreadType>, defaultOption: ThreadType) {
        findViewById<AppCompatSpinner?>(ViewIdConstants.activity_community_create_thread2_type_spinner)?.apply {
            val arrayAdapter = ArrayAdapter<ThreadType>(this@CreateThreadActivity, android.R.layout.simple_spinner_dropdown_item, options)
            adapter = arrayAdapter
            // indexOf returns -1 when the default is not among the options. max clamps that to the
            // first entry, so the selection becomes 0.
            setSelection(max(options.indexOf(defaultOption), 0))
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // no-op
                }

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // GENERAL is used if the adapter returns no item for the position.
                    controller.setThreadOption(arrayAdapter.getItem(position) ?: ThreadType.GENERAL)
                }
            }
        }
    }

    private fun showProgressDialog(messageResId: Int) {
        // The root is passed only to give the layout its parameters. attachToRoot is false, so the
        // view goes into the dialog and not into the screen.
        val dialogLayout = LayoutInflater.from(this)
            .inflate(
                R.layout.dialog_loading,
                findViewById<RelativeLayout?>(ViewIdConstants.activity_community_create_thread2_root),
                false
            )

        dialogLayout.findViewById<TextView?>(R.id.dialog_loading_textview)?.apply {
            setText(messageResId)
        }

        AlertDialog.Builder(this).apply {
            setView(dialogLayout)
            // The user cannot dismiss the progress dialog; showSaved or showSaveError closes it.
            setCancelable(false)
            showDialog(this)
        }
    }

    override fun showGuideText() {
    }

    override fun showSaveError() {
        // The progress dialog is closed before the error toast, so the user can edit and submit
        // again.
        dismissDialog()
        growlToast(KeyRes(R.string.community_threads_create_update_error))
    }

    override fun showSaved(isUpdate: Boolean) {
        // The progress dialog is closed first. The message then depends on whether an existing
        // thread was updated or a new one was created.
        dismissDialog()

        growlToast(
            KeyRes(
                if (isUpdate) {
                    R.string.community_threads_update_thread_success
                } else {
                    R.string.community_threads_create_thread_success
                }
            )
        )
        // RESULT_OK tells the launching screen that a thread was saved before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * These are the intent extra keys. The first carries the group for a new thread, and the
         * second is present only when editing.
         */
        const val NEW_THREAD_GROUP_ID = "NEW_THREAD_GROUP_ID"
        const val EDIT_THREAD_ID = "EDIT_THREAD_ID"
    }
}
