/*
 * Builds an ActivityRepository by resolving its service, JSON mapper and URL resolver from the
 * Kodein container, and constructs a new repository on every call to invoke.
 */
package app.di.bindings

import app.activity.ActivityRepository
import app.environment.UrlResolver
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ActivityRepositoryFactory :
    Function1<NoArgBindingKodein<*>, ActivityRepository> {
    /**
     * Each lookup passes a null tag, so only the untagged binding of each type is used.
     */
    override operator fun invoke(`$this$provider`: NoArgBindingKodein<*>) =
        ActivityRepository(service = `$this$provider`.dkodein.Instance(TT(
            ActivityRepository.ActivityService::class.java), null), objectMapper = `$this$provider`.dkodein.Instance(TT(
            ObjectMapper::class.java), null), urlProvider = `$this$provider`.dkodein.Instance(TT(
            UrlResolver::class.java), null))
}
