/*
 * Resolves a string resource through the application, with optional format arguments, and returns
 * an empty string when no application instance is set.
 */
package com.branera.core.model.keyword

import com.branera.core.CoreApplication

class KeyRes(private val resId: Int) : Key() {

    fun get(vararg arguments: Any): String {
        return CoreApplication.application?.getString(resId, *arguments) ?: ""
    }

    override fun get(): String {
        return CoreApplication.application?.getString(resId) ?: ""
    }
}
