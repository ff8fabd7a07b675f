/*
 * Saves and loads a Lab as a tree over four tables: the lab, its videos, its tasks and each task's
 * tests. Writing stamps parent ids on children before storing them, loading reads the lab row and
 * then refills its child lists, and deleting removes children before their parent.
 */
package app.lab.store

import app.lab.db.LabTable
import app.lab.db.LabTaskTable
import app.lab.db.LabTaskTestTable
import app.lab.db.LabVideoTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult as SaveResult
import app.storage.tables.EntityWriter
import com.branera.branera.model.ca.Lab
import com.branera.branera.model.ca.LabTask
import com.branera.branera.model.ca.LabTaskTest
import com.branera.branera.model.ca.LabVideo

class LabRepository(
    val labDao: LabTable,
    val labTaskDao: LabTaskTable,
    val labTaskTestDao: LabTaskTestTable,
    val labVideoDao: LabVideoTable
) : EntityWriter<Lab> {
    /**
     * Children are written before the lab row, tests before their tasks, and the result returned
     * is that of the lab put alone.
     */
    override fun insertOrUpdate(model: Lab): SaveResult {
        model.videos.forEach { video ->
            video.attachedId = model.id
        }

        labVideoDao.putAll(model.videos)

        model.tasks.forEach { task ->
            task.labId = model.id

            task.serverTests.forEach { testsServer ->
                testsServer.labTaskId = task.id
            }

            labTaskTestDao.putAll(task.serverTests)
        }

        labTaskDao.putAll(model.tasks)

        return labDao.insertOrUpdate(model)
    }

    /**
     * Returns null with no children loaded when no lab row is found.
     */
    fun findById(labId: String?): Lab? {
        val lab = labDao.findLabById(labId)

        attachChildren(lab)

        return lab;
    }


    /**
     * Appends to the lab's existing lists rather than replacing them.
     */
    private fun attachChildren(lab: Lab?) {
        lab?.let { lab ->
            lab.videos.addAll(labVideoDao.queryByAttachedId(lab.id))
            lab.tasks.addAll(labTaskDao.findTasksByLabId(lab.id).also { tasks ->
                tasks.forEach { task ->
                    task.serverTests.addAll(labTaskTestDao.queryByLabTaskId(task.id))
                }
            })
        }
    }

    /**
     * Removes only the videos, tasks and tests held in the model's lists, so stored children not
     * loaded into it stay.
     */
    override fun delete(model: Lab) {
        model.videos.forEach { video ->
            deleteVideo(video)
        }

        model.tasks.forEach { task ->
            deleteTask(task)
        }

        labDao.delete(model)
    }

    fun deleteTask(task: LabTask) {
        task.serverTests.forEach { test ->
            deleteTaskTest(test)
        }

        labTaskDao.delete(task)
    }

    fun deleteTaskTest(test: LabTaskTest) {
        labTaskTestDao.delete(test)
    }

    fun deleteVideo(video: LabVideo) {
        labVideoDao.delete(video)
    }

    override fun clearAll() {
        labDao.clearAll()
        labTaskDao.clearAll()
        labTaskTestDao.clearAll()
        labVideoDao.clearAll()
    }
}
