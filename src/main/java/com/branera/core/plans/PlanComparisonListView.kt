/*
 * Shows plan features in a recycler view. Inflating the layout attaches the list, and then a
 * controller from this view's own Kodein container loads the features. The controller calls back
 * into showPlanFeatures, which passes them to the adapter. The view itself is the controller's
 * display target.
 */
package com.branera.core.plans

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.branera.branera.R
import app.plan.comparison.PlanComparisonAdapter as PlanComparisonListAdapter
import app.plan.comparison.PlanFeaturesPresenter as PlanComparisonListViewController
import com.branera.core.model.keyword.Key
import com.branera.core.model.plans.PlanFeature
import com.branera.core.util.RecyclerViewInitializer
import com.branera.core.widget.recyclerview.CoreRecyclerView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class PlanComparisonListView : LinearLayout, PlanComparisonListViewController.PlanFeaturesView, KodeinAware {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors end here, so initView runs once per view. Kotlin runs the property
     * initializers below before this body, so the Kodein delegates already exist when initView
     * reads them.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private val parentKodein: Kodein by closestKodein()

    /**
     * The container is built on first use and inherits every binding of the nearest parent
     * container. It adds a controller tied to this view and a fresh adapter.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        bind<PlanComparisonListViewController>() with provider { PlanComparisonListViewController(instance(), this@PlanComparisonListView, instance(), instance(), instance()) }
        bind<PlanComparisonListAdapter>() with provider { PlanComparisonListAdapter() }
    }

    private val controller: PlanComparisonListViewController by instance()
    private val adapter: PlanComparisonListAdapter by instance()

    private fun initView() {
        inflate(context, R.layout.content_plan_comparison_list_view, this)
        setupRecyclerView()
        // The recycler view gets its adapter first, so features delivered by the controller land
        // in a list that is already attached.
        controller.loadPlanFeatures(true)
    }

    private fun setupRecyclerView() {
        RecyclerViewInitializer.initRecyclerView(context, findViewById<CoreRecyclerView>(R.id.content_plan_comparison_list_view_recyclerview), adapter)
    }

    /**
     * The controller calls this with the loaded features, and refreshList replaces the adapter's
     * contents with them.
     */
    override fun showPlanFeatures(list: List<PlanFeature>) {
        adapter.refreshList(list)
    }

    override fun showError(error: Key) {
    }

}
