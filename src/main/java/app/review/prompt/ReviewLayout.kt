/*
 * Pairs a panel's color styling with its swappable click listener and the View to attach.
 */
package app.review.prompt

import android.view.View

interface ReviewLayout : ReviewLayoutStyler {
    var reviewLayoutClickListener: ReviewActionListener?

    val reviewLayoutView: View
}
