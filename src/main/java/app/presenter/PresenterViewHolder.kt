/*
 * Open leanback Presenter.ViewHolder that adds nothing, available for subclassing.
 */
package app.presenter

import android.view.View
import androidx.leanback.widget.Presenter

open class PresenterViewHolder(view: View)
    : Presenter.ViewHolder(view)
