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
 * program from its launcher, signs in a user of the stand-in's example data (phone: the web sign-in;
 * TV: an approved code), prints the screen it reaches and writes a PNG of it.
 * -Dstart.user=EMAIL:PASSWORD names the user (ada@learner.example), -Dstart.signin=false stops at
 * the sign-in screen, -Dstart.tv=true runs in television mode, -Dstart.emulator=true on a device
 * that looks like an emulator, -Dstart.png=FILE names the picture (target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() = ProgramRun.withServer {
        val tv = System.getProperty("start.tv") == "true"
        val (email, password) = (System.getProperty("start.user") ?: "ada@learner.example:ada-pass-1").split(":", limit = 2)
        val screen = when {
            System.getProperty("start.emulator") == "true" -> {
                ShadowBuild.setFingerprint("generic/sdk/generic:15/test-keys")
                ProgramRun.start(Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java))
            }
            System.getProperty("start.signin") == "false" -> {
                if (tv) shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager::class.java))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
                ProgramRun.start(Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java))
            }
            tv -> ProgramRun.signInTv(email)
            else -> ProgramRun.signIn(email, password)
        }
        println("Screen: ${screen.javaClass.name}")
        ProgramRun.texts(screen.window.decorView).forEach { println("  $it") }
        val png = File(System.getProperty("start.png") ?: "target/start.png")
        ProgramRun.writePng(screen, png)
        println("Picture: $png")
    }
}
