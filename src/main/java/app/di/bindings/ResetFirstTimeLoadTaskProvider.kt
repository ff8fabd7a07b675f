package app.di.bindings

import app.dashboard.init.ResetFirstTimeLoadTask
import app.playback.settings.AppSettings
import q.c.a.f_2
import q.c.a.k0.i_2

/**
 * Builds a new ResetFirstTimeLoadTask on each call; AppSettings is its only dependency.
 */
object ResetFirstTimeLoadTaskProvider : Function1<i_2<*>, ResetFirstTimeLoadTask> {
    override fun invoke(scope: i_2<*>): ResetFirstTimeLoadTask {
        val appSettings = scope.c().a(
            f_2(AppSettings::class.java),
            null
        )
        return app.dashboard.init.ResetFirstTimeLoadTask(appSettings)
    }
}
