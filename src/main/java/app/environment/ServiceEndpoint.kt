/*
 * Gives each backend service one base URL per deployment stage, keyed by the DeployStage values
 * through the Environment2 interface. A caller passes an environment to getUrl, which looks it up
 * in that constant's map. UrlResolverImpl then builds a cache key from the environment, the
 * constant's key and the suffix, and joins base and suffix. Some constants share URLs with each
 * other or across stages, but they stay separate entries because their keys differ.
 */
package app.environment

import app.environment.DeployStage.PROD
import app.environment.DeployStage.STAG

@Suppress("unused")
/**
 * Contains the list of service endpoints
 */
enum class ServiceEndpoint(val environmentUrls: Map<Environment2, String>) : ServiceType {
    /**
     * Every constant defines both PROD and STAG. If a stage is left out of a map, getUrl returns
     * an empty string for that stage.
     */
    BraneRaBase(
        environmentUrls = mapOf(
            PROD to "https://learnhub.example",
            STAG to "https://staging.learnhub.example"
        )
    ),
    BraneRaAPI(
        environmentUrls = mapOf(
            PROD to "https://learnhub.example/api",
            STAG to "https://staging.learnhub.example/api"
        )
    ),
    /**
     * Unlike most entries, this is a full token endpoint rather than a base. A non-empty suffix is
     * appended after an added slash.
     */
    BraneRaAuth0(
        environmentUrls = mapOf(
            PROD to "https://login.learnhub.example/oauth/token",
            STAG to "https://auth-dev.learnhub.example/oauth/token"
        )
    ),
    AdminService(
        environmentUrls = mapOf(
            PROD to "https://backend.learnhub.example/api/v1/admin",
            STAG to "https://backend-staging.learnhub.example/api/v1/admin"
        )
    ),
    NotificationService(
        environmentUrls = mapOf(
            PROD to "https://svc-notifications.learnhub.example/api/v1",
            STAG to "https://svc-notifications-staging.learnhub.example/api/v1"
        )
    ),
    /**
     * Both stages use the same helpdesk host, so staging builds reach the production URL.
     */
    ZendeskService(
        environmentUrls = mapOf(
            PROD to "https://helpdesk.learnhub.example",
            STAG to "https://helpdesk.learnhub.example"
        )
    ),
    /**
     * Same urls as BraneRaAPI. It is cached separately because its key differs.
     */
    PlanFeaturesService(
        environmentUrls = mapOf(
            PROD to "https://learnhub.example/api",
            STAG to "https://staging.learnhub.example/api"
        )
    ),
    /**
     * The staging URL differs from AdminService's staging URL only by the missing /admin segment.
     */
    UserProfileService(
        environmentUrls = mapOf(
            PROD to "https://svc-profile.learnhub.example/api/v1",
            STAG to "https://backend-staging.learnhub.example/api/v1"
        )
    ),
    RatingsService(
        environmentUrls = mapOf(
            PROD to "https://svc-ratings-production.learnhub.example",
            STAG to "https://ratings-gateway.learnhub.example/staging"
        )
    ),
    /**
     * Staging also points at the data-collection-prod host.
     */
    StatsService(
        environmentUrls = mapOf(
            PROD to "https://data-collection-prod.learnhub.example",
            STAG to "https://data-collection-prod.learnhub.example"
        )
    ),
    ActivityService(
        environmentUrls = mapOf(
            PROD to "https://svc-user-activity.learnhub.example/api/v1",
            STAG to "https://svc-user-activity-stag.learnhub.example/api/v1"
        )
    ),
    AssessmentEngineService(
        environmentUrls = mapOf(
            PROD to "https://aeprod.learnhub.example/api/v1",
            STAG to "https://aestag.learnhub.example/api/v1"
        )
    ),
    /**
     * The URLs are identical for both stages and identical to CABackendService's. Only the key
     * keeps the two apart in the resolver's cache.
     */
    BadgeService(
        environmentUrls = mapOf(
            PROD to "https://backend.learnhub.example/api/v1",
            STAG to "https://backend.learnhub.example/api/v1"
        )
    ),
    CommunityService(
        environmentUrls = mapOf(
            PROD to "https://svc-community.learnhub.example/api/v1",
            STAG to "https://svc-community-stag.learnhub.example/api/v1"
        )
    ),
    CABackendService(
        environmentUrls = mapOf(
            PROD to "https://backend.learnhub.example/api/v1",
            STAG to "https://backend.learnhub.example/api/v1"
        )
    ),
    LabKeepService(
        environmentUrls = mapOf(
            PROD to "https://svc-labkeep.learnhub.example/api/v1",
            STAG to "https://svc-labkeep-stag.learnhub.example/api/v1"
        )
    ),
    QuizService(
        environmentUrls = mapOf(
            PROD to "https://svc-quizzes.learnhub.example",
            STAG to "https://quizzes-gateway.learnhub.example/staging"
        )
    ),
    AuthEngineService(
        environmentUrls = mapOf(
            PROD to "https://eprod.learnhub.example/api/v1",
            STAG to "https://estag.learnhub.example/api/v1"
        )
    ),
    FlashcardService(
        environmentUrls = mapOf(
            PROD to "https://svc-flashcards.learnhub.example/api/v1",
            STAG to "https://svc-flashcards.learnhub.example/api/v1"
        )
    ),
    ReportingService(
        environmentUrls = mapOf(
            PROD to "https://enterprise-reporting.learnhub.example/api/v2",
            STAG to "https://enterprise-reporting.learnhub.example/api/v2"
        )
    );

    
    /**
     * The companion has no members. It only makes ServiceEndpoint.Companion available as an
     * extension receiver.
     */
    companion object {}

    /**
     * The key is the constant's name, so renaming a constant changes the resolver's cache keys.
     */
    override val key: String
        get() = name

    /**
     * Returns the mapped URL for the given environment. Any Environment2 absent from the map, such
     * as a non-DeployStage implementation, yields "" instead of null.
     */
    override fun getUrl(environment: Environment2): String {
        return environmentUrls[environment] ?: ""
    }
}
