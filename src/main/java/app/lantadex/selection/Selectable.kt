/*
 * Lets an item report whether it is currently selected.
 */
package app.lantadex.selection

interface Selectable {
    fun isSelected(): Boolean
}
