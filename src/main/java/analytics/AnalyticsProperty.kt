/*
 * User property names sent to Firebase through setUserProperty.
 */
package analytics

enum class AnalyticsProperty(val analyticsName: String) {
    SUBSCRIPTION("Subscription")
}
