/*
 * Fills a result row's domain list. populateDomains first empties the LinearLayout found under the
 * domain-list root id. It then inflates one domain item row for each ExamResult, in list order,
 * and appends it. Each row shows a one-based number, the domain name (empty when absent) and the
 * score followed by a percent sign.
 */
package app.exam.ui.results

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ids.ViewIdConstants
import com.branera.branera.R
import com.branera.branera.model.ca.exam.ExamResult

internal class ExamDomainResultViewHolder(itemView: View) : ExamResultViewHolder(itemView) {
    private fun createDomainView(index: Int, examGradedDomain: ExamResult): View {
        // Passing the list as parent with attachToRoot false gives the row that parent's layout
        // params without attaching it, so populateDomains can add it itself.
        val domainItemView = LayoutInflater.from(itemView.context).inflate(
                R.layout.content_exam_results_domain_item,
                itemView.findViewById<LinearLayout>(ViewIdConstants.activity_exam_results_domain_list_root), false)
        // index is zero-based, so the first domain shows number 1.
        domainItemView.findViewById<TextView>(
                ViewIdConstants.content_exam_results_domain_item_number)?.text = itemView.context.getString(
                R.string.content_exam_results_domain_number,
                index + 1)
        domainItemView.findViewById<TextView>(
                ViewIdConstants.content_exam_results_domain_item_title)?.text = examGradedDomain.domain?.name ?: ""
        domainItemView.findViewById<TextView>(
                ViewIdConstants.content_exam_results_domain_item_grade)?.text = "${examGradedDomain.score}%"
        return domainItemView
    }

    internal fun populateDomains(domains: List<ExamResult>?) {
        // Clearing first keeps a rebound holder from stacking rows left from an earlier result. A
        // null list leaves the container empty.
        itemView.findViewById<LinearLayout>(
                ViewIdConstants.activity_exam_results_domain_list_root)?.removeAllViews()
        domains?.forEachIndexed { i, exam ->
            itemView.findViewById<LinearLayout>(
                    ViewIdConstants.activity_exam_results_domain_list_root)?.addView(
                    createDomainView(
                            i,
                            exam))
        }
    }
}
