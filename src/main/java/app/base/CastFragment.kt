/*
 * Adds a Cast button to the options menu of derived fragments and keeps its icon colour. onCreate
 * resolves a CastContext, and a null context later means no Cast menu is inflated.
 * onCreateOptionsMenu binds the media route item and reapplies the stored colour, so
 * applyMediaRouteIconColor works whether it is called before or after the menu exists. The session
 * listener, when present, is attached in onViewCreated and onResume and detached in onPause.
 */
package app.base

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuItemCompat
import com.branera.branera.R
import app.fragment.core.CoreMobileFragment
import app.util.AppUtils
import app.cast.provider.CastContextProvider as CastPlayerProvider
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.branera.core.cast.ColorableMediaRouteActionProvider
import com.branera.core.cast.ColorableMediaRouteButton
import com.branera.core.model.keyword.KeyRes
import org.kodein.di.generic.instance

/**
 * Base [Fragment] to implement support for the [CastButtonFactory]
 */
abstract class CastFragment : CoreMobileFragment() {
    private val castPlayerProvider: CastPlayerProvider by instance()

    private var sessionManagerListener: SessionManagerListener<CastSession>? = null

    private var castContext: CastContext? = null

    /**
     * Set only once the Cast menu has been inflated; while it is null, colour changes are just
     * stored.
     */
    private var mediaRouteMenuItem: MenuItem? = null

    /**
     * Kept so that a colour chosen before the menu exists is applied when onCreateOptionsMenu sets
     * up the button.
     */
    var mediaRouteIconColor = Color.BLACK


    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        try {
            context?.let {
                // Reference to casting context
                castContext = castPlayerProvider.getCastContext(it)

                // The shared instance replaces the provider's context only when Play Services is
                // available; otherwise the provider's result stays.
                if (AppUtils.isPlayServicesAvailable(it)) {
                    castContext = CastContext.getSharedInstance(it)
                }
            }
        } catch (ise: RuntimeException) {
            // Any runtime failure leaves Cast disabled, because a null context creates no Cast
            // menu item, and the user is told through a snackbar.
            castContext = null
            FirebaseCrashlytics.getInstance().recordException(ise)
            growlSnackbar(KeyRes(R.string.error_enabling_cast_support))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (castContext != null) {
            inflater.inflate(R.menu.menu_cast_browse, menu)
            try {
                activity?.applicationContext?.let {
                    // Binds the Cast route button to the inflated item and keeps the item so later
                    // colour changes can reach it.
                    mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(it, menu, R.id.media_route_menu_item)
                    applyMediaRouteIconColor(mediaRouteIconColor)
                }
            } catch (t: Throwable) {
                // A failure here is only logged, and the rest of the menu still shows.
                logger.logError("CastingFragment", t, Log.getStackTraceString(t))
            }
        }
    }

    override fun onPause() {
        sessionManagerListener?.let { sml ->
            castContext?.sessionManager?.removeSessionManagerListener(
                sml,
                CastSession::class.java
            )
        }
        // Pairs with the registration in onResume so the listener is registered only while the
        // fragment is resumed.
        super.onPause()
    }

    override fun onResume() {
        sessionManagerListener?.let { sml ->
            castContext?.sessionManager?.addSessionManagerListener(
                sml,
                CastSession::class.java
            )
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sessionManagerListener?.let { sml ->
            castContext?.sessionManager?.addSessionManagerListener(
                sml,
                CastSession::class.java
            )
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Stores the colour and, when the Cast item exists, paints its button. The item's action
     * provider must be a ColorableMediaRouteActionProvider, or the cast throws.
     */
    fun applyMediaRouteIconColor(color: Int) {
        mediaRouteIconColor = color
        // Set color for filled state
        mediaRouteMenuItem?.let { mri ->
            val provider = MenuItemCompat.getActionProvider(mri) as ColorableMediaRouteActionProvider
            // Fall back to creating the button when the provider has none yet
            val button = provider.mediaRouteButton as ColorableMediaRouteButton?
                ?: provider.onCreateMediaRouteButton() as ColorableMediaRouteButton
            button.setIconColor(mediaRouteIconColor)
        }
    }
}
