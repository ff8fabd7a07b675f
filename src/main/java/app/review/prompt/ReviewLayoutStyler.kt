/*
 * Lets callers recolor a panel; applyColors sets the text color before the background.
 */
package app.review.prompt

interface ReviewLayoutStyler {
    fun applyBackgroundColor(backgroundColor: Int)

    fun applyTextColor(textColor: Int)

    fun applyColors(backgroundColor: Int, textColor: Int)
}
