package h.d.a.s0.ssologin

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.branera.branera.R
import app.fragment.BaseViewFragment
import app.session.UserSession
import app.util.AppUtils
import com.branera.core.launcher.LauncherActivity

/*
 *
 * This dialog is presented when the user has to log in again with SSO. The log back in button
 * logs the user out and returns them to the launcher screen.
 *
 */
class SsoLoginRequiredDialog(private val session: UserSession) : BaseViewFragment() {
    override val canBeReplacedByNewDialog: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps this instance across configuration changes so the session passed to the
        // constructor is not lost.
        retainInstance = true
        // The user cannot dismiss it; the button is the only way out.
        isCancelable = false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_sso_login_required, container, false)

        view.findViewById<TextView>(R.id.dialog_sso_login_required_textview)?.let { tv ->
            tv.text = AppUtils.convertHtmlToSpannable(getString(R.string.sso_login_required_text))
        }

        view.findViewById<Button>(R.id.dialog_sso_login_required_button).setOnClickListener {
            // Logs out before opening the launcher, and finishing the activity drops it from the
            // back stack.
            session.onLogout()
            val intent = Intent(activity, LauncherActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }

        return view
    }
}
