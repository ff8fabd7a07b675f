/*
 * Binds one plan-comparison row: a title, then a paid and a free value, each shown as text, as a
 * checkmark or not at all. Tapping the title row shows the feature's description in a toast. The
 * visibility changes are queued on the row's view, so they run after binding returns rather than
 * during it.
 */
package app.plan.comparison

import adapter.list.EntityViewHolder
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.branera.branera.R
import app.util.SnackbarHelper as ViewUtils
import com.branera.core.model.plans.PlanFeature

class PlanComparisonViewHolder constructor(itemView: View) : EntityViewHolder<PlanFeature>(itemView) {

    override fun updateView(entity: PlanFeature?) {
        itemView.findViewById<TextView>(R.id.viewholder_plan_comparison_title)?.text = entity?.title
        // A missing paid value falls back to "1", which shows the checkmark.
        val paidFeature = entity?.paid ?: "1"
        bindFeatureValue(paidFeature,
                itemView.findViewById(R.id.viewholder_plan_comparison_paid_textview),
                itemView.findViewById<ImageView>(R.id.viewholder_plan_comparison_paid_checkmark))
        // A missing free value falls back to empty, which hides both the text and the checkmark.
        val freeFeature = entity?.free ?: ""
        bindFeatureValue(freeFeature,
                itemView.findViewById(R.id.viewholder_plan_comparison_free_textview),
                itemView.findViewById<ImageView>(R.id.viewholder_plan_comparison_free_checkmark))
        // The listener reads the holder's current entity when tapped, not the parameter, so a
        // recycled row shows its latest feature.
        itemView.findViewById<RelativeLayout>(R.id.viewholder_plan_comparison_title_root)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Toast.makeText(itemView.context, this@PlanComparisonViewHolder.entity?.description, Toast.LENGTH_LONG).show()
            }
        })
    }


    fun bindFeatureValue(value: String, textView: TextView?, checkmarkView: View?) {
        // Posting defers the work to the view's message queue, after the current bind returns.
        itemView.post(FeatureValueRunnable(value, textView, checkmarkView))
    }

    /**
     * Captures the value and target views at bind time. Null views are skipped in every branch.
     */
    class FeatureValueRunnable(private val value:String, private val textView: TextView?, private val checkmarkView: View?):Runnable{
        override fun run() {
            // "1" marks an included feature: show the checkmark instead of text
            if(value == "1"){
                textView?.let { ViewUtils.setVisibilityIfNeeded(it, View.GONE) }
                checkmarkView?.let { ViewUtils.setVisibilityIfNeeded(it, View.VISIBLE) }
            }
            else if (value.isNotBlank()) {
                textView?.let { view ->
                    ViewUtils.setVisibilityIfNeeded(view, View.VISIBLE)
                    view.text = value
                }
                checkmarkView?.let { ViewUtils.setVisibilityIfNeeded(it, View.GONE) }
            }
            else{
                textView?.let { ViewUtils.setVisibilityIfNeeded(it, View.GONE) }
                checkmarkView?.let { ViewUtils.setVisibilityIfNeeded(it, View.GONE) }
            }
        }
    }
}
