package app.di

import com.branera.branera.BraneRaApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.AnyToken
import org.kodein.di.UnitToken
import org.kodein.di.direct
import org.kodein.di.generic.on
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The Application's container builds every type it binds, with every dependency it asks for, and
 * as a screen asks for it (a lookup from a screen is made in the screen's context).
 */
@RunWith(RobolectricTestRunner::class)
class ContainerTest {
    @Test
    fun everyBindingResolvesFromAScreen() {
        val app = RuntimeEnvironment.getApplication() as BraneRaApplication
        val screen = app.kodein.on(app).direct
        val failures = app.kodein.container.tree.bindings.keys
            .filter { it.argType == UnitToken && it.contextType == AnyToken }
            .mapNotNull { key ->
                runCatching { screen.Instance(key.type, key.tag) }.exceptionOrNull()
                    ?.let { "${key.type.simpleDispString()}: ${it.message?.lineSequence()?.first()}" }
            }
        assertEquals(emptyList<String>(), failures)
    }
}
