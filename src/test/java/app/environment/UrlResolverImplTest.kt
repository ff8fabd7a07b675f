package app.environment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlResolverImplTest {

    @Test
    fun joinsBaseAndSuffixAndFillsPlaceholders() {
        val resolver = UrlResolverImpl(DeployStage.PROD)

        assertEquals(
            "https://svc-profile.learnhub.example/api/v1/users/7/skills",
            resolver.resolveUrl(ServiceEndpoint.UserProfileService, "users/{id}/skills", "id" to 7)
        )
        // the cache keeps the template: another id on the same suffix gets its own value
        assertEquals(
            "https://svc-profile.learnhub.example/api/v1/users/8/skills",
            resolver.resolveUrl(ServiceEndpoint.UserProfileService, "users/{id}/skills", "id" to 8)
        )
        // a suffix that starts with '/' gets no second slash
        assertEquals(
            "https://learnhub.example/api/courses",
            resolver.resolveUrl(ServiceEndpoint.BraneRaAPI, "/courses")
        )
        val community = resolver.resolveUrl(ServiceEndpoint.CommunityService, "community/groups")
        // another environment resolves the same suffix against its own base
        resolver.currentEnvironment = DeployStage.STAG
        assertEquals("https://staging.learnhub.example/api/courses", resolver.resolveUrl(ServiceEndpoint.BraneRaAPI, "/courses"))
        // the community service's production host is not its staging host
        assertNotEquals(community, resolver.resolveUrl(ServiceEndpoint.CommunityService, "community/groups"))
    }
}
