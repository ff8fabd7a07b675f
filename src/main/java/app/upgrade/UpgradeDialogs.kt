package app.upgrade

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialog.DialogHost
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds

/**
 * Utility class for generating subscription dialogs
 */
object UpgradeDialogs {
    /**
     * The access type to show the message appropriately
     */
    enum class AccessType {
        /**
         * Only CONTENT picks the content message. Any other value shows the feature message.
         */
        FEATURE, CONTENT
    }

    /**
     * Create a request dialog for showing a message with a learn more button
     * @param root the viewgroup
     * @param learnMoreIntent the intent to show upon clicking the `learn more` button
     * @param accessType decides which message is shown
     */
    fun createDialog(
        root: ViewGroup,
        learnMoreIntent: Intent,
        accessType: AccessType
    ): DialogHost.CoreDialogBuilder {
        val context = root.context

        val builder = AlertDialog.Builder(context)

        val dialogView = LayoutInflater.from(context)
            .inflate(
                LayoutRes.dialog_upgrade_subscription,
                root,
                false
            )

        val messageTextView = dialogView.findViewById<TextView>(ViewIds.dialog_upgrade_subscription_message)
        messageTextView?.apply {
            if (accessType == AccessType.CONTENT) {
                setText(StringRes.upgrade_subscription_content_message)
            } else {
                setText(StringRes.upgrade_subscription_feature_message)
            }
        }

        // The builder is returned unbuilt. DialogHost creates and shows the dialog.
        builder.setView(dialogView)

        val dialogActions =
            DialogActions(
                context = context,
                learnMoreIntent = learnMoreIntent
            )

        return DialogHost.CoreDialogBuilder(
            builder = builder,
            postShowAdjustments = dialogActions
        )
    }

    /**
     * Actions to perform for setting up the dialog
     */
    private class DialogActions(
        private val context: Context,
        private val learnMoreIntent: Intent
    ) : DialogHost.PostShowCallback {
        /**
         * Buttons are looked up only after show, because the dialog's content views do not exist
         * before then. A missing button is skipped silently.
         */
        override fun onShown(dialog: AlertDialog?) {
            dialog?.apply shownDialog@{
                findViewById<Button?>(ViewIds.dialog_upgrade_subscription_negative_button)?.apply {
                    setOnClickListener(DismissListener(this@shownDialog))
                }
            }

            dialog?.apply shownDialog@{
                findViewById<Button?>(ViewIds.dialog_upgrade_subscription_positive_button)?.apply {
                    setOnClickListener {
                        // The intent is started with the context of the root passed to
                        // createDialog. The dialog is dismissed only after the start call returns.
                        context.startActivity(learnMoreIntent)
                        this@shownDialog.dismiss()
                    }
                }
            }
        }

        /**
         * The negative button only dismisses and launches nothing.
         */
        private class DismissListener(
            private val dialog: AlertDialog
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        }
    }

}
