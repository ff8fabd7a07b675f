/*
 * Registers a Kodein module that wires Retrofit service interfaces, API clients, auth helpers and
 * the member, deck and community commands. Each Retrofit service is created from the container's
 * Retrofit instance. Clients and commands then pull those services, an ObjectMapper and a
 * UrlResolver from the container by type. Every binding except GroupMembershipClient uses
 * provider, so each lookup builds a new object. Any type requested here must be bound in the
 * container that imports this module, or Kodein fails when the object is retrieved.
 */
package app.di.bindings

import android.annotation.SuppressLint
import app.auth.device.DeviceTokenProvider
import device.registration.DeviceTokenAuthenticator
import app.environment.UrlResolver
import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry
import app.community.membership.GroupMembershipClient
import app.community.membership.GroupMembershipClient.GroupMembershipService
import app.community.threads.CommunityThreadClient
import app.community.threads.CommunityThreadClient.CommunityThreadService
import app.content.progress.CoursesStagingApi.CoursesStagingService
import app.flashcards.DeckApi
import app.flashcards.FlashcardServiceImpl
import app.flashcards.FlashcardServiceImpl.FlashcardApi
import app.api.resources.ResourceApi
import app.api.resources.ResourceApi.ResourceService
import app.auth2.LoginRepository
import app.auth.provider.AuthStateChecker
import content.sync.UserNoteCardDeckSync
import app.community.command.InviteToCommunityGroupCommand
import app.resources.ids.member.command.GetMemberByUuidCommand
import app.resources.ids.member.command.SearchMembersCommand
import app.community.thread.command.CreateCommunityThreadCommand
import app.notecard.deck.command.GetDecksForCourseCommand
import app.notecard.deck.command.GetPopularDecksForCourseCommand
import app.data.manager.ParameterManager
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

/**
 * Suppresses Lint's API-level check for everything inside the module body.
 */
@SuppressLint("NewApi")
val LAGeneralModule = Kodein.Module("LAGeneralModule") {

    // Service implementations are created from the shared Retrofit instance
    bind<CoursesStagingService>() with provider { instance<Retrofit>().create(CoursesStagingService::class.java) }

    // Dependencies are fetched with explicit type arguments and passed in constructor order, so
    // swapping the order of these locals changes nothing, but reordering the constructor call
    // would.
    bind<GetDecksForCourseCommand>() with provider {
        val parsingManager = instance<ParsingManagerContract>()
        val logger = instance<Logger>()
        val tableRegistry = instance<TableRegistry>()
        val userNoteCardDeckSync = instance<UserNoteCardDeckSync>()
        val deckApi = instance<DeckApi>()

        GetDecksForCourseCommand(parsingManager, logger, tableRegistry, userNoteCardDeckSync, deckApi)
    }

    // Each bare instance() resolves by the declared type of the named constructor parameter, so
    // changing a parameter's type changes which binding is looked up.
    bind<GetMemberByUuidCommand>() with provider {
        GetMemberByUuidCommand(
            parsingProvider = instance(),
            logger = instance(),
            daoCache = instance(),
            parameterManager = instance(),
            service = instance(),
            handler = instance()
        )
    }

    bind<SearchMembersCommand>() with provider {
        SearchMembersCommand(
            parsingProvider = instance(),
            logger = instance(),
            daoCache = instance(),
            service = instance(),
            handler = instance()
        )
    }

    // Retrofit's create returns a proxy implementing the interface, and under provider each lookup
    // makes a new proxy over the same Retrofit instance.
    bind<FlashcardApi>() with provider {
        instance<Retrofit>().create(FlashcardApi::class.java)
    }

    bind<FlashcardServiceImpl>() with provider {
        FlashcardServiceImpl(
            service = instance(),
            objectMapper = instance(),
            urlProvider = instance()
        )
    }

    bind<GroupMembershipService>() with provider {
        instance<Retrofit>().create(GroupMembershipService::class.java)
    }

    // As a singleton, the client is built on first request and reused afterwards, so the service,
    // mapper and resolver it captures are fixed for the container's lifetime.
    bind<GroupMembershipClient>() with singleton {
        GroupMembershipClient(
            service = instance(),
            objectMapper = instance(),
            urlProvider = instance()
        )
    }

    // Receives both a service and the Retrofit instance itself, resolved separately from the
    // container.
    bind<DeviceTokenProvider>() with provider {
        DeviceTokenProvider(
            parameterManager = instance(),
            service = instance(),
            retrofit = instance(),
            logger = instance()
        )
    }

    bind<DeviceTokenAuthenticator>() with provider {
        DeviceTokenAuthenticator(
            parameterManager = instance(),
            deviceService = instance(),
            logger = instance()
        )
    }

    bind<AuthStateChecker>() with provider {
        AuthStateChecker(parameterManager = instance())
    }

    // Bound as provider, so each consumer gets its own ParameterManager and no in-memory state is
    // shared between them.
    bind<ParameterManager>() with provider {
        ParameterManager(parameterDao = instance(), eventBus = instance())
    }

    bind<LoginRepository>() with provider {
        LoginRepository(retrofitService = instance(), objectMapper = instance(), urlProvider = instance())
    }

    bind<ResourceApi>() with provider {
        // The explicit ResourceService type argument pins the lookup to that binding instead of
        // relying on inference from the parameter.
        ResourceApi(service = instance<ResourceService>(), objectMapper = instance(), urlProvider = instance())
    }

    bind<CommunityThreadClient>() with provider {
        // All three dependencies are typed explicitly here, so the lookup does not depend on
        // inference from the constructor parameters.
        CommunityThreadClient(
            service = instance<CommunityThreadService>(),
            objectMapper = instance<ObjectMapper>(),
            urlProvider = instance<UrlResolver>()
        )
    }

    bind<InviteToCommunityGroupCommand>() with provider {
        InviteToCommunityGroupCommand(
            parsingProvider = instance(),
            logger = instance(),
            daoCache = instance(),
            service = instance()
        )
    }

    // Same pattern as the other commands, with the handler passed under the name deckHandler; a
    // new command is built per lookup.
    bind<GetPopularDecksForCourseCommand>() with provider {
        GetPopularDecksForCourseCommand(
            parsingProvider = instance(),
            logger = instance(),
            daoCache = instance(),
            service = instance(),
            deckHandler = instance()
        )
    }

    // A new command is built on every request; its dependencies are resolved by parameter type
    // like the other commands.
    bind<CreateCommunityThreadCommand>() with provider {
        CreateCommunityThreadCommand(
            parsingProvider = instance(),
            logger = instance(),
            daoCache = instance(),
            service = instance(),
            handler = instance()
        )
    }

}
