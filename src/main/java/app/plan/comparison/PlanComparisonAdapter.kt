/*
 * Shows plan features as a list, inflating one comparison row per feature and binding each row
 * through its holder's updateWithEntity call.
 */
package app.plan.comparison

import adapter.list.EntityAdapter
import app.mobile.common.ui.viewholder.updateWithEntity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.branera.R
import com.branera.core.model.plans.PlanFeature

class PlanComparisonAdapter : EntityAdapter<PlanFeature, PlanComparisonViewHolder, Int>() {
    override fun constructViewHolder(parent: ViewGroup, viewType: Int) =
        PlanComparisonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_plan_comparison, parent, false))

    override fun onBindViewHolder(holder: PlanComparisonViewHolder, position: Int) {
        holder.updateWithEntity(getItemAt(position))
    }

    /**
     * A feature's id is its stable item id, and it is null when the entity is null.
     */
    override fun getIdFrom(entity: PlanFeature?) = entity?.id
}
