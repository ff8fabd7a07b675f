/*
 * Shows a short toast thanking the user for updating their recovery email, using the given
 * activity as context.
 */
package h.d.a.s0.ssoupdate

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.branera.branera.R

class RecoveryThanksRunnable(private val ctx: FragmentActivity) : Runnable {
    override fun run() {
        Toast.makeText(
            ctx,
            R.string.sso_update_recovery_thanks,
            Toast.LENGTH_SHORT
        ).show()
    }
}
