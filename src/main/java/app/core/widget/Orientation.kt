/*
 * A two-valued enum distinguishing vertical from horizontal orientation.
 */
package app.core.widget

enum class Orientation { Vertical, Horizontal }
