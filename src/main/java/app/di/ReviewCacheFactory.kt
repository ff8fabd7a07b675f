/*
 * Builds a TrainingTypeHandler from a Logger and a TrainingTypeTable, both resolved without a tag.
 */
package app.di

import app.logging.Logger
import app.training.db.TrainingTypeTable
import app.sync.trainings.TrainingTypeHandler
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

class ReviewCacheFactory : (NoArgBindingKodein<*>) -> TrainingTypeHandler {
    override fun invoke(scope: NoArgBindingKodein<*>): TrainingTypeHandler {
        val dao: Logger = scope.dkodein.Instance(TT(Logger::class.java), null)
        val db: TrainingTypeTable = scope.dkodein.Instance(TT(TrainingTypeTable::class.java), null)
        // The Logger comes first and the table second, matching the handler's constructor order.
        return TrainingTypeHandler(dao, db)
    }
}
