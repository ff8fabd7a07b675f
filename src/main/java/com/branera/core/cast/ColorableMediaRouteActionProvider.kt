/*
 * An action provider that builds one media route button and tints it white. The three button
 * overrides all go through getOrCreateButton, which creates the button and tints its indicator on
 * the first call and returns the same instance after that.
 */
package com.branera.core.cast

import android.content.Context

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.R
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton

import com.branera.core.StaticCore

class ColorableMediaRouteActionProvider(context: Context) : MediaRouteActionProvider(context) {

    var button: MediaRouteButton? = null

    /**
     * Casts the view from super to a MediaRouteButton.
     */
    override fun onCreateActionView(): androidx.mediarouter.app.MediaRouteButton = super.onCreateActionView() as MediaRouteButton

    override fun onCreateMediaRouteButton(): androidx.mediarouter.app.MediaRouteButton = getOrCreateButton()!!

    override fun getMediaRouteButton(): androidx.mediarouter.app.MediaRouteButton? = getOrCreateButton()

    /**
     * Tinting runs only when the button is created, so a button assigned from outside is returned
     * untinted.
     */
    private fun getOrCreateButton(): androidx.mediarouter.app.MediaRouteButton? {
        if (button == null) {
            button = ColorableMediaRouteButton(this.context)
            tintRemoteIndicator(button)
        }
        return button
    }

    private fun tintRemoteIndicator(indicator: MediaRouteButton?) {

        indicator ?: return

        // Reads the external-route drawable from the MediaRouter light theme's button style. The
        // typed array is recycled right after the read and before the drawable is used.
        ContextThemeWrapper(context, R.style.Theme_MediaRouter_Light).apply {
            obtainStyledAttributes(null, R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0).apply {
                val drawable = getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable)
                recycle()
                drawable?.let {
                    DrawableCompat.setTint(it, StaticCore.white)
                    // Copies the button's current drawable state so the tinted drawable shows at
                    // once in the matching state.
                    it.state = indicator.drawableState
                    indicator.setRemoteIndicatorDrawable(it)
                }
            }
        }
    }
}
