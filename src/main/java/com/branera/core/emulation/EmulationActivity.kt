/*
 * Shows a screen with two buttons: one opens the feedback screen flagged as an emulation report
 * and closes this screen, and the other only closes it. Each onCreate also reports this screen's
 * analytics event.
 */
package com.branera.core.emulation

import android.os.Bundle
import android.widget.Button
import com.branera.branera.R
import analytics.event.TrackedEvent
import app.analytics.screen.emulation.EmulationFoundScreen
import com.branera.core.base.simple.SimpleActivity
import com.branera.core.feedback2.Feedback2Activity
import org.kodein.di.Kodein
import org.kodein.di.android.closestKodein

class EmulationActivity : SimpleActivity() {
    override val contentViewId: Int = R.layout.activity_emulation

    override val kodein: Kodein by closestKodein()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.activity_emulation_button)?.setOnClickListener {
            val startIntent = Feedback2Activity.createEmulationIntent(this)
            startActivity(startIntent)
            // Finishing here means Back from the feedback screen does not return to this one.
            finish()
        }

        findViewById<Button>(R.id.activity_emulation_button_close)?.setOnClickListener {
            finish()
        }

        sendAnalytics()
    }

    override fun getPrimaryAnalyticsEvent(): TrackedEvent? = EmulationFoundScreen()
}
