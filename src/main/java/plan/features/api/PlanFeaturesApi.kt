package plan.features.api

import com.branera.core.model.auth.MultiAuthProvider
import o.g0

interface PlanFeaturesApi {
    /**
     * Takes the caller's auth model; PlanFeatures implements this.
     */
    fun fetchFeatures(authenticationModel: MultiAuthProvider): r.b<g0>
}
