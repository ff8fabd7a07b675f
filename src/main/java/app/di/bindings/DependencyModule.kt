package app.di.bindings

import app.auth.AuthService
import device.registration.DeviceAuthenticator
import device.registration.DeviceTokenAuthenticator
import app.auth.base.AuthCapabilities
import app.auth.device.DeviceAuthTokenProvider
import app.auth.device.DeviceTokenProvider
import app.client.core.media.player.PlayerPresenter
import app.transcript.TranscriptParserFactory
import app.playback.settings.AppSettings
import app.download.SavedItemStorage
import app.review.prompt.ReviewLayoutController
import app.review.prompt.ReviewLayoutFactory
import app.review.prompt.ReviewLayoutFactoryImpl
import app.review.prompt.ReviewLayoutManager
import app.review.prompt.ReviewPolicy
import app.session.SessionClearable
import app.storage.stats.StorageStatsProvider
import app.task.Task
import app.activity.ActivityRepository
import app.activity.ActivityTracker
import app.community.badge.BadgeApiClient
import app.community.badge.BadgeRepository
import app.community.CommunityApi
import app.community.CommunityApiImpl
import app.community.group.CommunityGroupRepository
import app.community.group.CommunityGroupService
import app.membership.MemberApi
import app.membership.MemberApiImpl
import app.community.membership.GroupMembershipApi
import app.community.membership.GroupMembershipClient
import app.community.threads.CommunityThreadApi
import app.community.threads.CommunityThreadClient
import app.content.progress.CoursesApi
import app.content.progress.CoursesInProgressApi
import app.content.progress.CoursesInProgressSource
import app.content.progress.CoursesStagingApi
import app.content.exam.ExamApi
import app.content.exam.ExamRepository
import app.flashcards.DeckApi
import app.flashcards.FlashcardServiceImpl
import app.services.ApiServiceImpl
import app.services.ServiceMarker
import app.labs.LabRepository
import app.labs.LabServiceImpl
import app.api.resources.ResourceApi
import app.api.resources.ResourceContract
import app.content.search.AlgoliaSearchApi
import app.api.studyguides.LannoZaApi
import app.api.studyguides.LannoZaContract
import app.api.syllabus.SyllabusApi
import app.api.video.VideoApi
import app.api.video.VideoContract
import app.auth2.LoginRepository
import app.auth.provider.AuthStateChecker
import app.activity.command.GetCourseActivityCommand
import app.activity.command.SendActivityCommand
import app.badge.command.BadgeDetailCommand
import app.community.command.CreateCommunityGroupCommand
import app.community.command.GetCommunityGroupCommand
import app.community.command.InviteToCommunityGroupCommand
import app.community.command.SearchCommunityGroupsCommand
import app.resources.ids.member.command.SearchMembersCommand
import app.resources.ids.member.command.GetMemberByUuidCommand
import app.community.thread.command.SearchThreadsCommand
import app.resources.ids.community.command.CreateCommunityMessageCommand
import app.resources.ids.community.command.DeleteCommunityMessageCommand
import app.resources.ids.community.command.ListThreadMessagesCommand
import app.community.command.UpdateCommunityGroupCommand
import app.resources.ids.community.command.UpdateCommunityMessageCommand
import app.subscription.command.CreateSubscriptionCommand
import app.subscription.command.DeleteSubscriptionByIdCommand
import app.subscription.command.DeleteSubscriptionCommand
import app.subscription.command.GetSubscriptionsForGroupCommand
import app.resources.ids.community.command.SearchCommunityMessagesCommand
import app.community.thread.command.CreateCommunityThreadCommand
import app.subscription.command.ListUserSubscriptionsCommand
import app.community.thread.command.UpdateCommunityThreadCommand
import h.d.b.e0.a.content.AllContentCommand
import app.notecard.deck.command.GetDecksForCourseCommand
import app.notecard.deck.command.GetNoteCardsForDeckCommand
import app.notecard.deck.command.GetPopularDecksForCourseCommand
import app.notecard.deck.command.LegacyGetDecksForCourseCommand
import app.client.data.command.server.deck.NoteCardDeckCommand
import app.notecard.deck.command.NoteCardDeckCommandFactory
import h.d.b.e0.a.exam.BulkExamQuestionsCommand
import h.d.b.e0.a.exam.CancelExamCommand
import h.d.b.e0.a.exam.ExamQuestionCommand
import h.d.b.e0.a.exam.ExamStatusCommand
import h.d.b.e0.a.exam.GradeExamCommand
import h.d.b.e0.a.exam.StartExamCommand
import h.d.b.e0.a.exam.SubmitExamAnswerCommand
import h.d.b.e0.a.lab.GetHolDetailCommand
import h.d.b.e0.a.migration.GetPhaseOneStatusCommand
import app.command.lannoza.DownloadCommandFactory
import app.command.lannoza.GetLannoZaStreamCommand
import app.command.lannoza.GetStudyGuidesForCourseCommand
import h.d.b.e0.a.syllabus.CourseSyllabusCommand
import h.d.b.e0.a.syllabus.CourseSyllabusCommandFactory
import h.d.b.e0.a.syllabus.CoursesInProgressCommand
import app.command.video.GetVideoStreamUrlCommand
import app.command.video.MarkVideoAsCompleteCommand
import app.command.video.VideoCommandFactory
import app.video.limit.VideoLimit
import app.data.manager.ParameterManager
import app.content.query.ContentFilter
import app.cache.saveditem.SavedItemSyncManager
import app.syllabus.playback.SyllabusPlayableManager
import app.dashboard.init.ResetFirstTimeLoadTask
import app.client.data.state.AppState
import app.storage.DownloadStorageManager
import content.sync.CourseContentSync
import content.sync.CourseNoteCardDeckSync
import content.sync.DeckNoteCardMasterySync
import content.sync.DeckNoteCardSync
import content.sync.LannoZaSync
import content.sync.UserNoteCardDeckSync
import app.sync.badge.BadgeCancelStatusSyncHandler
import app.sync.badge.BadgeSyncHandler
import app.syllabus.cache.ContentCache
import app.sync.community.CommunityGroupSyncHandler
import app.sync.community.CommunityMemberSyncHandler
import app.sync.community.CommunityMessageSyncHandler
import app.sync.community.CommunitySubscriptionSyncHandler
import app.sync.community.CommunityThreadSyncHandler
import app.exam.sync.ExamInfoSync
import app.exam.sync.ExamQuestionSync
import app.sync.lab.LabSyncHandler
import app.exam.sync.parsers.ExamInfoParser
import app.exam.sync.parsers.ExamQuestionParser
import app.exam.sync.parsers.ExamQuestionsParser
import app.exam.sync.parsers.ExamResultsParser
import app.sync.syllabus.SyllabusProgressSyncHandler
import com.branera.branera.retrofit.content.ContentService
import com.branera.branera.retrofit.syllabus.SyllabusService
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * Binds the app's services, API clients, commands and sync handlers.
 */
