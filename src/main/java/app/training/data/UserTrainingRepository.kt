/*
 * Reads and writes user trainings through UserTrainingTable, filling in each training's
 * TrainingType from TrainingTypeTable on read and saving that type alongside on write. clearAll
 * and delete affect only the training table, so type rows remain.
 */
package app.training.data

import com.pushtorefresh.storio3.sqlite.operations.put.PutResult as SaveResult
import app.storage.tables.EntityWriter
import app.training.db.TrainingTypeTable
import app.training.db.UserTrainingTable
import com.branera.core.model.profile.trainings.UserTraining

class UserTrainingRepository(private val userTrainingsDao: UserTrainingTable,
                                 private val trainingTypeDao: TrainingTypeTable) : EntityWriter<UserTraining> {


    override fun clearAll() {
        userTrainingsDao.clearAll()
    }

    override fun delete(model: UserTraining) {
        userTrainingsDao.delete(model)
    }


    /**
     * Overwrites trainingType with whatever the type table returns for trainingTypeId.
     */
    private fun attachTrainingType(training: UserTraining) {
        training.trainingType = trainingTypeDao.findById(training.trainingTypeId)
    }

    fun findTraining(id: String?): UserTraining? {
        val training = userTrainingsDao.findById(id)
        return if (training != null) {
            attachTrainingType(training)
            training
        } else {
            null
        }
    }

    /**
     * licenseId is passed as the user id. The table's list is returned with each element's type
     * attached in place.
     */
    fun findAllTrainings(licenseId: String?): List<UserTraining> {
        val trainings = userTrainingsDao.findByUserId(licenseId)
        trainings.forEach {
            attachTrainingType(it)
        }
        return trainings
    }

    /**
     * An attached type's id takes precedence over the stored trainingTypeId; without one, the
     * stored id is kept. The type row is written before the training, and only the training's
     * PutResult is returned.
     */
    override fun insertOrUpdate(model: UserTraining): SaveResult {
        model.trainingTypeId = model.trainingType?.id ?: model.trainingTypeId
        model.trainingType?.let { type ->
            trainingTypeDao.insertOrUpdate(type)
        }
        return userTrainingsDao.insertOrUpdate(model)
    }

}
