/*
 * Builds CommunityGroupService from its nested CommunityGroupApi, the ObjectMapper and the
 * UrlResolver resolved from the binding context, the same three-argument shape used for
 * ApiServiceImpl. Every invoke returns a new service.
 */
package app.di.bindings

import app.community.group.CommunityGroupService
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object SearchRepositoryFactory : (NoArgBindingKodein<out Any>) -> CommunityGroupService {
    override fun invoke(providers: NoArgBindingKodein<out Any>): CommunityGroupService =
        CommunityGroupService(
            service = providers.dkodein.Instance(TT(CommunityGroupService.CommunityGroupApi::class.java), null),
            objectMapper = providers.dkodein.Instance(TT(ObjectMapper::class.java), null),
            urlProvider = providers.dkodein.Instance(TT(UrlResolver::class.java), null)
        )
}
