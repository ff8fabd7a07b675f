package app.di

import app.logging.Logger
import app.training.db.TrainingTypeTable
import app.sync.trainings.TrainingTypeHandler
import q.c.a.f_2
import q.c.a.k0.i_2

class ReviewCacheFactory : (i_2<*>) -> TrainingTypeHandler {
    override fun invoke(scope: i_2<*>): TrainingTypeHandler {
        val dao: Logger = scope.c().a(f_2(Logger::class.java), null)
        val db: TrainingTypeTable = scope.c().a(f_2(TrainingTypeTable::class.java), null)
        // Order must match TrainingTypeHandler's constructor: the Logger first, then
        // TrainingTypeTable.
        return TrainingTypeHandler(dao, db)
    }
}
