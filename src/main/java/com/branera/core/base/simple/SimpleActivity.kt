package com.branera.core.base.simple

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import analytics.AnalyticsLogger
import analytics.event.TrackedEvent
import org.kodein.di.KodeinAware

/**
 * A plain screen: the subclass names its layout and its analytics event, and supplies its Kodein.
 */
abstract class SimpleActivity : AppCompatActivity(), KodeinAware {

    /**
     * The layout set as the content view in onCreate.
     */
    abstract val contentViewId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentViewId)
    }

    /**
     * Logs the primary event, when there is one.
     */
    fun sendAnalytics() {
        getPrimaryAnalyticsEvent()?.let {
            AnalyticsLogger.logEvent(this, it)
        }
    }

    abstract fun getPrimaryAnalyticsEvent(): TrackedEvent?
}
