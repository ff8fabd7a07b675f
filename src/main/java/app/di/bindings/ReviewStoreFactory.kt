package app.di.bindings

import app.playback.settings.AppSettings
import app.video.limit.VideoLimit
import q.c.a.f_2
import q.c.a.k0.i_2

object ReviewStoreFactory : (i_2<out Any>) -> VideoLimit {
    /**
     * VideoLimit depends only on AppSettings; each call creates a new one.
     */
    override fun invoke(providers: i_2<out Any>): VideoLimit = VideoLimit(
        appSettings = providers.c().a(f_2(AppSettings::class.java), null)
    )
}
