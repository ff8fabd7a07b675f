package app.di

import app.logging.Logger
import app.parsing.ParsingManager
import app.parsing.ParsingManagerContract
import com.fasterxml.jackson.core.JsonFactory
import q.c.a.f_2
import q.c.a.k0.i_2

// Builds a new ParsingManager from the scope's dependencies on each call.
class HttpClientProviderImpl(val p0: i_2<*>) : ParsingManagerContract {
    /**
     * p0 is kept, and JsonFactory and Logger are taken from it on every build, not once at
     * construction.
     */
    override fun build(): ParsingManager {
        return ParsingManager(
            factory = p0.c().a(f_2(JsonFactory::class.java), null),
            logger = p0.c().a(f_2(Logger::class.java), null),
        )
    }
}
