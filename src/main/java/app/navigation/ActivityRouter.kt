package app.navigation

import android.content.Context
import android.content.Intent

/**
 * Builds the intents of screens that live in the app module, so core code can open them.
 */
interface ActivityRouter {
    fun getMainActivityIntent(context: Context): Intent
}
