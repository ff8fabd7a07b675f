package app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

/**
 * Runs the program as Android would: the Application (from the manifest), then the activity an
 * intent names, following every activity each one starts, with the stand-in server answering the
 * app's hosts (the JVM's proxy and trust store point them here: pom.xml's surefire argLine).
 */
object ProgramRun {

    fun <T> withServer(block: () -> T): T {
        val server = StandInServer.start(File("stubs/server/data"), 18443)
        try {
            return block()
        } finally {
            server.stop()
        }
    }

    /** Starts the launcher and returns the activity where the run comes to rest. */
    fun start(intent: Intent): Activity {
        var activity = launch(intent)
        while (true) {
            val next = nextStarted(activity) ?: return activity
            activity = launch(next)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()

    /** Work done off the main thread (the launcher's AsyncTask) posts back; wait for it a while. */
    private fun nextStarted(activity: Activity): Intent? {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /** The texts the screen's views show, in view order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun writePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
