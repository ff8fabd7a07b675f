package app.di

import app.storage.profile.UserDao
import app.parsing.handler.UserParsingHandler
import com.fasterxml.jackson.databind.ObjectMapper
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Constructs a new UserParsingHandler on each call, from an ObjectMapper and a UserDao taken via
 * p0.
 */
object HttpGatewayDefinition : (i_2<*>) -> UserParsingHandler {
    override fun invoke(p0: i_2<*>): UserParsingHandler {
        return UserParsingHandler(
            mapper = p0.c().a(f_2(ObjectMapper::class.java), null),
            userDao = p0.c().a(f_2(UserDao::class.java), null)
        )
    }
}
