/*
 * Creates a ResetFirstTimeLoadTask whose only dependency is AppSettings, taken from the
 * container's untagged binding. Whether the task shares a settings instance with others depends on
 * how AppSettings is bound.
 */
package app.di.bindings

import app.dashboard.init.ResetFirstTimeLoadTask
import app.playback.settings.AppSettings
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ResetFirstTimeLoadTaskProvider : Function1<NoArgBindingKodein<*>, ResetFirstTimeLoadTask> {
    override fun invoke(scope: NoArgBindingKodein<*>): ResetFirstTimeLoadTask {
        val appSettings = scope.dkodein.Instance(
            TT(AppSettings::class.java),
            null
        )
        return app.dashboard.init.ResetFirstTimeLoadTask(appSettings)
    }
}
