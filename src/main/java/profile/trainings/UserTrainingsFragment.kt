/*
 * Hosts the user trainings screen by inflating its layout, wiring a floating button that opens the
 * create screen and handing itself to the list view before asking it to load. The list view calls
 * back into displayDialog and navigateTo. Both the button and navigateTo start activities through
 * the host activity with the same request code, so results arrive at the activity's result handler
 * rather than this fragment's.
 */
package profile.trainings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import analytics.event.TrackedEvent
import app.analytics.screen.training.UserTrainingListScreen
import app.base.CastFragment
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.branera.core.profile.trainings.UserTrainingsListView
import com.branera.core.profile.trainings.create.UserTrainingCreateActivity
import org.kodein.di.Kodein

class UserTrainingsFragment : CastFragment(), UserTrainingsListView.DialogHost {

    /**
     * The lazy container only extends the parent container and adds no bindings of its own.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override val isHomeEnabled: Boolean = true
    override val fragmentTitle: Int = StringRes.content_user_profile_trainings_title
    override val fragmentTag: String = UserTrainingsFragment::class.java.simpleName

    override fun getDefaultAnalyticsEvent(): TrackedEvent = UserTrainingListScreen()

    override fun displayDialog(builder: AlertDialog.Builder) {
        showDialog(builder)
    }

    override fun navigateTo(intent: Intent) {
        // When the fragment is detached, activity is null and nothing starts.
        activity?.startActivityForResult(intent, USER_TRAINING_CREATE_MODIFY_REQUEST)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_user_trainings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 0xffffffff is opaque white in ARGB; it is too large for an Int literal, so toInt
        // converts the Long to the matching signed Int.
        applyMediaRouteIconColor(0xffffffff.toInt())

        view.findViewById<FloatingActionButton?>(ViewIds.fragment_user_trainings_list_new_skill)?.setOnClickListener {
            activity?.run {
                startActivityForResult(UserTrainingCreateActivity.createIntent(this, null), USER_TRAINING_CREATE_MODIFY_REQUEST)
            }
        }

        // viewParent is set before refreshData so that the list view can already reach this host
        // when it loads. Each line looks the view up separately, so a missing view only skips that
        // step.
        view.findViewById<UserTrainingsListView?>(ViewIds.fragment_user_trainings_list_view)?.viewParent = this
        view.findViewById<UserTrainingsListView?>(ViewIds.fragment_user_trainings_list_view)?.refreshData(consumeFirstLoad())
    }

    companion object {
        /**
         * This code is shared by the create button and navigateTo, so one result check covers both
         * the create and modify flows.
         */
        const val USER_TRAINING_CREATE_MODIFY_REQUEST = 57821
    }
}
