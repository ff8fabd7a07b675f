/*
 * Opens the app's SQLite store under a fixed file name and version through the
 * StorIOSQLiteOpenHelper base class, and supplies the lookup that pairs each stored model class
 * with the table object that reads and writes its rows. Every table is built over
 * storIOSQLiteOrThrow, so all model types share this one helper's database.
 */
package app.mobile.main.database

import android.content.Context
import app.storage.storio.StorIOSQLiteOpenHelper
import app.storage.tables.CategoryTable
import app.storage.tables.SqliteTable
import app.data.notecard.ContentTable
import app.data.notecard.CourseAuthorTable
import app.data.notecard.NoteCardDeckTable
import app.data.notecard.NoteCardTable
import app.data.notecard.LannoZaTable
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.data.notecard.SyllabusTable
import app.community.db.CommunityGroupOptionsTable
import app.community.db.CommunityGroupTable
import app.community.db.CommunityMemberTable
import app.community.db.CommunityMessageTable
import app.community.db.CommunitySubscriptionTable
import app.community.db.CommunityThreadOptionsTable
import app.community.db.CommunityThreadTable
import app.lab.db.LabTable
import app.lab.db.LabTaskTable
import app.lab.db.LabTaskTestTable
import app.lab.db.LabVideoTable
import com.branera.core.model.Category
import com.branera.branera.model.Content
import com.branera.branera.model.CourseAuthor
import com.branera.branera.model.NoteCard
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.LannoZa
import com.branera.branera.model.Syllabus
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemProgress
import com.branera.branera.model.ca.Lab
import com.branera.branera.model.ca.LabTask
import com.branera.branera.model.ca.LabTaskTest
import com.branera.branera.model.ca.LabVideo
import com.branera.branera.model.community.CommunityGroup
import com.branera.branera.model.community.CommunityGroupOptions
import com.branera.branera.model.community.CommunityMember
import com.branera.branera.model.community.CommunityMessage
import com.branera.branera.model.community.CommunitySubscription
import com.branera.branera.model.community.CommunityThread
import com.branera.branera.model.community.CommunityThreadOptions

/**
 * The name and version come from the companion object because only static constants, not instance
 * members, can be used in the superclass constructor call in the class header.
 */
class AppDatabaseHelper(context: Context) : StorIOSQLiteOpenHelper(context, DATABASE_NAME, DATABASE_VERSION) {

    /**
     * Builds a new map on every call with twenty entries, one per model class; lookups match the
     * exact Class object, so a subclass of a listed model finds no table. Registering a class a
     * second time would silently replace its earlier table.
     */
    override fun createDaos(): HashMap<Class<*>, SqliteTable<*>> {
        val daos = HashMap<Class<*>, SqliteTable<*>>()
        daos[Syllabus::class.java] = SyllabusTable(storIOSQLiteOrThrow)
        daos[SyllabusItem::class.java] = SyllabusItemTable(storIOSQLiteOrThrow)
        daos[NoteCardDeck::class.java] = NoteCardDeckTable(storIOSQLiteOrThrow)
        daos[NoteCard::class.java] = NoteCardTable(storIOSQLiteOrThrow)
        daos[LannoZa::class.java] = LannoZaTable(storIOSQLiteOrThrow)
        daos[Content::class.java] = ContentTable(storIOSQLiteOrThrow)
        daos[CourseAuthor::class.java] = CourseAuthorTable(storIOSQLiteOrThrow)
        daos[Category::class.java] = CategoryTable(storIOSQLiteOrThrow)
        daos[CommunityGroup::class.java] = CommunityGroupTable(storIOSQLiteOrThrow)
        daos[CommunityGroupOptions::class.java] =
                CommunityGroupOptionsTable(storIOSQLiteOrThrow)
        daos[CommunityMember::class.java] = CommunityMemberTable(storIOSQLiteOrThrow)
        daos[CommunityMessage::class.java] = CommunityMessageTable(storIOSQLiteOrThrow)
        daos[CommunitySubscription::class.java] = CommunitySubscriptionTable(storIOSQLiteOrThrow)
        daos[CommunityThread::class.java] = CommunityThreadTable(storIOSQLiteOrThrow)
        // Split across two lines but still the plain CommunityThreadOptions::class.java key.
        daos[CommunityThreadOptions::class
                .java] = CommunityThreadOptionsTable(storIOSQLiteOrThrow)
        daos[SyllabusItemProgress::class.java] = SyllabusItemProgressTable(storIOSQLiteOrThrow)
        daos[Lab::class.java] = LabTable(storIOSQLiteOrThrow)
        daos[LabTask::class.java] = LabTaskTable(storIOSQLiteOrThrow)
        daos[LabTaskTest::class.java] = LabTaskTestTable(storIOSQLiteOrThrow)
        daos[LabVideo::class.java] = LabVideoTable(storIOSQLiteOrThrow)
        return daos
    }

    /**
     * Changing DATABASE_NAME makes the helper open a different database file rather than the
     * existing one.
     */
    companion object {
        const val DATABASE_NAME = "example_db2.db"
        const val DATABASE_VERSION = 62
    }
}
