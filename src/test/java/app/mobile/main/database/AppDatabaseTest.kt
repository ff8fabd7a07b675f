/*
 * Exercises the app's StorIO-backed database. openDatabase builds and initialises
 * AppDatabaseHelper, and getResolver returns typed tables that are cast to reach table-specific
 * reads. The tests cover saving and reading rows, the retry count of queued commands, and
 * migration. The migration test writes through the legacy AppDatabase DAOs, copies with
 * DatabaseMigrator, and checks that rows moved out of the legacy store.
 */
package app.mobile.main.database

import app.database.migration.DatabaseMigrator
import app.learning.mobile.db.AppDatabase
import app.storage.tables.QueuedCommandTable
import app.storage.tables.SavedItemTable
import app.lab.db.LabVideoTable
import com.branera.branera.model.ca.LabVideo
import com.branera.branera.model.param.LAParameterConverter
import org.joda.time.DateTime
import com.branera.core.model.QueuedCommand
import com.branera.core.model.SavedItem
import com.branera.core.model.SavedItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * initStorIOSQLite runs before any getResolver call, which is why every test opens the
     * database through this function.
     */
    private fun openDatabase() = AppDatabaseHelper(context).apply { initStorIOSQLite(context, LAParameterConverter()) }

    /**
     * This builds a downloaded video saved item whose path is derived from its id, so "7" gives
     * /videos/7.crypt.
     */
    private fun video(id: String) = SavedItem(savedItemType = SavedItemType.VIDEO, savedItemId = id, savedItemPath = "/videos/$id.crypt", isDownloaded = true)

    @Test
    fun storesAndReadsSavedItemsAndQueuedCommands() {
        val database = openDatabase()
        val savedItems = database.getResolver(SavedItem::class.java) as SavedItemTable
        savedItems.insertOrUpdate(video("7"))
        val read = savedItems.getItemById("7", SavedItemType.VIDEO)!!
        assertEquals("/videos/7.crypt", read.savedItemPath)
        assertTrue(read.isDownloaded)

        val commands = database.getResolver(QueuedCommand::class.java) as QueuedCommandTable
        // The id from the insert result is used to read the same row back.
        val id = commands.insertOrUpdate(QueuedCommand(payload = "{\"id\":3}", syncHandlerClassName = "SendRating")).insertedId()
        assertEquals("{\"id\":3}", commands.findById(id)!!.payload)
    }

    @Test
    fun aCommandSavedThreeTimesIsDroppedOnTheNextRead() {
        val commands = openDatabase().getResolver(QueuedCommand::class.java) as QueuedCommandTable
        val command = QueuedCommand(payload = "{}", syncHandlerClassName = "SendRating")
        // The generated id is stored on the object, so the next insertOrUpdate writes to the same
        // row.
        command.id = commands.insertOrUpdate(command).insertedId()
        commands.insertOrUpdate(command)
        // After one insert and one update, the pending read shows an execution count of 2.
        assertEquals(listOf(2), commands.getPendingCommands().map { it.executionCount })

        // Even with executionCount set to 0 on the copy, this third save makes the next pending
        // read return nothing and removes the row.
        commands.insertOrUpdate(command.copy(executionCount = 0))
        assertTrue(commands.getPendingCommands().isEmpty())
        assertNull(commands.findById(command.id))
    }

    @Test
    fun migrationCarriesLegacyRowsIntoTheCurrentDatabase() {
        // Legacy rows are written through the old AppDatabase DAOs.
        val legacy = AppDatabase(context)
        (legacy.getDao(SavedItem::class.java) as app.storage.dao.BaseDao<SavedItem>).insertOrUpdate(video("9"))
        (legacy.getDao(LabVideo::class.java) as app.storage.dao.BaseDao<LabVideo>).insertOrUpdate(LabVideo(4, createdAt = DateTime.parse("2020-01-02T03:04:05.000Z")))
        val database = openDatabase()

        // The copy runs from the legacy store into the current one.
        DatabaseMigrator.copyAll(legacy, database)

        val savedItems = database.getResolver(SavedItem::class.java) as SavedItemTable
        assertEquals("/videos/9.crypt", savedItems.getItemById("9", SavedItemType.VIDEO)!!.savedItemPath)
        // The legacy table is empty afterwards, so the rows were moved, not duplicated.
        assertTrue((legacy.getDao(SavedItem::class.java) as app.storage.dao.BaseDao<SavedItem>).getAll().isEmpty())
        // The timestamp survives the copy unchanged, in UTC and to the millisecond.
        assertEquals("2020-01-02T03:04:05.000Z", (database.getResolver(LabVideo::class.java) as LabVideoTable).getAll().single().createdAt.toString())
    }
}
