/*
 * Anything whose value string can fill TrackedEvent's content_type param.
 */
package analytics.event

interface ContentTyped {
    val value: String
}
