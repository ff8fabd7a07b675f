/*
 * Registers a Kodein module that tells the dependency container how to build the app's database
 * tables and the managers and repositories that sit on them. Each table binding asks the shared
 * StorIOSQLiteOpenHelper for the resolver of one model class and casts it to the table type. The
 * higher-level bindings pull those tables and other services back out of the container and pass
 * them to constructors. Every binding uses provider, so Kodein runs the block again on each
 * retrieval and caches nothing. Kodein resolves bindings when they are retrieved, not when they
 * are declared, so the order of declarations here does not matter.
 */
package app.di.bindings

import app.cache.saveditem.NoteCardDeckSavedItemManager
import app.cache.saveditem.LannoZaSavedItemManager
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.command.lannoza.DownloadCommandFactory
import app.command.video.VideoCommandFactory
import app.community.db.CommunityGroupOptionsTable
import app.community.db.CommunityGroupTable
import app.community.db.CommunityMemberTable
import app.community.db.CommunityMessageTable
import app.community.db.CommunitySubscriptionTable
import app.community.db.CommunityThreadOptionsTable
import app.community.db.CommunityThreadTable
import app.content.query.ContentRepository
import app.data.manager.SyllabusManager
import app.data.manager.community.CommunityGroupManager
import app.data.manager.community.CommunityMessageManager
import app.data.manager.community.CommunitySubscriptionManager
import app.data.manager.community.CommunityThreadManager
import app.data.notecard.ContentTable
import app.data.notecard.CourseAuthorTable
import app.data.notecard.NoteCardDeckTable
import app.data.notecard.NoteCardTable
import app.data.notecard.LannoZaTable
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.data.notecard.SyllabusTable
import app.events.bus.EventPublisher
import app.lab.db.LabTable
import app.lab.db.LabTaskTable
import app.lab.db.LabTaskTestTable
import app.lab.db.LabVideoTable
import app.lab.store.LabRepository
import app.logging.Logger
import app.network.NetworkObserver
import app.notecard.deck.command.NoteCardDeckCommandFactory
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.storage.stats.StorageStatsProvider
import app.storage.storio.StorIOSQLiteOpenHelper
import app.storage.tables.SavedItemTable
import app.sync.handler2.SyncServiceProvider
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
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

