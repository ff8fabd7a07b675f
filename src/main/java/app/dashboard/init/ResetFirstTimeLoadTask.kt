package app.dashboard.init

import app.playback.settings.AppSettings
import app.task.Task
import com.branera.branera.model.param.LAParameterType

/** Task that clears the flag marking the dashboard's first-time load. */
class ResetFirstTimeLoadTask constructor(private val parameterManager: AppSettings) : Task {

    override fun run() {
        // This only stores false, so running the task more than once has the same effect.
        parameterManager.saveBooleanParameter(LAParameterType.DashboardFirstTimeLoad, false)
    }


}
