/*
 * Produces a UserParsingHandler from an ObjectMapper and a UserDao, both fetched by type from the
 * Kodein scope with no tag each time invoke runs.
 */
package app.di

import app.storage.profile.UserDao
import app.parsing.handler.UserParsingHandler
import com.fasterxml.jackson.databind.ObjectMapper
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object HttpGatewayDefinition : (NoArgBindingKodein<*>) -> UserParsingHandler {
    override fun invoke(p0: NoArgBindingKodein<*>): UserParsingHandler {
        return UserParsingHandler(
            objectMapper = p0.dkodein.Instance(TT(ObjectMapper::class.java), null),
            userDao = p0.dkodein.Instance(TT(UserDao::class.java), null)
        )
    }
}