// Tables are resolved per model class from the shared database helper;
// managers and repositories are built on top of those tables.
val LADatabaseModule: Kodein.Module = Kodein.Module("LADatabaseModule", init = {

    bind<NoteCardTable>() with provider {
        // The cast is unchecked at compile time. If the helper's resolver for NoteCard is not a
        // NoteCardTable, the retrieval throws ClassCastException, and so does anything that
        // depends on this table. This module declares no binding for StorIOSQLiteOpenHelper, so
        // the container that imports it has to bind one.
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(NoteCard::class.java) as NoteCardTable
    }

    bind<NoteCardDeckTable>() with provider {
        // Because this is a provider, getResolver is called again each time a NoteCardDeckTable is
        // requested. Two dependents never share a result that Kodein has cached.
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(NoteCardDeck::class.java) as NoteCardDeckTable
    }

    bind<LannoZaTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(LannoZa::class.java) as LannoZaTable
    }

    bind<SyllabusTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(Syllabus::class.java) as SyllabusTable
    }

    bind<SyllabusItemTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(SyllabusItem::class.java) as SyllabusItemTable
    }

    bind<ContentTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(Content::class.java) as ContentTable
    }

    bind<CourseAuthorTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(CourseAuthor::class.java) as CourseAuthorTable
    }

    bind<CommunityGroupTable>() with provider {
        // The model class passed to getResolver has to match the cast target. Pairing
        // CommunityGroup with a different table type would still compile and would fail only when
        // the binding is retrieved.
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(CommunityGroup::class.java) as CommunityGroupTable
    }

    bind<CommunityGroupOptionsTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(CommunityGroupOptions::class.java) as CommunityGroupOptionsTable
    }

    bind<CommunityMemberTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(CommunityMember::class.java) as CommunityMemberTable
    }

    bind<CommunityMessageTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(CommunityMessage::class.java) as CommunityMessageTable
    }

    bind<CommunitySubscriptionTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(CommunitySubscription::class.java) as CommunitySubscriptionTable
    }

    bind<CommunityThreadTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(CommunityThread::class.java) as CommunityThreadTable
    }

    bind<CommunityThreadOptionsTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(CommunityThreadOptions::class.java) as CommunityThreadOptionsTable
    }

    bind<SyllabusItemProgressTable>() with provider {
        // This table is declared after the community tables but is consumed by SyllabusManager.
        // Placement within the module has no effect on resolution.
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(SyllabusItemProgress::class.java) as SyllabusItemProgressTable
    }

    bind<LabTable>() with provider {
        // In this module the four lab tables are consumed only by LabRepository.
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(Lab::class.java) as LabTable
    }

    bind<LabTaskTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(LabTask::class.java) as LabTaskTable
    }

    bind<LabTaskTestTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(LabTaskTest::class.java) as LabTaskTestTable
    }

    bind<LabVideoTable>() with provider {
        instance<StorIOSQLiteOpenHelper>()
            .getResolver(LabVideo::class.java) as LabVideoTable
    }

    bind<SyllabusManager>() with provider {
        // The three tables are fetched before the constructor runs. A failed table lookup, such as
        // a bad cast, surfaces here before any SyllabusManager exists.
        val syllabusTable = instance<SyllabusTable>()
        val syllabusItemTable = instance<SyllabusItemTable>()
        val syllabusItemProgressTable = instance<SyllabusItemProgressTable>()

        SyllabusManager(
            syllabusTable,
            syllabusItemTable,
            syllabusItemProgressTable
        )
    }

    bind<ContentRepository>() with provider {
        // CoroutineContextProvider is not bound in this module, and neither are the other non-table
        // dependencies below. The container must hold them, or retrieving this repository fails.
        val contentTable = instance<ContentTable>()
        // The two tables come from this module. CoroutineContextProvider has to come from the
        // container.
        val courseAuthorTable = instance<CourseAuthorTable>()
        val scopeProvider = instance<CoroutineContextProvider>()

        ContentRepository(
            contentTable,
            courseAuthorTable,
            scopeProvider
        )
    }

    bind<CommunityGroupManager>() with provider {
        // CommunityMemberTable is requested here and also by the thread, subscription and message
        // managers. With provider, each request re-runs the member-table block.
        val communityGroupTable = instance<CommunityGroupTable>()
        val communityGroupOptionsTable = instance<CommunityGroupOptionsTable>()
        val communityMemberTable = instance<CommunityMemberTable>()

        CommunityGroupManager(
            communityGroupTable,
            communityGroupOptionsTable,
            communityMemberTable
        )
    }

    bind<CommunityThreadManager>() with provider {
        val communityThreadTable = instance<CommunityThreadTable>()
        val communityThreadOptionsTable = instance<CommunityThreadOptionsTable>()
        // This uses the same member-table binding as the group manager, paired with the thread and
        // thread-options tables.
        val communityMemberTable = instance<CommunityMemberTable>()

        CommunityThreadManager(
            communityThreadTable,
            communityThreadOptionsTable,
            communityMemberTable
        )
    }

    bind<CommunitySubscriptionManager>() with provider {
        val communitySubscriptionTable = instance<CommunitySubscriptionTable>()
        val communityMemberTable = instance<CommunityMemberTable>()
        // This resolves the CommunityGroupManager binding above, which in turn resolves its three
        // tables. Each subscription manager gets a new group manager, not one shared with other
        // callers.
        val communityGroupManager = instance<CommunityGroupManager>()

        CommunitySubscriptionManager(
            communitySubscriptionTable,
            communityMemberTable,
            communityGroupManager
        )
    }

    bind<CommunityMessageManager>() with provider {
        // The message manager needs only its own table plus the member table.
        val communityMessageTable = instance<CommunityMessageTable>()
        val communityMemberTable = instance<CommunityMemberTable>()

        CommunityMessageManager(
            communityMessageTable,
            communityMemberTable
        )
    }

    bind<LabRepository>() with provider {
        // Each lab table goes through its own getResolver cast, so a mismatch in any of the four
        // fails the whole LabRepository retrieval.
        val labTable = instance<LabTable>()
        val labTaskTable = instance<LabTaskTable>()
        val labTaskTestTable = instance<LabTaskTestTable>()
        val labVideoTable = instance<LabVideoTable>()

        LabRepository(
            labTable,
            labTaskTable,
            labTaskTestTable,
            labVideoTable
        )
    }

    bind<NoteCardDeckSavedItemManager>() with provider {
        // Apart from NoteCardDeckTable, these come from bindings this module does not declare. All
        // of them must be present in the container for this manager to resolve.
        val savedItemTable = instance<SavedItemTable>()
        val logger = instance<Logger>()
        val noteCardDeckTable = instance<NoteCardDeckTable>()
        val noteCardDeckCommandFactory = instance<NoteCardDeckCommandFactory>()
        val eventPublisher = instance<EventPublisher>()
        val appSettings = instance<AppSettings>()
        val networkObserver = instance<NetworkObserver>()
        val scopeProvider = instance<CoroutineContextProvider>()
        val storageStatsProvider = instance<StorageStatsProvider>()
        val syncServiceProvider = instance<SyncServiceProvider>()

        // The arguments are positional, and their order differs from the other two saved-item
        // managers: the table comes third, and storage stats come before sync. All ten have
        // distinct types, so a misordered call is rejected at compile time rather than silently
        // swapping values.
        NoteCardDeckSavedItemManager(
            savedItemTable,
            logger,
            noteCardDeckTable,
            noteCardDeckCommandFactory,
            eventPublisher,
            appSettings,
            networkObserver,
            scopeProvider,
            storageStatsProvider,
            syncServiceProvider
        )
    }

    bind<LannoZaSavedItemManager>() with provider {
        // This shares most of its dependencies with the note-card-deck manager. It differs in
        // using LannoZaTable and DownloadCommandFactory, and in omitting a deck command factory.
        val savedItemTable = instance<SavedItemTable>()
        val logger = instance<Logger>()
        val eventPublisher = instance<EventPublisher>()
        val lannoZaTable = instance<LannoZaTable>()
        val appSettings = instance<AppSettings>()
        val networkObserver = instance<NetworkObserver>()
        val scopeProvider = instance<CoroutineContextProvider>()
        val syncServiceProvider = instance<SyncServiceProvider>()
        val storageStatsProvider = instance<StorageStatsProvider>()
        // DownloadCommandFactory is the one service here that the other saved-item managers do not
        // request.
        val downloadCommandFactory = instance<DownloadCommandFactory>()

        // The argument order is eventPublisher before the table, and sync before storage stats. It
        // has to follow this class's own constructor, not the note-card-deck manager's.
        LannoZaSavedItemManager(
            savedItemTable,
            logger,
            eventPublisher,
            lannoZaTable,
            appSettings,
            networkObserver,
            scopeProvider,
            syncServiceProvider,
            storageStatsProvider,
            downloadCommandFactory
        )
    }

    bind<SyllabusItemSavedItemManager>() with provider {
        val savedItemTable = instance<SavedItemTable>()
        val logger = instance<Logger>()
        val eventPublisher = instance<EventPublisher>()
        // SyllabusItemTable is also fetched by SyllabusManager. Under provider, each consumer
        // triggers its own getResolver call.
        val syllabusItemTable = instance<SyllabusItemTable>()
        val appSettings = instance<AppSettings>()
        val networkObserver = instance<NetworkObserver>()
        val scopeProvider = instance<CoroutineContextProvider>()
        val syncServiceProvider = instance<SyncServiceProvider>()
        val storageStatsProvider = instance<StorageStatsProvider>()
        // VideoCommandFactory takes the place that DownloadCommandFactory fills for the LannoZa
        // manager.
        val videoCommandFactory = instance<VideoCommandFactory>()

        // The argument order mirrors the LannoZa manager's constructor call. Only the table and
        // the command factory differ.
        SyllabusItemSavedItemManager(
            savedItemTable,
            logger,
            eventPublisher,
            syllabusItemTable,
            appSettings,
            networkObserver,
            scopeProvider,
            syncServiceProvider,
            storageStatsProvider,
            videoCommandFactory
        )
    }
})
