/*
 * Base for text keys that resolve to a string through get().
 */
package com.branera.core.model.keyword

abstract class Key {

    abstract fun get(): String
}
