package app.di.bindings

import app.community.group.CommunityGroupService
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

object SearchRepositoryFactory : (i_2<out Any>) -> CommunityGroupService {
    /**
     * CommunityGroupApi is a nested type of CommunityGroupService and must be obtainable from
     * providers before this service can be built.
     */
    override fun invoke(providers: i_2<out Any>): CommunityGroupService =
        CommunityGroupService(
            communityGroupApi = providers.c().a(f_2(CommunityGroupService.CommunityGroupApi::class.java), null),
            objectMapper = providers.c().a(f_2(ObjectMapper::class.java), null),
            urlResolver = providers.c().a(f_2(UrlResolver::class.java), null)
        )
}
