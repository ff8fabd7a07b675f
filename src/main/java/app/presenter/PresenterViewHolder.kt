package app.presenter

import android.view.View
import f.p.t.m0

/**
 * Open so other holders can extend it with their own views.
 */
open class PresenterViewHolder(view: View)
    : m0.a(view)
