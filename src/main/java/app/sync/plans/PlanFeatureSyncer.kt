/*
 * Syncs plan features through the generic keyed handler, giving it every stored feature as the
 * local set and each feature's integer id as its key.
 */
package app.sync.plans

import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.core.model.plans.PlanFeature

import app.parsing.handler.KeyedEntityHandler
import app.plans.storage.PlanFeatureTable

class PlanFeatureSyncer(objectMapper: ObjectMapper, dao: PlanFeatureTable) : KeyedEntityHandler<PlanFeature, PlanFeatureTable, Int>(objectMapper, dao, PlanFeature::class.java) {

    override fun loadEntities(): List<PlanFeature> {
        return dao.getAll()
    }

    override fun getKeyFor(entity: PlanFeature): Int? {
        return entity.id
    }

}
