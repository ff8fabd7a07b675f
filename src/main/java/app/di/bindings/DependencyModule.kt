/*
 * Registers the app's dependency graph in a Kodein container, tying each type to a lifetime and a
 * way to build it. Most entries pass the binding's receiver, cast by the k properties, to a
 * definition from app.di that builds the instance. Others call a constructor whose named arguments
 * are each resolved by parameter type through instance(), ask Retrofit to create a service
 * interface, or build a small object in place. Registering builds nothing: Kodein runs a block
 * only when its type is retrieved, so the order of bind calls does not matter for dependencies.
 * The last binding is a factory that takes a SyncService and gets its SDK-specific notification
 * handler from notificationHandler.
 */
package app.di.bindings

import app.di.ContentSyncManagerDefinition
import app.tvauth.token.TvAuthFetchTokenTaskProvider
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import app.di.ProgressStoreProvider
import device.registration.DeviceRegistrationApi
import device.registration.DeviceRegistrationClient
import app.command.plan.GetAllPlanFeaturesCommand
import app.di.FeedbackManagerProvider
import app.di.JsonRepositoryFactory
import app.di.RatingsPromptProvider
import app.di.ReceiptRepositoryFactory
import app.sync.plans.PlanFeatureSyncer
import command.ratings.RatingsCommandFactory
import h.d.a.v0.c.feedback.SendFeedbackCommand
import plan.features.api.PlanFeaturesApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import app.di.KeyProvider
import app.di.PBundleFactory
import app.di.VdAdapterFactory
import app.environment.ServiceEndpoint
import app.notification.LegacyNotificationHandler
import app.notification.NotificationHandler
import app.notification.OreoNotificationHandler
import app.notifications.NotificationManagerProvider
import app.sync.handler.QueuedCommandHandler
import app.sync.handler.StatsCommandHandler
import app.sync.handler2.SyncServiceHandler
import app.sync.handler2.SyncServiceProvider
import app.sync.handler2.ValueSupplier
import app.sync.stats.command.StatsCommandBuilder
import com.branera.branera.R
import com.branera.core.sync.service.SyncService
import app.auth.AuthService
import device.registration.DeviceAuthenticator
import device.registration.DeviceTokenAuthenticator
import app.auth.base.AuthCapabilities
import app.auth.device.DeviceAuthTokenProvider
import app.auth.device.DeviceTokenProvider
import video.playback.PlayerPresenter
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
import app.notecard.deck.command.NoteCardDeckCommand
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
import app.state.AppState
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
import retrofit2.Retrofit
import org.kodein.di.Kodein
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import api.account.AccountApi
import api.category.CategoryApi
import api.category.CategoryClient
import api.certificates.CertificateApi
import api.certificates.CertificateApiImpl
import api.client.stats.VideoStatRecorder
import api.client.stats.VideoStatRepository
import api.feedback.FeedbackApi
import api.notification.NotificationApi
import api.notification.NotificationService
import api.skills.SkillApi
import api.skills.SkillApiImpl
import app.auth.AuthSession
import app.auth.ReAuthExecutor
import app.auth.auth0.Auth0Holder
import app.auth.login.TokenRefresher
import app.auth.token.AuthTokenProvider
import app.command.notification.GetNotificationPreferencesCommand
import app.command.profile.GetUserProfileAboutInfoCommand
import app.command.profile.GetUserProfileBasicInfoCommand
import app.command.profile.GetUserProfileLocationInfoCommand
import app.command.profile.UpdateUserProfileAboutInfoCommand
import app.command.profile.UpdateUserProfileBasicInfoCommand
import app.command.profile.UpdateUserProfileLocationInfoCommand
import app.di.AuthRepositoryDefinition
import app.di.BadgeRepositoryResolver
import app.di.CAlphaBundleFactory
import app.di.ChapterStoreDefinition
import app.di.ConditionalLoaderFactory
import app.di.ConnectivityRepositoryFactory
import app.di.CourseCatalogProvider
import app.di.CourseDetailsUseCaseDefinition
import app.di.CourseListUseCaseDefinition
import app.di.CourseProgressRepoDefinition
import app.di.CourseStoreRepositoryProvider
import app.di.DAlphaBundleFactory
import app.di.DdFactory
import app.di.DefaultStoreDefinition
import app.di.DetailsBundleFactory
import app.di.EnvironmentConfigProvider
import app.di.EventBusProvider
import app.di.ExecutorFactoryDefinition
import app.di.FBundleLookup
import app.di.HttpCacheDefinition
import app.di.HttpClientProviderDefinition
import app.di.HttpGatewayDefinition
import app.di.ImageCoreDefinition
import app.di.ImageLoaderConfigFactory
import app.di.JsonFactoryDefinition
import app.di.JsonMapperProvider
import app.di.LessonRepositoryDefinition
import app.di.ListingRepositoryFactory
import app.di.MappedStoreFactory
import app.di.MappedStoreSourceResolver
import app.di.MetadataCoreDefinition
import app.di.ObjectMapperDefinition
import app.di.OfflineStoreRepositoryProvider
import app.di.PageRepositoryDefinition
import app.di.ParserSpecDefinition
import app.di.PlaybackSettingsFactory
import app.di.ProfileRepositoryDefinition
import app.di.ProgressTrackerFactory
import app.di.RatingsRepositoryProvider
import app.di.ReaderCoreDefinition
import app.di.ReaderSessionDefinition
import app.di.RetrofitBuilderProvider
import app.di.ReviewMapperFactory
import app.di.ReviewSourceFactory
import app.di.ScopedRatingsResolver
import app.di.SearchIndexDefinition
import app.di.SingleItemLoaderFactory
import app.di.TextFormatterDefinition
import app.di.TvAuthServiceDefinition
import app.environment.UrlResolver
import app.events.bus.EventPublisher
import app.identity.BaseIdentifier
import app.logging.Logger
import app.network.NetworkObserver
import app.parsing.ParsingManagerContract
import app.parsing.handler.UserParsingHandler
import app.playback.settings.AuthCredentialStore
import app.ratings.api.RatingsClient
import app.ratings.dialog.RatingsDialog
import app.session.UserSession
import app.storage.scope.CoroutineContextProvider
import app.storage.scope.DefaultScopeProvider
import app.subscription.SubscriptionStateProvider
import app.subscription.retrofit.RetrofitAuthorizationService
import app.syllabus.cache.SyllabusCache
import app.syllabus.cache.SyllabusItemCache
import app.sync.ratings.RatingsHandler
import app.sync.ratings.UserRatingsHandler
import app.sync.trainings.UserTrainingSync
import app.sync.user.UserLinkSyncHandler
import app.sync.user.certificates.CertificateTypeSyncHandler
import app.sync.user.certificates.UserCertificateSyncer
import app.sync.user.skills.SkillLevelSyncHandler
import app.sync.user.skills.SkillTypeSyncHandler
import app.sync.user.skills.UserSkillSyncer
import app.trainings.api.UserTrainingOperations
import app.trainings.api.UserTrainingService
import app.tvauth.token.ContentDownloader
import app.tvauth.token.TvAuthServiceImpl
import app.ui.decrypt.AssetDecryptor
import app.ui.decrypt.VideoDecryptor
import app.user.profile.remote.UserProfileApi
import app.user.profile.remote.UserProfileApiClient
import com.branera.core.auth.authorization.retrofit.AuthorizationService
import com.branera.core.retrofit.feedback.FeedbackService
import com.branera.core.retrofit.ratings.RatingsService
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import command.ratings.PostRatingCommand
import h.d.a.v0.c.category.GetAllCategoriesCommand
import h.d.a.v0.c.notification.BulkUpdateNotificationsCommand
import h.d.a.v0.c.notification.GetUserNotificationsCommand
import h.d.a.v0.c.notification.UpdateNotificationCommand
import java.util.concurrent.ExecutorService
import org.kodein.di.generic.factory
import plan.features.api.PlanFeatures
import retrofit2.Converter
import sync.category.CategorySyncHandler
import sync.notification.NotificationReceiverSyncHandler
import sync.notification.NotificationSyncHandler
import sync.notification.preference.NotificationPreferenceSyncHandler

