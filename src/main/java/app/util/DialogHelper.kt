/*
 * Builds AlertDialog builders whose buttons forward clicks to a ChoiceCallback, plus a ready-made
 * continue-or-beginning variant for video playback. createChoiceDialog adds a button only for
 * non-empty text. Each button is wired to a small listener class that calls the matching callback
 * method. Callers must still call show or create on the returned builder.
 */
package app.util

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.branera.branera.R
import app.fragment.core.CoreMobileFragment
import androidx.appcompat.app.AlertDialog

object DialogHelper {

    interface ChoiceCallback {
        fun onPositive()
        fun onNeutral()
        fun onNegative()
    }

    /**
     * Null or empty button text leaves that button out. A null callback still produces buttons,
     * but their clicks reach no callback.
     */
    fun createChoiceDialog(context: Context, title: String?, positiveText: String?,
                           neutralText: String?, negativeText: String?,
                           choiceCallback: ChoiceCallback?
    ): AlertDialog.Builder {
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)

        builder.setTitle(title)

        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, PositiveClickListener(choiceCallback))
        }

        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, NeutralClickListener(choiceCallback))
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, NegativeClickListener(choiceCallback))
        }

        return builder
    }

    /**
     * Returns null when the fragment or its activity is missing. Progress is in milliseconds and
     * is divided by 1000 before formatting, so 95000 is formatted as 95 seconds in the positive
     * label. The neutral button gets the beginning label, and no negative button is added.
     */
    fun showContinueDialog(fragment: CoreMobileFragment?, title: String, progress: Long, choiceCallback: ChoiceCallback): AlertDialog.Builder? {
        return if (fragment != null) {
            fragment.activity?.let { activity ->
                createChoiceDialog(activity, title,
                    activity.getString(R.string.dialog_video_option_continue,
                        TimeFormat.durationToMinutesSeconds(progress / 1000, false)),
                    activity.getString(R.string.dialog_video_option_beginning),
                    null, choiceCallback)
            }
        } else {
            null
        }
    }

    class PositiveClickListener(private val choiceCallback: ChoiceCallback?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            choiceCallback?.onPositive()
        }
    }

    class NeutralClickListener(private val choiceCallback: ChoiceCallback?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            choiceCallback?.onNeutral()
        }
    }

    class NegativeClickListener(private val choiceCallback: ChoiceCallback?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            choiceCallback?.onNegative()
        }
    }
}
