/*
 * Sends a feedback message as a sync command and reports the outcome to a view. The presenter
 * builds the subject and body, fills in the injected command, and starts a sync with it. It then
 * tells the view that the message was submitted. A later SyncDataEvent decides whether the view
 * shows success or an error.
 */
package app.feedback

import app.events.sync.data.SyncDataEvent
import app.storage.scope.CoroutineContextProvider
import h.d.a.v0.c.feedback.SendFeedbackCommand
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedbackPresenter(
  provider: SyncServiceProvider,
  view: FeedbackView,
  coroutineContextProvider: CoroutineContextProvider,
  private val feedbackCommand: SendFeedbackCommand,
  private val troubleLoggingIn: Boolean,
  private val emulation: Boolean
) : BaseSyncPresenter<FeedbackPresenter.FeedbackView>(provider, view, coroutineContextProvider) {

  interface FeedbackView {
    fun onSubmitted()

    fun showError()

    fun showSuccess()
  }

  fun sendFeedbackEmail(email: String, subject: String, body: String, deviceInfo: String) {
    // The device info follows the user's text after blank lines and a banner, so the two stay
    // apart.
    val fullBody = with(StringBuilder()) {
      append(body)
      append("\n\n\n\n")
      append("--------------------------------------------\n")
      append("----- Additional Mobile Info -----\n")
      append("--------------------------------------------\n")
      append("\n")
      append(deviceInfo)
    }.toString()

    // The prefix depends on the screen, and login help wins if both flags are set: for example,
    // subject "Bug" becomes "[Android][Login Help] Bug".
    val fullSubject = when {
      troubleLoggingIn -> "[Android][Login Help]"
      emulation -> "[Android][Emulation]"
      else -> "[Android]"
    }.let { "$it $subject" }

    with(feedbackCommand) {
      name = ""
      this.email = email
      this.subject = fullSubject
      this.body = fullBody
      tags.addAll(listOf("viamobile", "android"))
    }

    // Nobody is signed in on the sign-in and emulator screens: the command needs no credentials.
    if (troubleLoggingIn || emulation) startSync(SyncDataEvent(), listOf(feedbackCommand))
    else startSyncAlternate(SyncDataEvent(), listOf(feedbackCommand))
    view?.onSubmitted()
  }


  companion object {
    const val customFieldId = 25118083L
  }

  /**
   * Delivered on the main thread, since it calls the view.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: SyncDataEvent) {
    if (event.isSuccessful) {
      view?.showSuccess()
    } else {
      view?.showError()
    }
  }
}
