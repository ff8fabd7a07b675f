/*
 * Four flip directions sharing two codes: code 0 gives sign 1, code 1 gives sign -1; reverse()
 * swaps within each axis.
 */
package app.view.flip

enum class FlipDirection constructor(private val mDir: Int) {
    LEFT_RIGHT(0),
    RIGHT_LEFT(1),
    TOP_BOTTOM(0),
    BOTTOM_TOP(1);

    fun sign(): Int {
        return if (mDir == 0) 1 else -1
    }

    fun reverse(): FlipDirection {
        return when (this) {
            LEFT_RIGHT -> RIGHT_LEFT
            TOP_BOTTOM -> BOTTOM_TOP

            RIGHT_LEFT -> LEFT_RIGHT
            BOTTOM_TOP -> TOP_BOTTOM
        }
    }
}