object DependencyModule : (Kodein.Builder) -> Unit {
    /**
     * Implementing the function type lets this object be passed wherever a block taking a
     * Kodein.Builder is expected, and it then applies every binding below to that builder.
     */
    override fun invoke(builder: Kodein.Builder) {
        builder.bindDependencies()
    }

    /**
     * Each type is bound exactly once. Binding the same type a second time without allowing
     * overrides makes Kodein throw when the container is built, so a second implementation of an
     * interface here needs a tag. The erased imports key bindings on the raw class, so generic
     * arguments would not tell two bindings apart. The order of the lines does not matter, because
     * no instance is built until something retrieves it.
     */
    private fun Kodein.Builder.bindDependencies() {
        // This is a provider, so every lookup constructs a new SyllabusPlayableManager. Two
        // callers never receive the same object. The same holds for every provider binding in this
        // module.
        bind<PlayerPresenter>() with provider { SyllabusPlayableManager() }
        // Each lookup of SessionClearable yields a fresh AppState, so fields held by one instance
        // are not seen through another lookup.
        bind<SessionClearable>() with provider { AppState() }
        // This is a singleton, so the container builds one DownloadStorageManager on the first
        // lookup and hands that same instance to every later caller. Changing it to provider would
        // give each caller its own instance and stop any state being shared between them.
        bind<StorageStatsProvider>() with singleton { DownloadStorageManager() }
        bind<Task>() with provider { ResetFirstTimeLoadTask() }
        bind<AppSettings>() with provider { ParameterManager() }
        // This is a singleton, so all callers share one ContentFilter. Any change one caller makes
        // to its state is seen by the others.
        bind<ContentFilter>() with singleton { ContentFilter() }
        bind<ReviewPolicy>() with provider { VideoLimit() }
        bind<ReviewLayoutController>() with provider { ReviewLayoutManager() }
        bind<ReviewLayoutFactory>() with provider { ReviewLayoutFactoryImpl() }
        bind<SavedItemStorage>() with provider { SavedItemSyncManager() }
        // This is a singleton, so one OkHttpClient instance is created on first use and shared by everyone
        // who retrieves it.
        bind<OkHttpClient>() with singleton { OkHttpClient() }
        bind<DeviceAuthenticator>() with provider { DeviceTokenAuthenticator() }
        bind<AuthCapabilities>() with provider { AuthStateChecker() }
        bind<DeviceAuthTokenProvider>() with provider { DeviceTokenProvider() }
        // The interface binding and the nested AuthApi binding below are independent. Both are
        // providers, so retrieving each one builds its own new object. The repository, client and
        // service pairs that follow use the same pattern.
        bind<AuthService>() with provider { LoginRepository() }
        bind<LoginRepository.AuthApi>() with provider { LoginRepository.AuthApi() }
        // Commands are bound to their own class through a provider, so each retrieval gets a new
        // command and no command instance is reused between calls.
        bind<BadgeDetailCommand>() with provider { BadgeDetailCommand() }
        bind<BadgeSyncHandler>() with provider { BadgeSyncHandler() }
        bind<BadgeRepository>() with provider { BadgeApiClient() }
        bind<BadgeApiClient.BadgeService>() with provider { BadgeApiClient.BadgeService() }
        bind<ExamRepository>() with provider { ExamApi() }
        bind<ExamApi.ExamService>() with provider { ExamApi.ExamService() }
        bind<ExamInfoParser>() with provider { ExamInfoParser() }
        bind<ExamQuestionParser>() with provider { ExamQuestionParser() }
        bind<StartExamCommand>() with provider { StartExamCommand() }
        bind<ExamStatusCommand>() with provider { ExamStatusCommand() }
        bind<ExamQuestionCommand>() with provider { ExamQuestionCommand() }
        bind<SubmitExamAnswerCommand>() with provider { SubmitExamAnswerCommand() }
        bind<GradeExamCommand>() with provider { GradeExamCommand() }
        bind<ExamResultsParser>() with provider { ExamResultsParser() }
        bind<BadgeCancelStatusSyncHandler>() with provider { BadgeCancelStatusSyncHandler() }
        bind<CancelExamCommand>() with provider { CancelExamCommand() }
        bind<BulkExamQuestionsCommand>() with provider { BulkExamQuestionsCommand() }
        bind<ExamQuestionsParser>() with provider { ExamQuestionsParser() }
        bind<CoursesApi>() with provider { CoursesStagingApi() }
        bind<CoursesStagingApi.CoursesStagingService>() with provider { CoursesStagingApi.CoursesStagingService() }
        bind<DeckApi>() with provider { FlashcardServiceImpl() }
        bind<FlashcardServiceImpl.FlashcardApi>() with provider { FlashcardServiceImpl.FlashcardApi() }
        bind<ResourceContract>() with provider { ResourceApi() }
        bind<ResourceApi.ResourceService>() with provider { ResourceApi.ResourceService() }
        bind<LannoZaContract>() with provider { LannoZaApi() }
        bind<LannoZaApi.LannoZaService>() with provider { LannoZaApi.LannoZaService() }
        bind<VideoContract>() with provider { VideoApi() }
        bind<VideoApi.VideoRetrofitService>() with provider { VideoApi.VideoRetrofitService() }
        bind<CoursesInProgressSource>() with provider { CoursesInProgressApi() }
        bind<CoursesInProgressApi.CoursesInProgressService>() with provider { CoursesInProgressApi.CoursesInProgressService() }
        bind<SyllabusService>() with provider { SyllabusApi() }
        bind<SyllabusApi.SyllabusRetrofit>() with provider { SyllabusApi.SyllabusRetrofit() }
        bind<GetStudyGuidesForCourseCommand>() with provider { GetStudyGuidesForCourseCommand() }
        bind<CourseNoteCardDeckSync>() with provider { CourseNoteCardDeckSync() }
        bind<DeckNoteCardSync>() with provider { DeckNoteCardSync() }
        bind<UserNoteCardDeckSync>() with provider { UserNoteCardDeckSync() }
        bind<DeckNoteCardMasterySync>() with provider { DeckNoteCardMasterySync() }
        bind<LannoZaSync>() with provider { LannoZaSync() }
        // The anonymous object overrides nothing, so this compiles only while every member of
        // ExamQuestionSync has a default body. Adding an abstract member to that interface breaks
        // this line until the object implements it. Each lookup gets a new object.
        bind<ExamQuestionSync>() with provider { object : ExamQuestionSync {} }
        // Same rule as the binding above: ExamInfoSync must keep a default body for every member,
        // or this object literal stops compiling.
        bind<ExamInfoSync>() with provider { object : ExamInfoSync {} }
        bind<CoursesInProgressCommand>() with provider { CoursesInProgressCommand() }
        bind<CourseSyllabusCommandFactory>() with provider { CourseSyllabusCommandFactory() }
        bind<CourseSyllabusCommand>() with provider { CourseSyllabusCommand() }
        bind<GetDecksForCourseCommand>() with provider { GetDecksForCourseCommand() }
        bind<GetPopularDecksForCourseCommand>() with provider { GetPopularDecksForCourseCommand() }
        bind<LegacyGetDecksForCourseCommand>() with provider { LegacyGetDecksForCourseCommand() }
        bind<NoteCardDeckCommandFactory>() with provider { NoteCardDeckCommandFactory() }
        bind<NoteCardDeckCommand>() with provider { NoteCardDeckCommand() }
        bind<DownloadCommandFactory>() with provider { DownloadCommandFactory() }
        bind<GetLannoZaStreamCommand>() with provider { GetLannoZaStreamCommand() }
        bind<VideoCommandFactory>() with provider { VideoCommandFactory() }
        bind<GetVideoStreamUrlCommand>() with provider { GetVideoStreamUrlCommand() }
        bind<MarkVideoAsCompleteCommand>() with provider { MarkVideoAsCompleteCommand() }
        bind<SendActivityCommand>() with provider { SendActivityCommand() }
        bind<GetNoteCardsForDeckCommand>() with provider { GetNoteCardsForDeckCommand() }
        bind<DeleteSubscriptionByIdCommand>() with provider { DeleteSubscriptionByIdCommand() }
        bind<TranscriptParserFactory>() with provider { TranscriptParserFactory() }
        // A lookup of ContentService returns an AlgoliaSearchApi, so every caller asking for
        // ContentService gets that implementation.
        bind<ContentService>() with provider { AlgoliaSearchApi() }
        bind<AlgoliaSearchApi.AlgoliaSearchService>() with provider { AlgoliaSearchApi.AlgoliaSearchService() }
        bind<CourseContentSync>() with provider { CourseContentSync() }
        bind<AllContentCommand>() with provider { AllContentCommand() }
        bind<ContentCache>() with provider { ContentCache() }
        bind<CommunityGroupRepository>() with provider { CommunityGroupService() }
        bind<CommunityGroupService.CommunityGroupApi>() with provider { CommunityGroupService.CommunityGroupApi() }
        bind<CommunityApi>() with provider { CommunityApiImpl() }
        bind<CommunityApiImpl.CommunityRetrofitService>() with provider { CommunityApiImpl.CommunityRetrofitService() }
        bind<GroupMembershipApi>() with provider { GroupMembershipClient() }
        bind<GroupMembershipClient.GroupMembershipService>() with provider { GroupMembershipClient.GroupMembershipService() }
        bind<CommunityThreadApi>() with provider { CommunityThreadClient() }
        bind<CommunityThreadClient.CommunityThreadService>() with provider { CommunityThreadClient.CommunityThreadService() }
        bind<MemberApi>() with provider { MemberApiImpl() }
        bind<MemberApiImpl.MemberRetrofitService>() with provider { MemberApiImpl.MemberRetrofitService() }
        bind<CreateCommunityGroupCommand>() with provider { CreateCommunityGroupCommand() }
        bind<GetCommunityGroupCommand>() with provider { GetCommunityGroupCommand() }
        bind<InviteToCommunityGroupCommand>() with provider { InviteToCommunityGroupCommand() }
        bind<SearchCommunityGroupsCommand>() with provider { SearchCommunityGroupsCommand() }
        bind<UpdateCommunityGroupCommand>() with provider { UpdateCommunityGroupCommand() }
        bind<ListThreadMessagesCommand>() with provider { ListThreadMessagesCommand() }
        bind<SearchCommunityMessagesCommand>() with provider { SearchCommunityMessagesCommand() }
        bind<CreateSubscriptionCommand>() with provider { CreateSubscriptionCommand() }
        bind<DeleteSubscriptionCommand>() with provider { DeleteSubscriptionCommand() }
        bind<GetSubscriptionsForGroupCommand>() with provider { GetSubscriptionsForGroupCommand() }
        bind<ListUserSubscriptionsCommand>() with provider { ListUserSubscriptionsCommand() }
        bind<SearchThreadsCommand>() with provider { SearchThreadsCommand() }
        bind<GetMemberByUuidCommand>() with provider { GetMemberByUuidCommand() }
        bind<SearchMembersCommand>() with provider { SearchMembersCommand() }
        bind<CreateCommunityThreadCommand>() with provider { CreateCommunityThreadCommand() }
        bind<UpdateCommunityThreadCommand>() with provider { UpdateCommunityThreadCommand() }
        bind<CreateCommunityMessageCommand>() with provider { CreateCommunityMessageCommand() }
        bind<UpdateCommunityMessageCommand>() with provider { UpdateCommunityMessageCommand() }
        bind<DeleteCommunityMessageCommand>() with provider { DeleteCommunityMessageCommand() }
        bind<CommunityGroupSyncHandler>() with provider { CommunityGroupSyncHandler() }
        bind<CommunityMessageSyncHandler>() with provider { CommunityMessageSyncHandler() }
        bind<CommunitySubscriptionSyncHandler>() with provider { CommunitySubscriptionSyncHandler() }
        bind<CommunityThreadSyncHandler>() with provider { CommunityThreadSyncHandler() }
        bind<CommunityMemberSyncHandler>() with provider { CommunityMemberSyncHandler() }
        bind<ActivityTracker>() with provider { ActivityRepository() }
        bind<ActivityRepository.ActivityService>() with provider { ActivityRepository.ActivityService() }
        bind<SyllabusProgressSyncHandler>() with provider { SyllabusProgressSyncHandler() }
        bind<GetCourseActivityCommand>() with provider { GetCourseActivityCommand() }
        bind<LabRepository>() with provider { LabServiceImpl() }
        bind<LabServiceImpl.LabApi>() with provider { LabServiceImpl.LabApi() }
        bind<GetHolDetailCommand>() with provider { GetHolDetailCommand() }
        bind<LabSyncHandler>() with provider { LabSyncHandler() }
        bind<ServiceMarker>() with provider { ApiServiceImpl() }
        bind<ApiServiceImpl.ApiService>() with provider { ApiServiceImpl.ApiService() }
        bind<GetPhaseOneStatusCommand>() with provider { GetPhaseOneStatusCommand() }
    }
}
