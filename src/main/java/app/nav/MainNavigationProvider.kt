/*
 * Exposes every MainTab constant as a navigation menu item, and maps positions back to tabs by
 * ordinal.
 */
package app.nav

import app.navigation.NavigationItem
import app.navigation.NavigationMenu

class MainNavigationProvider : NavigationMenu() {

    override fun getMenuItems(): List<NavigationItem> {
        return MainTab.values().toMutableList()
    }

    override fun getItemAt(position: Int): NavigationItem {
        return MainTab.fromOrdinal(position)
    }

}
