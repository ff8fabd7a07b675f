/*
 * Carries a single Double progress value with no range check.
 */
package app.event

class ProgressEvent(val progress: Double)
