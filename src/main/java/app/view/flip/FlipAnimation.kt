package app.view.flip

import android.graphics.Camera
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Turns a view in 3D about one of its edges, as one face of a turning cube.
 *
 * @param degrees start and end angle of the turn
 * @param translate offset (x, y) of the view at the start, as fractions of its width and height;
 * it shrinks to nothing by the end
 * @param pivot edge point (x, y) the view turns about, as fractions of its width and height
 * @param cameraPos camera location (x, y, z)
 * @param axis 0 to turn about the horizontal axis, 1 about the vertical axis
 * @param sign 1, or -1 to turn the other way (the pivot and offset are mirrored too)
 * @param view the view this animation is set on
 */
class FlipAnimation(
    private val degrees: FloatArray,
    private val translate: FloatArray,
    private val pivot: FloatArray,
    private val cameraPos: FloatArray,
    private val axis: Int,
    private val sign: Int,
    private val view: View
) : Animation() {

    private val camera = Camera()
    private var width = 0
    private var height = 0

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        this.width = width
        this.height = height
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val angle = sign * (degrees[0] + (degrees[1] - degrees[0]) * interpolatedTime)
        var pivotX = pivot[0]
        var pivotY = pivot[1]
        var offsetX = translate[0]
        var offsetY = translate[1]
        if (sign < 0) {
            if (axis == 0) {
                pivotY = 1f - pivotY
                offsetY = -offsetY
            } else {
                pivotX = 1f - pivotX
                offsetX = -offsetX
            }
        }
        val centerX = pivotX * width
        val centerY = pivotY * height
        val matrix = t.matrix
        camera.save()
        if (cameraPos.size >= 3) {
            camera.setLocation(cameraPos[0], cameraPos[1], cameraPos[2])
        }
        if (axis == 0) {
            camera.rotateX(angle)
        } else {
            camera.rotateY(angle)
        }
        camera.getMatrix(matrix)
        camera.restore()
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
        val remaining = 1f - interpolatedTime
        matrix.postTranslate(offsetX * width * remaining, offsetY * height * remaining)
    }
}
