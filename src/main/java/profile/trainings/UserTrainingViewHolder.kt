/*
 * Fills one user training row by putting the training type name, the provider and the formatted
 * start date into three text views of the skill row layout.
 */
package profile.trainings

import android.view.View
import android.widget.TextView
import adapter.list.EntityViewHolder
import app.util.TimeFormat
import app.dialog.ViewIds
import com.branera.core.model.profile.trainings.UserTraining

class UserTrainingViewHolder(itemView: View) : EntityViewHolder<UserTraining>(itemView) {

    /**
     * Each lookup is null-safe: a missing view is skipped, and a null entity sets the name and
     * provider labels to null.
     */
    override fun updateView(entity: UserTraining?) {
        itemView.findViewById<TextView?>(ViewIds.viewholder_user_skill_skill_name)?.text = entity?.trainingType?.name
        itemView.findViewById<TextView?>(ViewIds.viewholder_user_skill_level)?.text = entity?.provider
        itemView.findViewById<TextView?>(ViewIds.viewholder_user_skill_level_duration)?.text = TimeFormat.formatJodaToMonthDayYear(entity?.start)
    }

}
