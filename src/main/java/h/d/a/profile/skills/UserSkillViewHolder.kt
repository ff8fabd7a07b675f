/*
 * Binds one user skill to its row: the skill type name and level name go into two text views, and
 * the duration's string resource goes into a third.
 */
package h.d.a.profile.skills

import android.view.View
import android.widget.TextView
import app.dialog.ViewIds
import adapter.list.EntityViewHolder
import com.branera.core.model.profile.skills.UserSkill

class UserSkillViewHolder(itemView: View) : EntityViewHolder<UserSkill>(itemView) {

    override fun updateView(entity: UserSkill?) {
        itemView.findViewById<TextView>(ViewIds.viewholder_user_skill_skill_name)
            ?.text = entity?.skillType?.name

        itemView.findViewById<TextView>(ViewIds.viewholder_user_skill_level)
            ?.text = entity?.skillLevel?.name

        // When duration or its textRes is null, this block does not run, so the duration view is
        // not touched.
        entity?.duration?.textRes?.apply {
            itemView.findViewById<TextView>(ViewIds.viewholder_user_skill_level_duration)
                ?.setText(this)
        }
    }
}
