/*
 * Hosts the certificate list screen. It inflates the list layout, wires a floating button that
 * opens the create screen, and hands itself to UserCertificatesListView as the host for the list's
 * dialogs and navigation. Both create and modify screens are started from the activity with one
 * shared request code, so their results reach the activity's onActivityResult, not this
 * fragment's. Once the view exists, the list refreshes with the value returned by
 * consumeFirstLoad().
 */
package app.profile.certificates

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.branera.branera.R
import analytics.event.TrackedEvent
import app.analytics.screen.certificate.UserCertificateListScreen
import app.base.CastFragment
import app.dialog.showDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.branera.core.profile.certificates.UserCertificatesListView
import com.branera.core.profile.certificates.create.UserCertificateCreateActivity
import org.kodein.di.Kodein

class UserCertificatesFragment : CastFragment(),
        UserCertificatesListView.DialogHost {

    override val isHomeEnabled = true
    override val fragmentTitle = R.string.content_user_profile_certificates_title

    override val fragmentTag: String = UserCertificatesFragment::class.java.simpleName

    /**
     * The lazy child container only extends the parent's bindings and adds none of its own.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_user_certificates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyMediaRouteIconColor(Color.WHITE)

        this.view?.findViewById<FloatingActionButton>(R.id.fragment_user_certificates_list_new_skill)?.setOnClickListener {
            // activity?.let skips the launch while the fragment is detached.
            activity?.let { ctx ->
                ctx.startActivityForResult(UserCertificateCreateActivity.createIntent(ctx, null), USER_CERTIFICATE_CREATE_MODIFY_REQUEST)
            }
        }

        // The host is assigned before the refresh below, so dialogs and navigation the list raises
        // during loading reach this fragment.
        this.view?.findViewById<UserCertificatesListView>(R.id.fragment_user_certificates_list_view)?.viewParent = this

        this.view?.findViewById<UserCertificatesListView>(R.id.fragment_user_certificates_list_view)?.refreshCertificates(consumeFirstLoad())
    }

    override fun showDialog(builder: AlertDialog.Builder) {
        showDialog(this, builder)
    }

    override fun navigateTo(intent: Intent) {
        activity?.startActivityForResult(intent, USER_CERTIFICATE_CREATE_MODIFY_REQUEST)
    }

    companion object {
        const val USER_CERTIFICATE_CREATE_MODIFY_REQUEST = 0xCDCD
    }

    override fun getDefaultAnalyticsEvent(): TrackedEvent {
        return UserCertificateListScreen()
    }
}
