/*
 * Functional interface producing an Intent on demand, so a lambda can supply one.
 */
package app.intent.provider

import android.content.Intent

fun interface IntentProvider {
    fun buildIntent(): Intent
}
