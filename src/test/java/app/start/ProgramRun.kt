package app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.app.UiModeManager
import android.content.ComponentName
import android.content.res.Configuration
import java.time.Duration
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.auth0.android.provider.AuthenticationActivity
import com.auth0.android.provider.RedirectActivity
import com.branera.branera.R
import com.branera.core.launcher.LauncherActivity
import com.branera.core.sync.service.SyncService
import com.branera.core.video4.service.VideoService
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
        // A free port, so that test runs on one machine don't meet; the JVM's proxy setting follows it.
        val server = StandInServer.start(File("stubs/server/data"), 0)
        System.setProperty("https.proxyPort", server.port().toString())
        online()
        installBrowser()
        bindServices()
        try {
            return block()
        } finally {
            server.stop()
        }
    }

    /** The device is on Wi-Fi with internet access, as the app's network checks ask the system. */
    fun online() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Android binds the app's own services when asked; Robolectric needs each one's binder. */
    fun bindServices() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, SyncService::class.java),
            ComponentName(app, SyncService::class.java), Robolectric.setupService(SyncService::class.java).onBind(Intent(app, SyncService::class.java)))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, VideoService::class.java),
            ComponentName(app, VideoService::class.java), Robolectric.setupService(VideoService::class.java).onBind(Intent(app, VideoService::class.java)))
    }

    /** A web browser is installed, as the sign-in service's page needs ([Browser] does its part). */
    fun installBrowser() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
        // A plain browser: it offers no Custom Tabs service to bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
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

    /**
     * Phone sign-in as a user does it: the launcher leads to the sign-in screen, its button opens
     * the sign-in service's page in the browser (here: [Browser] posts the e-mail and password to
     * the stand-in), and the browser hands the redirect back to the app. Returns the activity
     * where the run comes to rest (the sign-in screen when the service refused the password).
     */
    fun signIn(email: String, password: String, launcher: Intent = Intent(RuntimeEnvironment.getApplication(), LauncherActivity::class.java)): Activity {
        val login = start(launcher)
        val button = login.findViewById<View>(R.id.activity_login_button)
        // The screen first tries the stored sign-in; the user taps "Log in" until the sign-in page opens.
        var authIntent: Intent? = null
        repeat(3) {
            if (authIntent == null && waitFor { button.isEnabled && button.visibility == View.VISIBLE }) {
                button.performClick()
                authIntent = nextStarted(login, 200)
            }
        }
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java, authIntent).setup()
        val page = nextStarted(auth.get(), 200)!!.data!!
        val redirect = Browser.submit(page, email, password) ?: return login
        val redirectActivity = Robolectric.buildActivity(RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).create().get()
        auth.newIntent(nextStarted(redirectActivity)).resume()
        // Token, profile and roles come back; the screen opens the main screen or closes (re-auth).
        var next: Intent? = null
        waitFor { next = shadowOf(login).nextStartedActivity; next != null || login.isFinishing }
        return next?.let { start(it) } ?: login
    }

    /**
     * TV sign-in: the sign-in screen shows a code, the user approves it for their account on
     * another device (the stand-in's approval page, here), and the screen's poll every 3 s signs
     * the TV in. Returns the activity where the run comes to rest.
     */
    fun signInTv(email: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val login = start(Intent(app, LauncherActivity::class.java))
        val code = login.findViewById<TextView>(R.id.activity_login_tv_code)
        waitFor { code.text.isNotBlank() }
        val approval = FormBody.Builder().add("nonce", code.text.toString()).add("email", email).build()
        OkHttpClient().newCall(Request.Builder().url("https://login.learnhub.example/_standin/approve").post(approval).build()).execute().close()
        var next: Intent? = null
        repeat(40) {
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                Thread.sleep(100)
                next = shadowOf(login).nextStartedActivity
            }
        }
        return next?.let { start(it) } ?: login
    }

    /** The browser's part of the web sign-in: the sign-in page's form posted with the user's e-mail and password. */
    object Browser {
        /** The last page the sign-in service answered with (its error, when it refused). */
        var lastPage = ""
        private val client = OkHttpClient.Builder().followRedirects(false).build()

        /** Posts the form; returns the app's redirect, or null when the page answered with an error. */
        fun submit(page: Uri, email: String, password: String): Uri? {
            val form = FormBody.Builder().apply {
                page.queryParameterNames.forEach { add(it, page.getQueryParameter(it)!!) }
                add("username", email).add("password", password)
            }.build()
            val url = page.buildUpon().clearQuery().build().toString()
            client.newCall(Request.Builder().url(url).post(form).build()).execute().use {
                lastPage = it.body()?.string() ?: ""
                return it.header("Location")?.let(Uri::parse)
            }
        }
    }

    /** Runs the main looper until the condition holds (background work posts back), at most about 30 s. */
    fun waitFor(condition: () -> Boolean): Boolean {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** As waitFor, failing with what the screen shows when the condition never holds. */
    fun waitFor(activity: Activity, what: String, condition: () -> Boolean) {
        if (!waitFor(condition)) throw AssertionError("$what; the screen shows ${texts(activity.window.decorView)}")
    }

    /** Work done off the main thread (the launcher's AsyncTask) posts back; wait for it a while. */
    private fun nextStarted(activity: Activity, tries: Int = 60): Intent? {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /** The view and every view under it, in view order. */
    fun views(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Taps the shown view with the text, or the clickable view (or list row) around it. */
    fun tap(root: View, text: String) {
        var v: View = views(root).first { it is TextView && it.text.toString() == text && it.isShown }
        while (!v.hasOnClickListeners() && v.parent !is RecyclerView && v.parent is View) v = v.parent as View
        v.performClick()
    }

    /** The list row (a RecyclerView's child) that shows the text on the activity's screen. */
    fun row(activity: Activity, text: String): View {
        var v: View = views(activity.window.decorView).first { it is TextView && it.text.toString() == text && it.isShown }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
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
