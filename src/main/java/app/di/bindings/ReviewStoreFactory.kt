/*
 * Creates a VideoLimit whose only dependency is the AppSettings resolved by type from the binding
 * context, passed in as its parameterManager argument.
 */
package app.di.bindings

import app.playback.settings.AppSettings
import app.video.limit.VideoLimit
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ReviewStoreFactory : (NoArgBindingKodein<out Any>) -> VideoLimit {
    override fun invoke(providers: NoArgBindingKodein<out Any>): VideoLimit = VideoLimit(
        parameterManager = providers.dkodein.Instance(TT(AppSettings::class.java), null)
    )
}
