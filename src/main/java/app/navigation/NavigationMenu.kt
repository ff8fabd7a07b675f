package app.navigation

import android.view.Menu

/**
 * The items of the main navigation menu, in menu order.
 */
abstract class NavigationMenu {

    abstract fun getMenuItems(): List<NavigationItem>

    abstract fun getItemAt(position: Int): NavigationItem

    /**
     * Adds one menu entry per item, in order, with the item's id, title and unselected icon.
     */
    fun populateMenu(menu: Menu) {
        getMenuItems().forEachIndexed { index, item ->
            menu.add(Menu.NONE, item.itemId, index, item.titleResId).setIcon(item.iconResId)
        }
    }
}
