/*
 * Opens the legacy StorIO database under a fixed name and schema version and registers one table
 * handler per model class, so a caller holding a model type can find the handler that stores it.
 * The name, the version and a parameter converter all go to LegacyStorIOHelper. Handlers such as
 * ContentDao carry their own onUpgrade steps keyed on schema version numbers. createAdditionalDaos
 * builds every handler from the storIOSQLite instance inherited from the helper, so that instance
 * must exist before the method is called.
 */
package app.learning.mobile.db

import android.content.Context

import app.legacydb.LegacyStorIOHelper
import app.storage.dao.CategoryTable
import app.storage.dao.SavedItemTable
import app.storage.dao.Table
import app.data.local.dao.ContentDao
import app.data.local.dao.CourseAuthorTable
import app.data.local.dao.NoteCardDeckTable
import app.data.local.dao.NoteCardTable
import app.data.local.dao.LannoZaTable
import app.data.local.dao.SyllabusDao
import app.data.local.dao.SyllabusItemDao
import app.data.local.dao.SyllabusItemProgressDao
import app.community.storio.CommunityGroupOptionsTable
import app.community.storio.CommunityGroupTable
import app.community.storio.CommunityMemberTable
import app.community.storio.CommunityMessageDao
import app.community.storio.CommunitySubscriptionDao
import app.community.storio.CommunityThreadDao
import app.community.storio.CommunityThreadOptionsTable
import app.database.lab.LabTable
import app.database.lab.LabTaskTable
import app.database.lab.LabTaskTestTable
import app.database.lab.LabVideoTable

import com.branera.core.model.Category
import com.branera.core.model.SavedItem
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
import com.branera.branera.model.param.LAParameterConverter

@Deprecated(level = DeprecationLevel.WARNING, message = "Replaced with db2 Daos that use SqlCipher")
class AppDatabase(context: Context) :
	LegacyStorIOHelper(context, DATABASE_NAME, DATABASE_VERSION, LAParameterConverter()) {

	/**
	 * DATABASE_VERSION is the schema number handed to the helper; ContentDao's upgrade thresholds
	 * of 19, 45 and 54 all sit below the current value of 60.
	 */
	companion object {
		const val DATABASE_NAME = "linux_academy_db"
		const val DATABASE_VERSION = 60
	}

	/**
	 * Keys are model classes and values are the handler built for that class. Each class appears
	 * once here, so no entry overwrites another, but a second put for the same class would
	 * silently replace the first handler. Adding a model type means adding its line here, and
	 * every handler shares the same storIOSQLite instance.
	 */
	override fun createAdditionalDaos(): HashMap<Class<*>, Table<*>> {
		val daos: HashMap<Class<*>, Table<*>> = hashMapOf()
		daos[Syllabus::class.java] = SyllabusDao(storIOSQLite)
		daos[SyllabusItem::class.java] = SyllabusItemDao(storIOSQLite)
		daos[NoteCardDeck::class.java] = NoteCardDeckTable(storIOSQLite)
		daos[SavedItem::class.java] = SavedItemTable(storIOSQLite)
		daos[NoteCard::class.java] = NoteCardTable(storIOSQLite)
		daos[LannoZa::class.java] = LannoZaTable(storIOSQLite)
		daos[Content::class.java] = ContentDao(storIOSQLite)
		daos[CourseAuthor::class.java] = CourseAuthorTable(storIOSQLite)
		daos[Category::class.java] = CategoryTable(storIOSQLite)
		daos[CommunityGroup::class.java] = CommunityGroupTable(storIOSQLite)
		daos[CommunityGroupOptions::class.java] = CommunityGroupOptionsTable(storIOSQLite)
		daos[CommunityMember::class.java] = CommunityMemberTable(storIOSQLite)
		daos[CommunityMessage::class.java] = CommunityMessageDao(storIOSQLite)
		daos[CommunitySubscription::class.java] = CommunitySubscriptionDao(storIOSQLite)
		daos[CommunityThread::class.java] = CommunityThreadDao(storIOSQLite)
		daos[CommunityThreadOptions::class.java] = CommunityThreadOptionsTable(storIOSQLite)
		daos[SyllabusItemProgress::class.java] = SyllabusItemProgressDao(storIOSQLite)
		daos[Lab::class.java] = LabTable(storIOSQLite)
		daos[LabTask::class.java] = LabTaskTable(storIOSQLite)
		daos[LabTaskTest::class.java] = LabTaskTestTable(storIOSQLite)
		daos[LabVideo::class.java] = LabVideoTable(storIOSQLite)
		return daos
	}
}
