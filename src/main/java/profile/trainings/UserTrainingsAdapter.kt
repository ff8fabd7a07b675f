/*
 * Supplies user training rows to a list by inflating the skill row layout for each holder, keying
 * entities by their id and binding the entity at each position through updateWithEntity.
 */
package profile.trainings

import adapter.list.EntityAdapter
import app.mobile.common.ui.viewholder.updateWithEntity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.core.model.profile.trainings.UserTraining
import com.branera.branera.R.layout as LayoutRes

class UserTrainingsAdapter : EntityAdapter<UserTraining, UserTrainingViewHolder, String>() {

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): UserTrainingViewHolder {
        return UserTrainingViewHolder(LayoutInflater.from(parent.context).inflate(LayoutRes.viewholder_user_skill, parent, false))
    }

    /**
     * A training without an id gives a null key.
     */
    override fun getIdFrom(entity: UserTraining?): String? = entity?.id

    override fun onBindViewHolder(holder: UserTrainingViewHolder, position: Int) {
        // getItemAt supplies the entity for this position, and the two zeros are passed as they
        // stand.
        holder.updateWithEntity(getItemAt(position), 0, 0)
    }
}
