/*
 * Starts the video screen for a syllabus item. openVideoFromFragment does nothing when the
 * fragment, its activity or the item is null; otherwise startVideo launches, for a result, the
 * intent that createVideoIntent builds through LAVideo4Activity.createIntent.
 */
package h.d.b.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import analytics.Indexed
import app.fragment.core.CoreMobileFragment
import com.branera.branera.model.SyllabusItem
import com.branera.branera.video4.LAVideo4Activity

object VideoNavigator {
    fun startVideo(
        activity: Activity,
        syllabusItem: SyllabusItem,
        changeProgress: Boolean,
        navigationMethod: Indexed
    ) {
        // Request code 0 is what the calling activity's onActivityResult receives.
        activity.startActivityForResult(
            createVideoIntent(activity, changeProgress, syllabusItem, navigationMethod), 0
        )
    }

    fun createVideoIntent(
        context: Context,
        changeProgress: Boolean,
        syllabusItem: SyllabusItem,
        navigationMethod: Indexed
    ): Intent {
        // The fourth argument is always false on this path.
        return LAVideo4Activity.createIntent(
            context, changeProgress, syllabusItem, false, navigationMethod = navigationMethod
        )
    }

    fun openVideoFromFragment(
        fragment: CoreMobileFragment?,
        syllabusItem: SyllabusItem?,
        changeProgress: Boolean,
        navigationMethod: Indexed
    ) {
        val activity = fragment?.activity ?: return
        if (syllabusItem == null) return
        startVideo(activity, syllabusItem, changeProgress, navigationMethod)
    }
}
