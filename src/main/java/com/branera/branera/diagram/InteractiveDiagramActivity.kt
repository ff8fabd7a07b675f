/*
 * Loads a fixed web page into a WebView each time the screen resumes, with JavaScript and zoom
 * turned on and a desktop browser user agent. The dependency scope only extends the parent one.
 * The analytics event returned is whatever viewedEvent holds, which starts as null.
 */
package com.branera.branera.diagram

import android.view.View
import android.webkit.WebView
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import com.branera.branera.R
import org.kodein.di.Kodein

class InteractiveDiagramActivity : BaseActivity() {

    override val kodein: Kodein = Kodein.lazy { extend(parentKodein) }

    override fun getPrimaryAnalyticsEvent(): TrackedEvent? {
        return viewedEvent
    }

    override var viewedEvent: TrackedEvent? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_interactive_diagram
    }

    override fun onResume() {
        super.onResume()
        // Settings are reapplied and the page reloaded on every resume, not just once at creation.
        // If the view is missing, the safe call makes the whole block do nothing.
        findViewById<WebView>(R.id.activity_interactive_diagram_webview)?.apply {
            settings.javaScriptEnabled = true
            // A wide viewport plus overview mode lays the page out at desktop width and starts it
            // zoomed out to fit the screen.
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            settings.displayZoomControls = false
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
            setScrollbarFadingEnabled(false)
            // The mutable field is read here, so a change to it takes effect on the next resume.
            settings.userAgentString = DESKTOP_USER_AGENT
            loadUrl("https://interactive.training-site.example/diagrams/CCP_Dev.html")
        }
    }

    companion object {
        const val MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
        @JvmField
        var DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36"
    }
}
