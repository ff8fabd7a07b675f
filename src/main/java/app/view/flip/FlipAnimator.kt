package app.view.flip

import android.view.View
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ViewAnimator

object FlipAnimator {

  /**
   * Create "flip" animation for the specified "from" and "to" views.
   *
   * @param fromView View to flip "from".
   * @param toView View to flip "to".
   * @param dir position where "to" view located relative to "from" view (FlipDirection.LEFT_RIGHT, FlipDirection.RIGHT_LEFT, FlipDirection.TOP_BOTTOM, FlipDirection.BOTTOM_TOP)
   * @param duration Duration of animation (msec)
   * @param interpolator Interpolator to be used for animations
   * @param cameraPos Position of camera used for animation
   * @return List of animation objects
   */
  fun createAnimations(
      fromView: View,
      toView: View,
      dir: FlipDirection,
      duration: Long,
      interpolator: Interpolator,
      cameraPos: FloatArray): List<Animation> {
    val sgn = dir.sign()
    var fromDegrees: FloatArray
    var toDegrees: FloatArray
    var fromTranslate: FloatArray
    var toTranslate: FloatArray
    var fromPivot: FloatArray
    var toPivot: FloatArray
    var axis: Int
    // Vertical flips use axis 0 with pivots on the top and bottom edges. Horizontal flips use axis
    // 1 with pivots on the left and right edges.
    if (dir === FlipDirection.BOTTOM_TOP || dir === FlipDirection.TOP_BOTTOM) {
      axis = 0
      // The outgoing view turns from 0 to -90 degrees while the incoming one turns from 90 to 0,
      // so they meet edge-on halfway through.
      fromDegrees = floatArrayOf(0f, -90f)
      toDegrees = floatArrayOf(90f, 0f)
      fromTranslate = floatArrayOf(0f, 0f)
      toTranslate = floatArrayOf(0f, -1f)
      fromPivot = floatArrayOf(0.5f, 0f)
      toPivot = floatArrayOf(0.5f, 1f)
    } else {
      axis = 1
      fromDegrees = floatArrayOf(0f, 90f)
      toDegrees = floatArrayOf(-90f, 0f)
      fromTranslate = floatArrayOf(0f, 0f)
      toTranslate = floatArrayOf(-1f, 0f)
      fromPivot = floatArrayOf(0f, 0.5f)
      toPivot = floatArrayOf(1f, 0.5f)
    }

    // Order matters: index 0 animates fromView (out) and index 1 animates toView (in). flip()
    // relies on this.
    val anims = ArrayList<Animation>()
    var anim: Animation = FlipAnimation(fromDegrees, fromTranslate, fromPivot, cameraPos, axis, sgn, fromView)
    anim.setDuration(duration)
    // Keeps the final transform after the animation ends, so the outgoing view stays turned away
    // instead of snapping back.
    anim.setFillAfter(true)
    anim.setInterpolator(interpolator)
    anims.add(anim)
    anim = FlipAnimation(toDegrees, toTranslate, toPivot, cameraPos, axis, sgn, toView)
    anim.setDuration(duration)
    anim.setFillAfter(true)
    anim.setInterpolator(interpolator)
    anims.add(anim)
    return anims
  }

  /**
   * Perform flipping of ViewAnimator from one child to another with specified direction, duration and camera position.
   *
   * @param animator ViewAnimator to be flipped
   * @param dir position where next child of view animator is located relative to current child (FlipDirection.LEFT_RIGHT, FlipDirection.RIGHT_LEFT, FlipDirection.TOP_BOTTOM, FlipDirection.BOTTOM_TOP)
   * @param duration Duration of animation (msec)
   * @param cameraPos Position of camera used for animation
   * @param listener Animation listener (used to detect end of animation)
   * @return the reversed direction if the displayed child was not the first one, otherwise the specified direction.
   */
  fun flip(animator: ViewAnimator, dir: FlipDirection, duration: Long, cameraPos: FloatArray, listener: Animation.AnimationListener): FlipDirection {
    // Read before showNext(), which changes displayedChild.
    val pos = animator.displayedChild
    val fromView = animator.currentView
    val toView = animator.getChildAt((pos + 1) % animator.childCount)
    // The animation always runs at a constant rate, whatever the caller wants.
    val anims = createAnimations(fromView, toView, dir, duration, LinearInterpolator(), cameraPos)
    // Both animations share one duration, so the end of the incoming one marks the end of the
    // flip.
    anims[1].setAnimationListener(listener)
    animator.outAnimation = anims[0]
    animator.inAnimation = anims[1]
    animator.showNext()
    // From any child past the first, the reversed direction comes back, so the caller's next flip
    // turns the other way.
    return if (pos > 0) dir.reverse() else dir
  }
}
