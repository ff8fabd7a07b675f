/*
 * Sends analytics events and user properties to Firebase Analytics without letting failures reach
 * the caller. logEvent and setUserProperty each wrap one Firebase call in a lambda and pass it to
 * dispatch. dispatch fetches the Firebase instance and runs each lambda through invokeSafely.
 * Exceptions are recorded to Crashlytics instead of being thrown.
 */
package analytics

import analytics.event.TrackedEvent
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {

    /**
     * Logs the event once, with its bundle of params. An event with no bundle is not logged.
     */
    fun logEvent(context: Context?, event: TrackedEvent) {
        dispatch(context,
            { logger ->
                event.toBundle()?.let { bundle ->
                    logger.logEvent(event.type.analyticsName, bundle)
                }
            }
        )
    }

    fun setUserProperty(context: Context?, property: AnalyticsProperty, value: String) {
        dispatch(context,
            { logger ->
                logger.setUserProperty(property.analyticsName, value)
            }
        )
    }

    @Suppress("SimplifiableCallChain")
    fun dispatch(context: Context?, vararg functions: (FirebaseAnalytics) -> Unit) {
        // With no context nothing is sent, and no error is recorded.
        if (context == null) {
            return
        }
        try {
            val analytics = FirebaseAnalytics.getInstance(context)
            // Each lambda is guarded on its own, so one that throws does not stop the rest from
            // running.
            functions.forEach { function ->
                invokeSafely(analytics, function)
            }
        } catch (e: Exception){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun invokeSafely(analytics: FirebaseAnalytics?, function: (FirebaseAnalytics) -> Unit) {
        try {
            analytics?.let { logger ->
                function.invoke(logger)
            }
        } catch (e: Exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
