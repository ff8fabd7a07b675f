package app.start

import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.branera.core.launcher.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import java.io.File

/**
 * The start command (README; tools/start.sh runs it, the test run leaves it out): starts the
 * program from its launcher, prints the screen it reaches and writes a PNG of it.
 * -Dstart.tv=true runs in television mode, -Dstart.emulator=true on a device that looks like an
 * emulator, -Dstart.png=FILE names the picture (target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() = ProgramRun.withServer {
        if (System.getProperty("start.tv") == "true") shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager::class.java))
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        if (System.getProperty("start.emulator") == "true") ShadowBuild.setFingerprint("generic/sdk/generic:15/test-keys")
        val intent = Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java)
        val screen = ProgramRun.start(intent)
        println("Screen: ${screen.javaClass.name}")
        ProgramRun.texts(screen.window.decorView).forEach { println("  $it") }
        val png = File(System.getProperty("start.png") ?: "target/start.png")
        ProgramRun.writePng(screen, png)
        println("Picture: $png")
    }
}
