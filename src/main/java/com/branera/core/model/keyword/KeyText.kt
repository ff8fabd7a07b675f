/*
 * Key that returns the fixed text it was built with.
 */
package com.branera.core.model.keyword

class KeyText(private val text: String) : Key() {
    override fun get(): String {
        return text
    }
}