/**
 * Binds the app's services, API clients, commands and sync handlers.
 */
object DependencyModule : (Kodein.Builder) -> Unit {
    /**
     * The object is itself a function of Kodein.Builder, and invoke only forwards to
     * bindDependencies. Calling DependencyModule with a builder therefore adds every binding below
     * to that builder. Calling it twice on one builder would bind each type twice, which Kodein
     * rejects unless overriding is allowed.
     */
    override fun invoke(builder: Kodein.Builder) {
        builder.bindDependencies()
    }

    /** The provider lambdas of app.di take the binding's receiver without its context type. */
    @Suppress("UNCHECKED_CAST")
    private val NoArgBindingKodein<*>.k get() = this as NoArgBindingKodein<Any>
    /**
     * Kodein hands singleton blocks a NoArgSimpleBindingKodein, not the receiver that provider
     * blocks get, so this second property gives those blocks the same cast. Kotlin picks whichever
     * k matches the block's receiver. Because generics are erased, the cast is never checked at
     * runtime and cannot throw.
     */
    @Suppress("UNCHECKED_CAST")
    private val NoArgSimpleBindingKodein<*>.k get() = this as NoArgSimpleBindingKodein<Any>

    /**
     * Only registers bindings. Each block runs later: once, on first retrieval, for a singleton,
     * or on every retrieval for a provider or factory. A type that a block needs may therefore be
     * bound further down or by ProfileBindings. Retrieving a type with no binding fails at that
     * retrieval, not here, and binding one type twice in this builder is rejected unless
     * overriding is enabled.
     */
    private fun Kodein.Builder.bindDependencies() {
        // A provider binding runs its block on every retrieval, so each dependent of
        // PlayerPresenter, SessionClearable, Task and the other provider types gets a new instance
        // built from the container as it stands at that moment.
        bind<PlayerPresenter>() with provider { CompositeServiceFactory(k) }
        bind<SessionClearable>() with provider { ProgressStoreFactory(k) }
        // singleton runs the block once, on the first retrieval, and returns that same
        // StorageStatsProvider to every later caller; ContentFilter two lines down is kept the
        // same way.
        bind<StorageStatsProvider>() with singleton { ThreeDependencyFactoryE1(k) }
        bind<Task>() with provider { ResetFirstTimeLoadTaskProvider(k) }
        bind<ContentFilter>() with singleton { ContentFilterFactory(k) }
        bind<ReviewPolicy>() with provider { ReviewStoreFactory(k) }
        bind<ReviewLayoutController>() with provider { WrappedRequestFactory(k) }
        bind<ReviewLayoutFactory>() with provider { EmptyFactory(k) }
        bind<SavedItemStorage>() with provider { CompositeAdapterFactory(k) }
        // This is a singleton, so one OkHttpClient instance is created on first use and shared by everyone
        // who retrieves it.
        bind<OkHttpClient>() with singleton { HttpClientFactory(k) }
        // LoginRepository.AuthApi and RetrofitAuthorizationService.AuthApi further down are
        // separate bindings. Kodein keys bindings by full type, so the two same-named nested
        // interfaces never collide.
        bind<LoginRepository.AuthApi>() with provider { ResolvedAccessorProviderE0(k) }
        // The badge command, sync handler, repository and service are all providers, so each
        // retrieval of BadgeDetailCommand runs FiveDependencyFactoryF0 again rather than reusing
        // the earlier command.
        bind<BadgeDetailCommand>() with provider { FiveDependencyFactoryF0(k) }
        bind<BadgeSyncHandler>() with provider { DefaultInstanceFactoryG0(k) }
        bind<BadgeRepository>() with provider { MapperBackedServiceFactoryH0(k) }
        bind<BadgeApiClient.BadgeService>() with provider { AdapterLookup(k) }
        bind<ExamRepository>() with provider { StoreFactory(k) }
        // The exam service, the parsers and the commands are bound one type each, and every
        // binding in this run is a provider. A definition that asks for one of the parsers
        // therefore gets a new parser each time it runs.
        bind<ExamApi.ExamService>() with provider { ExamServiceFactory(k) }
        bind<ExamInfoParser>() with provider { ExamInfoParserFactory(k) }
        bind<ExamQuestionParser>() with provider { ExamQuestionParserFactory(k) }
        bind<StartExamCommand>() with provider { StartExamCommandFactory(k) }
        bind<ExamStatusCommand>() with provider { ExamStatusCommandProvider(k) }
        bind<ExamQuestionCommand>() with provider { ExamQuestionCommandProvider(k) }
        bind<SubmitExamAnswerCommand>() with provider { SubmitExamAnswerCommandProvider(k) }
        bind<GradeExamCommand>() with provider { GradeExamCommandProvider(k) }
        // The definition paired with a type here decides what builds it, not that definition's
        // name; ExamResultsParser, for one, comes from DefaultBuilderFactory.
        bind<ExamResultsParser>() with provider { DefaultBuilderFactory(k) }
        bind<BadgeCancelStatusSyncHandler>() with provider { ResultStoreFactory(k) }
        bind<CancelExamCommand>() with provider { ExerciseRepositoryFactory(k) }
        bind<BulkExamQuestionsCommand>() with provider { BindingFactoryA(k) }
        bind<ExamQuestionsParser>() with provider { DefaultLessonBinding(k) }
        // Courses, resources, study guides, video and syllabus each pair an outer type with a
        // nested service type bound on the following line, such as VideoContract and
        // VideoApi.VideoRetrofitService. All of them are providers.
        bind<CoursesApi>() with provider { ServiceFactoryD(k) }
        bind<ResourceApi.ResourceService>() with provider { ResolvedAccessorProviderF1(k) }
        bind<LannoZaContract>() with provider { MapperBackedServiceFactoryG1(k) }
        bind<LannoZaApi.LannoZaService>() with provider { AdapterResolver(k) }
        bind<VideoContract>() with provider { MapperBackedStoreFactory(k) }
        bind<VideoApi.VideoRetrofitService>() with provider { StoreAdapterLookup(k) }
        bind<CoursesInProgressSource>() with provider { StoreWithMapperFactory(k) }
        bind<CoursesInProgressApi.CoursesInProgressService>() with provider { CoursesInProgressServiceFactory(k) }
        // SyllabusService and SyllabusApi.SyllabusRetrofit are distinct types with distinct
        // definitions, and code asking for either gets only what its own line builds.
        bind<SyllabusService>() with provider { SyllabusApiFactory(k) }
        bind<SyllabusApi.SyllabusRetrofit>() with provider { SyllabusRetrofitFactory(k) }
        // The study-guide command and the four note card deck syncs are providers too, so a sync
        // retrieved twice in one run is two separate objects.
        bind<GetStudyGuidesForCourseCommand>() with provider { GetStudyGuidesForCourseCommandFactory(k) }
        bind<CourseNoteCardDeckSync>() with provider { CourseNoteCardDeckSyncProvider(k) }
        bind<DeckNoteCardSync>() with provider { DeckNoteCardSyncProvider(k) }
        bind<UserNoteCardDeckSync>() with provider { UserNoteCardDeckSyncProvider(k) }
        // The block's result must be a subtype of the bound type, or the line does not compile.
        // Any definition placed here, such as ClientCacheFactory for DeckNoteCardMasterySync, has
        // to return that type.
        bind<DeckNoteCardMasterySync>() with provider { ClientCacheFactory(k) }
        bind<LannoZaSync>() with provider { ModuleRepositoryFactory(k) }
        // Each lookup gets a new builder; the cache is made when build runs.
        bind<ExamQuestionSync>() with provider { ProviderFactory(k) }
        // ExamInfoSync comes from CertificateBuilderFactory and, like ExamQuestionSync above, is
        // rebuilt on every retrieval.
        bind<ExamInfoSync>() with provider { CertificateBuilderFactory(k) }
        bind<CoursesInProgressCommand>() with provider { BindingFactoryB(k) }
        // Both the syllabus command factory and the syllabus command itself are bound, so a
        // dependent can ask for either. Each lookup of CourseSyllabusCommand runs ServiceFactoryE
        // anew.
        bind<CourseSyllabusCommandFactory>() with provider { ServiceFactoryA(k) }
        bind<CourseSyllabusCommand>() with provider { ServiceFactoryE(k) }
        bind<LegacyGetDecksForCourseCommand>() with provider { SessionServiceFactoryD2(k) }
        // NoteCardDeckCommandFactory comes from a definition, while the next line shows the other
        // pattern, where the bound class's constructor is called in place.
        bind<NoteCardDeckCommandFactory>() with provider { KodeinAwareServiceFactoryE2(k) }
        // instance() with no type argument takes its type from the named parameter, so each of the
        // six arguments is looked up by the constructor's declared parameter type. If any of those
        // types has no binding, retrieving NoteCardDeckCommand throws Kodein's not-found
        // exception.
        bind<NoteCardDeckCommand>() with provider { NoteCardDeckCommand(parsingProvider = instance(), logger = instance(), daoCache = instance(), noteCardHandler = instance(), noteCardService = instance(), eventBus = instance()) }
        // The download and video command factories and their commands are providers, so
        // GetLannoZaStreamCommand, GetVideoStreamUrlCommand and MarkVideoAsCompleteCommand are
        // each rebuilt for every caller.
        bind<DownloadCommandFactory>() with provider { StateServiceFactoryG2(k) }
        bind<GetLannoZaStreamCommand>() with provider { PairedServiceFactory(k) }
        bind<VideoCommandFactory>() with provider { CachedBindingFactory(k) }
        bind<GetVideoStreamUrlCommand>() with provider { CachedChainFactory(k) }
        bind<MarkVideoAsCompleteCommand>() with provider { ChainBindingFactory(k) }
        bind<SendActivityCommand>() with provider { SendActivityCommandFactory(k) }
        bind<GetNoteCardsForDeckCommand>() with provider { GetNoteCardsForDeckCommandFactory(k) }
        bind<DeleteSubscriptionByIdCommand>() with provider { DeleteSubscriptionByIdCommandFactory(k) }
        bind<TranscriptParserFactory>() with provider { TranscriptParserFactoryProvider(k) }
        // ContentService and the nested search service have separate definitions, so changing one
        // of these two search bindings leaves the other as it is.
        bind<ContentService>() with provider { AlgoliaSearchApiProvider(k) }
        bind<AlgoliaSearchApi.AlgoliaSearchService>() with provider { AlgoliaSearchServiceProvider(k) }
        bind<CourseContentSync>() with provider { MapperRepositoryFactory(k) }
        bind<AllContentCommand>() with provider { CourseRepositoryFactory(k) }
        // ContentCache is a provider, not a singleton, so two callers that retrieve it hold two
        // different objects.
        bind<ContentCache>() with provider { UserSettingsFactory(k) }
        // The community block binds repositories and API types for groups, members, threads and
        // messages, their nested Retrofit service types, the commands, and a sync handler for each
        // kind. Every one of them is a provider.
        bind<CommunityGroupRepository>() with provider { SearchRepositoryFactory(k) }
        bind<CommunityGroupService.CommunityGroupApi>() with provider { CourseResolverA(k) }
        bind<CommunityApi>() with provider { ServiceFactoryB(k) }
        bind<CommunityApiImpl.CommunityRetrofitService>() with provider { CourseResolverC(k) }
        bind<CommunityThreadClient.CommunityThreadService>() with provider { ResolvedAccessorProviderD3(k) }
        bind<MemberApi>() with provider { MapperBackedServiceFactoryE3(k) }
        bind<MemberApiImpl.MemberRetrofitService>() with provider { ResolvedAccessorProviderF3(k) }
        // Creating, reading, searching and updating groups are four separate bindings, so a screen
        // that needs several of them retrieves each one by its own type.
        bind<CreateCommunityGroupCommand>() with provider { ActionServiceFactoryG3(k) }
        bind<GetCommunityGroupCommand>() with provider { BindingChainFactory(k) }
        bind<SearchCommunityGroupsCommand>() with provider { BindingFactory(k) }
        bind<UpdateCommunityGroupCommand>() with provider { ChainFactory(k) }
        bind<ListThreadMessagesCommand>() with provider { ListThreadMessagesCommandFactory(k) }
        bind<SearchCommunityMessagesCommand>() with provider { SearchCommunityMessagesCommandFactory(k) }
        bind<CreateSubscriptionCommand>() with provider { CreateSubscriptionCommandFactory(k) }
        bind<DeleteSubscriptionCommand>() with provider { DeleteSubscriptionCommandProvider(k) }
        bind<GetSubscriptionsForGroupCommand>() with provider { GetSubscriptionsForGroupCommandProvider(k) }
        bind<ListUserSubscriptionsCommand>() with provider { ListUserSubscriptionsCommandProvider(k) }
        bind<SearchThreadsCommand>() with provider { SearchThreadsCommandProvider(k) }
        // Thread updates and message create, update and delete commands each have their own
        // definition, and each is rebuilt for every retrieval.
        bind<UpdateCommunityThreadCommand>() with provider { ContextServiceFactoryE(k) }
        bind<CreateCommunityMessageCommand>() with provider { ChainedServiceFactoryF(k) }
        bind<UpdateCommunityMessageCommand>() with provider { EventServiceFactoryG(k) }
        bind<DeleteCommunityMessageCommand>() with provider { ObserverServiceFactoryH(k) }
        // Group, message, subscription, thread and member sync handlers are five separate provider
        // bindings, so two sync passes never receive the same handler object.
        bind<CommunityGroupSyncHandler>() with provider { MapperAdapterFactory(k) }
        bind<CommunityMessageSyncHandler>() with provider { MapperPairFactory(k) }
        bind<CommunitySubscriptionSyncHandler>() with provider { DataBundleFactory(k) }
        bind<CommunityThreadSyncHandler>() with provider { CommunityThreadSyncHandlerFactory(k) }
        bind<CommunityMemberSyncHandler>() with provider { CommunityMemberSyncHandlerFactory(k) }
        bind<ActivityTracker>() with provider { ActivityRepositoryFactory(k) }
        bind<ActivityRepository.ActivityService>() with provider { ActivityServiceProvider(k) }
        bind<SyllabusProgressSyncHandler>() with provider { SyllabusProgressSyncHandlerProvider(k) }
        bind<GetCourseActivityCommand>() with provider { GetCourseActivityCommandProvider(k) }
        // LabRepository comes from LabServiceImplProvider and LabServiceImpl.LabApi from
        // SessionBindingFactory. GetHolDetailCommand and LabSyncHandler complete the labs group,
        // and all four are providers.
        bind<LabRepository>() with provider { LabServiceImplProvider(k) }
        bind<LabServiceImpl.LabApi>() with provider { SessionBindingFactory(k) }
        bind<GetHolDetailCommand>() with provider { LessonRepositoryFactory(k) }
        bind<LabSyncHandler>() with provider { ProgressRepositoryFactory(k) }
        bind<ServiceMarker>() with provider { SearchIndexFactory(k) }
        bind<ApiServiceImpl.ApiService>() with provider { CourseResolverB(k) }
        bind<GetPhaseOneStatusCommand>() with provider { ServiceFactoryC(k) }
        // Types the app asks the container for that no module bound before.
        bind<Logger>() with singleton { DefaultStoreDefinition(k) }
        // ObjectMapper and JsonFactory are providers, so each retrieval runs its definition again;
        // Converter.Factory below is a singleton, built once on first use.
        bind<ObjectMapper>() with provider { ObjectMapperDefinition(k) }
        bind<JsonFactory>() with provider { JsonFactoryDefinition(k) }
        bind<Converter.Factory>() with singleton { JsonMapperProvider(k) }
        // Retrofit is a provider, so every instance<Retrofit>() below runs RetrofitBuilderProvider
        // again before create is called on the result. Any Converter.Factory or OkHttpClient that
        // definition asks for is a singleton, shared across those Retrofit objects.
        bind<Retrofit>() with provider { RetrofitBuilderProvider(k) }
        bind<UrlResolver>() with singleton { EnvironmentConfigProvider(k) }
        bind<EventPublisher>() with singleton { EventBusProvider(k) }
        // A factory binding takes an argument at retrieval: callers must pass the Boolean, and
        // each retrieval runs ExecutorFactoryDefinition with it. Its block receives a
        // BindingKodein rather than a no-arg receiver, so neither k property applies and this is
        // passed as it is.
        bind<ExecutorService>() with factory { singleThreaded: Boolean -> ExecutorFactoryDefinition(this, singleThreaded) }
        bind<NetworkObserver>() with singleton { ConnectivityRepositoryFactory(k) }
        bind<ParsingManagerContract>() with provider { HttpClientProviderDefinition(k) }
        // DefaultScopeProvider needs nothing from the container, so its singleton is made with a
        // plain constructor call.
        bind<CoroutineContextProvider>() with singleton { DefaultScopeProvider() }
        // ProgressTrackerFactory() is constructed first, and the result is then invoked with the
        // receiver. The bound UserSession is whatever that call returns, made once and shared.
        // Several auth, category, ratings and training lines below use the same two-step form.
        bind<UserSession>() with singleton { ProgressTrackerFactory()(k) }
        // The session, this re-auth executor and the holder on the next line are singletons, one
        // shared object each. The credential store, auth session, token provider and refresher
        // below are built anew on every retrieval.
        bind<ReAuthExecutor>() with singleton { ReaderSessionDefinition(k) }
        bind<Auth0Holder>() with singleton { SingleItemLoaderFactory()(k) }
        bind<AuthCredentialStore>() with provider { PlaybackSettingsFactory()(k) }
        bind<AuthSession>() with provider { DetailsBundleFactory()(k) }
        bind<AuthTokenProvider>() with provider { PageRepositoryDefinition(k) }
        bind<TokenRefresher>() with provider { ConditionalLoaderFactory()(k) }
        bind<SubscriptionStateProvider>() with provider { AuthRepositoryDefinition(k) }
        // RetrofitAuthorizationService takes four arguments resolved by parameter type. Because
        // this is a provider, every new AuthorizationService also repeats all four lookups.
        bind<AuthorizationService>() with provider { RetrofitAuthorizationService(service = instance(), objectMapper = instance(), urlProvider = instance(), appSettings = instance()) }
        // Retrofit.create returns a runtime proxy that implements the annotated interface, and
        // throws if the type is not an interface. The same form serves the certificate, TV auth,
        // feedback, notification and video stats services below.
        bind<RetrofitAuthorizationService.AuthApi>() with provider { instance<Retrofit>().create(RetrofitAuthorizationService.AuthApi::class.java) }
        bind<BaseIdentifier>() with provider { ImageLoaderConfigFactory()(k) }
        bind<AccountApi.AccountRetrofitService>() with provider { CourseProgressRepoDefinition(k) }
        bind<CategoryClient>() with provider { ListingRepositoryFactory()(k) }
        bind<CategoryApi.CategoryRetrofitService>() with provider { ParserSpecDefinition(k) }
        bind<CategorySyncHandler>() with provider { HttpCacheDefinition(k) }
        bind<GetAllCategoriesCommand>() with provider { ChapterStoreDefinition(k) }
        // CertificateApiImpl is built in place with three arguments found by parameter type, and
        // the next line binds its nested service through Retrofit.
        bind<CertificateApi>() with provider { CertificateApiImpl(service = instance(), objectMapper = instance(), urlProvider = instance()) }
        bind<CertificateApiImpl.CertificateService>() with provider { instance<Retrofit>().create(CertificateApiImpl.CertificateService::class.java) }
        bind<CertificateTypeSyncHandler>() with provider { ProfileRepositoryDefinition(k) }
        bind<UserCertificateSyncer>() with provider { LessonRepositoryDefinition(k) }
        bind<ContentDownloader>() with provider { TvAuthServiceDefinition(k) }
        bind<TvAuthServiceImpl.TvAuthApi>() with provider { instance<Retrofit>().create(TvAuthServiceImpl.TvAuthApi::class.java) }
        // The bound type is what callers ask for, and the constructor named is the class actually
        // built, so FeedbackApi here and NotificationApi two lines down must be subtypes of
        // FeedbackService and NotificationService.
        bind<FeedbackService>() with provider { FeedbackApi(service = instance(), objectMapper = instance(), urlProvider = instance()) }
        bind<FeedbackApi.FeedbackRetrofitService>() with provider { instance<Retrofit>().create(FeedbackApi.FeedbackRetrofitService::class.java) }
        bind<NotificationService>() with provider { NotificationApi(service = instance(), objectMapper = instance(), urlProvider = instance()) }
        bind<NotificationApi.NotificationRetrofitService>() with provider { instance<Retrofit>().create(NotificationApi.NotificationRetrofitService::class.java) }
        // Both notification sync handlers are built in place, and their arguments are resolved
        // only when the provider runs. A missing binding for any of them surfaces the first time
        // one of these handlers is requested.
        bind<NotificationSyncHandler>() with provider { NotificationSyncHandler(objectMapper = instance(), dao = instance(), parameterManager = instance(), receiverHandler = instance()) }
        bind<NotificationReceiverSyncHandler>() with provider { NotificationReceiverSyncHandler(objectMapper = instance(), logger = instance()) }
        bind<NotificationPreferenceSyncHandler>() with provider { DdFactory(k) }
        bind<GetNotificationPreferencesCommand>() with provider { CourseDetailsUseCaseDefinition(k) }
        bind<GetUserNotificationsCommand>() with provider { CAlphaBundleFactory(k) }
        bind<UpdateNotificationCommand>() with provider { DAlphaBundleFactory(k) }
        bind<BulkUpdateNotificationsCommand>() with provider { CourseListUseCaseDefinition(k) }
        bind<PlanFeatures.PlanFeaturesService>() with provider { FBundleLookup(k) }
        // RatingsHandler and RatingsDialog are constructed in place, while the rest of the ratings
        // bindings come from definitions. Each retrieval of RatingsDialog repeats the lookups of
        // its three arguments.
        bind<RatingsClient.RatingsRetrofitService>() with provider { BadgeRepositoryResolver()(k) }
        bind<RatingsService>() with provider { OfflineStoreRepositoryProvider(k) }
        bind<RatingsHandler>() with provider { RatingsHandler(ratingsDao = instance()) }
        bind<UserRatingsHandler>() with provider { ReviewMapperFactory()(k) }
        bind<PostRatingCommand>() with provider { RatingsRepositoryProvider(k) }
        bind<RatingsDialog>() with provider { RatingsDialog(postRatingCommand = instance(), parameterManager = instance(), serviceProvider = instance()) }
        // SkillApi and its nested service come from definitions, while the two skill sync handlers
        // and UserSkillSyncer are constructed here from the shared logger and their own data
        // access objects.
        bind<SkillApi>() with provider { CourseStoreRepositoryProvider(k) }
        bind<SkillApiImpl.SkillService>() with provider { ScopedRatingsResolver()(k) }
        bind<SkillLevelSyncHandler>() with provider { SkillLevelSyncHandler(logger = instance(), skillLevelDao = instance()) }
        bind<SkillTypeSyncHandler>() with provider { SkillTypeSyncHandler(logger = instance(), skillTypeDao = instance()) }
        bind<UserSkillSyncer>() with provider { UserSkillSyncer(objectMapper = instance(), dao = instance(), parameterManager = instance()) }
        // SyllabusCache takes five dependencies and SyllabusItemCache three, all resolved by
        // parameter type. Both are providers, so each caller gets its own cache built around
        // whatever those bindings return.
        bind<SyllabusCache>() with provider { SyllabusCache(objectMapper = instance(), dao = instance(), syllabusItemDao = instance(), itemProgressDao = instance(), syllabusItemHandler = instance()) }
        bind<SyllabusItemCache>() with provider { SyllabusItemCache(objectMapper = instance(), dao = instance(), syllabusItemProgressDao = instance()) }
        // UserProfileApiClient is what callers of UserProfileApi receive, and its nested Retrofit
        // interface comes from CourseCatalogProvider on the next line.
        bind<UserProfileApi>() with provider { UserProfileApiClient(service = instance(), objectMapper = instance(), urlProvider = instance()) }
        bind<UserProfileApiClient.UserProfileRetrofitApi>() with provider { CourseCatalogProvider(k) }
        bind<UserParsingHandler>() with provider { HttpGatewayDefinition(k) }
        bind<UserLinkSyncHandler>() with provider { UserLinkSyncHandler(userLinkDao = instance(), parameterManager = instance(), logger = instance()) }
        // GetUserProfileAboutInfoCommand is built in place, while the basic and location read
        // commands and the three update commands come from definitions. A change to a dependency
        // they share has to be checked against both forms.
        bind<GetUserProfileAboutInfoCommand>() with provider { GetUserProfileAboutInfoCommand(parsingProvider = instance(), logger = instance(), daoCache = instance(), parameterManager = instance(), service = instance(), userHandler = instance()) }
        bind<GetUserProfileBasicInfoCommand>() with provider { ReaderCoreDefinition(k) }
        bind<GetUserProfileLocationInfoCommand>() with provider { ImageCoreDefinition(k) }
        bind<UpdateUserProfileAboutInfoCommand>() with provider { TextFormatterDefinition(k) }
        bind<UpdateUserProfileBasicInfoCommand>() with provider { MetadataCoreDefinition(k) }
        bind<UpdateUserProfileLocationInfoCommand>() with provider { SearchIndexDefinition(k) }
        // The three training bindings use the construct-then-invoke form, and each is rebuilt for
        // every retrieval.
        bind<UserTrainingOperations>() with provider { MappedStoreFactory()(k) }
        bind<UserTrainingService.UserTrainingRetrofitService>() with provider { MappedStoreSourceResolver()(k) }
        bind<UserTrainingSync>() with provider { ReviewSourceFactory()(k) }
        // AssetDecryptor is what callers of VideoDecryptor receive. If its parameters are declared
        // as Logger and CoroutineContextProvider, every decryptor shares the two singletons bound
        // above.
        bind<VideoDecryptor>() with provider { AssetDecryptor(logger = instance(), coroutineContextProvider = instance()) }
        // VideoStatRepository is built per retrieval for callers of VideoStatRecorder, and its
        // StatsApi comes from Retrofit on the next line.
        bind<VideoStatRecorder>() with provider { VideoStatRepository(service = instance(), objectMapper = instance(), urlProvider = instance()) }
        bind<VideoStatRepository.StatsApi>() with provider { instance<Retrofit>().create(VideoStatRepository.StatsApi::class.java) }
        // The shared Retrofit's base URL, and what the sync service asks for: its handlers and its notifications.
        bind<KeyProvider>() with singleton {
            // The resolver is fetched once, when the singleton is first built, and is captured by
            // the object. resolveUrl still runs on every getKey call, each time asking for the
            // endpoint's root path "/".
            val urlResolver = instance<UrlResolver>()
            object : KeyProvider { override fun getKey() = urlResolver.resolveUrl(ServiceEndpoint.BraneRaAPI, "/") }
        }
        // QueuedCommandHandler, StatsCommandBuilder and StatsCommandHandler are providers, and
        // each new SyncServiceHandler below looks up all four of its arguments again.
        bind<QueuedCommandHandler>() with provider { VdAdapterFactory(k) }
        bind<StatsCommandBuilder>() with provider { PBundleFactory(k) }
        bind<StatsCommandHandler>() with provider { StatsCommandHandler(videoStatsDao = instance(), logger = instance(), statsCommandBuilder = instance()) }
        bind<SyncServiceHandler>() with provider { SyncServiceHandler(eventBus = instance(), logger = instance(), queuedCommandHandler = instance(), statsCommandHandler = instance()) }
        bind<ValueSupplier<SyncServiceHandler>>() with singleton {
            // dkodein is the direct container seen from this binding, and capturing it lets get()
            // resolve later. The supplier is a singleton but SyncServiceHandler is a provider, so
            // each get() builds a new handler. Nothing is built when the supplier itself is
            // created.
            val container = dkodein
            object : ValueSupplier<SyncServiceHandler> { override fun get(): SyncServiceHandler = container.instance() }
        }
        // A screen's lookup of an interface is served by the binding of its implementation (Kodein
        // matches subtypes there), so an interface whose implementation is bound has no binding.
        bind<DeviceRegistrationClient>() with provider { DeviceRegistrationApi(service = instance(), objectMapper = instance(), urlProvider = instance()) }
        bind<DeviceRegistrationApi.DeviceRegistrationService>() with provider { ProgressStoreProvider(k) }
        // getSystemService returns a nullable Object, so the cast to a non-null
        // ConnectivityManager throws if the call returns null. The lookup also needs an
        // Application binding in the container.
        bind<ConnectivityManager>() with provider { instance<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
        bind<TvAuthFetchTokenTaskProvider>() with provider { ContentSyncManagerDefinition(k) }
        // Feedback sending, ratings prompts, the plan features API and its syncer come from
        // definitions, each run again on every retrieval.
        bind<SendFeedbackCommand>() with provider { FeedbackManagerProvider(k) }
        bind<RatingsCommandFactory>() with provider { RatingsPromptProvider(k) }
        bind<PlanFeaturesApi>() with provider { ReceiptRepositoryFactory(k) }
        bind<PlanFeatureSyncer>() with provider { JsonRepositoryFactory(k) }
        // GetAllPlanFeaturesCommand is built in place, and each of its five arguments is looked up
        // by parameter type when the provider runs.
        bind<GetAllPlanFeaturesCommand>() with provider { GetAllPlanFeaturesCommand(parsingProvider = instance(), logger = instance(), daoCache = instance(), service = instance(), handler = instance()) }
        // The bound type and its definition are written with full package names because neither is
        // imported; otherwise the binding works like the others.
        bind<app.command.notification.BulkUpdateNotificationPreferencesCommand>() with provider { app.di.AdapterBundleFactory(k) } // dash: notification preferences
        // ProfileBindings receives this same builder, so its bindings join this container and fall
        // under the same duplicate rule. A type bound both there and here fails while the
        // container is being built.
        ProfileBindings(this) // profile: the profile tab's skill, certificate, training and social-link commands
        // Each lookup resolves AuthStateChecker again and returns it as AuthCapabilities. The line
        // compiles only because that type is a subtype, and the lookup throws if AuthStateChecker
        // has no binding.
        bind<AuthCapabilities>() with provider { instance<AuthStateChecker>() } // video: the sync service's sign-in check (AuthManager asks for it)
        // This is a factory, not a provider: callers pass the SyncService, which becomes the
        // notifications' context. Every retrieval calls notificationHandler, which builds two new
        // Notification.Builder objects and a new handler. On Oreo and later it also asks the
        // NotificationManager to create both channels again.
        bind<NotificationHandler>() with factory { service: SyncService ->
            notificationHandler(service, instance(), instance(), instance<NotificationManagerProvider>().getNotificationManager())
        }
    }

    /** From Oreo on, each of the two notifications posts to a channel of its own. */
    private fun notificationHandler(service: SyncService, serviceProvider: SyncServiceProvider, logger: Logger, manager: NotificationManager): NotificationHandler {
        // setSmallIcon is chained onto the whole if expression, so builders from both branches get
        // the download icon. For example, on API 25 the else branch runs and no channel is
        // created. On API 26 the channel is registered first, with IMPORTANCE_LOW, and the builder
        // is tied to that channel's ID.
        fun builder(channel: String, name: String) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not add a second channel, so
            // repeated calls keep one channel per ID.
            manager.createNotificationChannel(NotificationChannel(channel, name, NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(service, channel)
        } else {
            // The single-argument constructor is the only Builder below API 26, where channels do
            // not exist; the suppression limits the deprecation warning to this line.
            @Suppress("DEPRECATION") Notification.Builder(service)
        }.setSmallIcon(R.drawable.download_notification_icon)
        // The download and sync builders differ only in channel ID and name. Whichever handler
        // class is chosen, it receives both builders, the manager, the service provider and the
        // logger.
        val download = builder(NotificationHandler.LINUX_ACADEMY_NOTIFICATION_DOWNLOAD_CHANNEL, OreoNotificationHandler.CHANNEL_NAME)
        val sync = builder(NotificationHandler.LINUX_ACADEMY_NOTIFICATION_SYNC_CHANNEL, OreoNotificationHandler.CHANNEL_NAME_SYNC)
        // The SDK check is repeated here, so the handler class always matches how its builders
        // were made: OreoNotificationHandler only gets channel builders, and
        // LegacyNotificationHandler only gets plain ones.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) OreoNotificationHandler(serviceProvider, logger, manager, download, sync)
        else LegacyNotificationHandler(serviceProvider, logger, manager, download, sync)
    }
}
