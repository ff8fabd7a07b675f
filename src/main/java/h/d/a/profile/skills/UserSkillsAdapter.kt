/*
 * Shows user skills as rows inflated from the viewholder_user_skill layout, and identifies each
 * item by its id string.
 */
package h.d.a.profile.skills

import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.branera.R.layout as LayoutRes
import adapter.list.EntityAdapter
import app.mobile.common.ui.viewholder.updateWithEntity
import com.branera.core.model.profile.skills.UserSkill

class UserSkillsAdapter : EntityAdapter<UserSkill, UserSkillViewHolder, String>() {

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): UserSkillViewHolder =
        UserSkillViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutRes.viewholder_user_skill,
                parent,
                false
            )
        )

    /**
     * A null entity or a null id both give a null identifier.
     */
    override fun getIdFrom(entity: UserSkill?): String? {
        return entity?.id
    }

    override fun onBindViewHolder(holder: UserSkillViewHolder, position: Int) {
        // Binds each row by passing the item at this position to updateWithEntity, with both extra
        // arguments fixed at zero.
        holder.updateWithEntity(getItemAt(position), 0, 0)
    }
}
