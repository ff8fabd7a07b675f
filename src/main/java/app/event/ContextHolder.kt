/*
 * Holds an Android Context, exposed read-only through the context property.
 */
package app.event

import android.content.Context

class ContextHolder(val context: Context)
