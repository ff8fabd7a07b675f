/*
 * Hosts the screen for writing a new community message or editing an existing one in a thread.
 * Thread and message ids come from the launching intent, which createIntent builds. The controller
 * is built through Kodein with this activity as its view, and the editor's HTML is handed to it on
 * submit. The controller calls back through the view methods to fill the editor, show a progress
 * dialog, report an error or close with RESULT_OK. A text watcher keeps the submit item enabled
 * only while the trimmed editor text is non-blank.
 */
package com.branera.branera.community.message.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.branera.core.model.keyword.Key
import com.branera.branera.R
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.analytics.community.CommunityMessageEditEvent
import app.community.message2.MessageEditPresenter as EditCommunityMessageController
import app.data.manager.community.CommunityMessageManager
import app.resources.ids.community.command.CreateCommunityMessageCommand
import app.resources.ids.community.command.UpdateCommunityMessageCommand
import kotlinx.android.synthetic.main.activity_edit_community_message.*
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import com.branera.branera.widget.BraneRaTextEditor

/** The editor view under the property name this screen uses. */
private val BraneRaTextEditor.richEditor get() = getRichEditor()

class EditCommunityMessageActivity : BaseActivity(), EditCommunityMessageController.MessageEditView {
  override val kodein: Kodein = Kodein.lazy {
    extend(parentKodein)

    // The provider builds a controller on each lookup, but the delegated controller property
    // resolves it only once, on first access.
    bind<EditCommunityMessageController>() with provider {
      val syncServiceProvider = instance<SyncServiceProvider>()

      val messageView = this@EditCommunityMessageActivity
      val scopeProvider = instance<CoroutineContextProvider>()

      // Both ids are read from the intent when the controller is built, so the controller keeps
      // the values present at that moment.
      val messageThreadId = messageView.threadId
      val editedMessageId = messageView.messageId

      val messageManager = instance<CommunityMessageManager>()
      val createCommand = instance<CreateCommunityMessageCommand>()
      val updateCommand = instance<UpdateCommunityMessageCommand>()

      EditCommunityMessageController(syncServiceProvider, messageView, scopeProvider, messageThreadId, editedMessageId, messageManager, createCommand, updateCommand)
    }
  }

  //region Private Fields
  override val contentViewId = R.layout.activity_edit_community_message

  private val controller: EditCommunityMessageController by instance()

  private val textWatcher = object : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
      // A missing editor or null text falls back to an empty string, which counts as blank and
      // disables submit.
      val isTextValid = activity_edit_community_message_editor
          ?.richEditor
          ?.text
          ?.trim()
          .let { it ?: "" }
          .isNotBlank()

