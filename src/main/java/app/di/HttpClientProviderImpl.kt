/*
 * Implements ParsingManagerContract by keeping the binding scope and resolving JsonFactory and
 * Logger only when build runs, rather than when the provider itself is created.
 */
package app.di

import app.logging.Logger
import app.parsing.ParsingManager
import app.parsing.ParsingManagerContract
import com.fasterxml.jackson.core.JsonFactory
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

// Builds a new ParsingManager from the scope's dependencies on each call.
class HttpClientProviderImpl(val p0: NoArgBindingKodein<*>) : ParsingManagerContract {
    override fun build(): ParsingManager {
        return ParsingManager(
            jsonFactory = p0.dkodein.Instance(TT(JsonFactory::class.java), null),
            logger = p0.dkodein.Instance(TT(Logger::class.java), null),
        )
    }
}
