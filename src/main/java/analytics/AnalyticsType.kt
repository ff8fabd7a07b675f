/*
 * Anything that supplies the name AnalyticsLogger logs an event under.
 */
package analytics

interface AnalyticsType {
    val analyticsName: String
}
