package app.nav

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import app.login.BaseLoginActivity
import app.navigation.ActivityRouter

/**
 * Opens the screens that follow the launcher and sign-in: the main and sign-in screens of the phone,
 * or of the TV when the device runs in television mode.
 */
class PostLoginScreenController<PM : Activity, PL : Activity, TM : Activity, TL : Activity>(
    private val phoneMain: Class<PM>,
    private val phoneLogin: Class<PL>,
    private val tvMain: Class<TM>,
    private val tvLogin: Class<TL>
) : ActivityRouter {

    private fun isTv(context: Context) =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType ==
            Configuration.UI_MODE_TYPE_TELEVISION

    override fun getMainActivityIntent(context: Context) =
        Intent(context, if (isTv(context)) tvMain else phoneMain)

    fun getLoginIntent(context: Context, alternative: Boolean = false): Intent =
        Intent(context, if (isTv(context)) tvLogin else phoneLogin)
            .putExtra(BaseLoginActivity.ALTERNATIVE_LOGIN_FLAG, alternative)
}
