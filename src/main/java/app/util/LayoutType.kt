/*
 * Enumerates four layout styles that other code can select.
 */
package app.util

enum class LayoutType {
    CENTER_SCROLL, LINEAR, STAGGERED,  GRID
}