      // Before the menu exists, submitMenuItem is null, so text changes made then are not applied
      // to any item.
      submitMenuItem?.isEnabled = isTextValid
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      /* Intentionally Left Blank */
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      /* Intentionally Left Blank */
    }
  }
  //endregion

  //region Internal Properties
  override fun getLayoutResId(): Int
    = contentViewId

  override val viewedEvent: TrackedEvent?
    get() = CommunityMessageEditEvent()

  // A missing extra reads back as -1, and any value of 0 or below becomes null: for example 0
  // gives null and 42 gives 42.
  private val messageId: Int?
    get() = intent?.getIntExtra(EDIT_COMMUNITY_MESSAGE_MESSAGE_ID, -1)
        .let { messageId -> if ((messageId ?: -1) > 0) messageId else null }

  // Falls back to -1 when the intent or the extra is absent.
  private val threadId: Int
    get() = intent?.getIntExtra(EDIT_COMMUNITY_MESSAGE_THREAD_ID, -1) ?: -1

  private var submitMenuItem: MenuItem? = null

  private val toolbar: Toolbar?
    get() = findViewById(R.id.activity_edit_community_message_toolbar)
  //endregion

  //region Lifecycle Events
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    activity_edit_community_message_editor
        ?.richEditor
        ?.addTextChangedListener(textWatcher)

    // This is the first access to controller, so the Kodein provider runs here, after the intent
    // is available.
    controller.refreshMessage()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)

    // The inflated menu depends on the controller's mode, but onOptionsItemSelected treats both
    // submit ids the same way.
    val menuOptionId = if (controller.isEditMode()) {
      menuInflater.inflate(R.menu.menu_edit_message, menu)

      R.id.menu_edit_message_option
    } else {
      menuInflater.inflate(R.menu.menu_create_message, menu)

      R.id.menu_create_message_option
    }

    submitMenuItem = menu.findItem(menuOptionId)
    // The item starts disabled and is enabled only by a later text change that leaves non-blank
    // text.
    submitMenuItem?.isEnabled = false

    return true
  }

  override fun onDestroy() {
    super.onDestroy()

    // Detaching lets the controller drop its reference to this view once the activity is gone.
    controller.detach()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.menu_edit_message_option ||
        item.itemId == R.id.menu_create_message_option) {

      val messageController = controller

      // The HTML markup is submitted, while the enabled check uses the editor's plain text.
      val body = activity_edit_community_message_editor
          ?.richEditor
          ?.html
          .let { it ?: "" }

      messageController.saveMessage(body)
    }

    // The base class still receives every selection, including the submit items.
    return super.onOptionsItemSelected(item)
  }
  //endregion

  //region Internal Api
  private fun showLoadingDialog(@StringRes resId: Int) {
    // Passing the root supplies layout parameters, and false leaves attaching the view to the
    // dialog.
    val dialogView = LayoutInflater.from(this)
        .inflate(R.layout.dialog_loading, activity_edit_community_message_root, false)

    dialogView.findViewById<TextView>(R.id.dialog_loading_textview)
        ?.setText(resId)

    val builder = AlertDialog.Builder(this)
    builder.setView(dialogView)
    // The dialog cannot be cancelled, so it stays up until code dismisses it, as showError does,
    // or the activity finishes.
    builder.setCancelable(false)

    showDialog(builder)
  }
  //endregion

  //region MessageEditView Implementation
  override fun close() {
    // RESULT_OK lets the calling screen tell a completed save apart from backing out.
    setResult(RESULT_OK)

    finish()
  }

  override fun showMessageText(body: String) {
    toolbar?.setTitle(R.string.community_messages_create_title_update)

    activity_edit_community_message_editor
        ?.richEditor
        ?.setHtml(body)
  }

  override fun showUpdateProgress() = showLoadingDialog(R.string.community_messages_create_progress_update)

  override fun showCreateProgress() = showLoadingDialog(R.string.community_messages_create_progress_create)

  override fun showError(message: Key) {
    // The progress dialog is dismissed first so the error toast is not left behind a blocking
    // dialog.
    dismissDialog()
    growlToast(message)
  }

  override fun showNewMessageState() {
    toolbar?.setTitle(R.string.community_messages_create_title_create)

    activity_edit_community_message_editor
        ?.richEditor
        ?.setText("")
  }
  //endregion

  companion object {
    const val EDIT_COMMUNITY_MESSAGE_MESSAGE_ID = "EDIT_COMMUNITY_MESSAGE_MESSAGE_ID"
    const val EDIT_COMMUNITY_MESSAGE_THREAD_ID = "EDIT_COMMUNITY_MESSAGE_THREAD_ID"

    //region Static Constructors
    fun createIntent(context: Context, threadId: Int, messageId: Int?): Intent = Intent(context, EditCommunityMessageActivity::class.java).apply {
      val extras = Bundle()

      extras.putInt(EDIT_COMMUNITY_MESSAGE_THREAD_ID, threadId)

      if (messageId != null) {
        extras.putInt(EDIT_COMMUNITY_MESSAGE_MESSAGE_ID, messageId)
      }

      putExtras(extras)
    }
    //endregion
  }
}
