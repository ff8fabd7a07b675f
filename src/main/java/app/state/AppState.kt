package app.state

import app.auth.login.TokenRefresher
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.playback.settings.AppSettings
import app.session.AbstractSessionClearer
import app.storage.tables.TableRegistry
import com.branera.core.model.SavedItem

/**
 * The app's session clearer: on logout the saved downloads are removed, files and rows, through
 * the syllabus item manager before the tables are wiped.
 */
class AppState(
    tableRegistry: TableRegistry,
    tokenRefresher: TokenRefresher,
    appSettings: AppSettings,
    private val syllabusItemSavedItemManager: SyllabusItemSavedItemManager
) : AbstractSessionClearer(tableRegistry, tokenRefresher, appSettings) {

    override fun removeSavedItem(savedItem: SavedItem) {
        syllabusItemSavedItemManager.deleteSavedItemAndFiles(savedItem)
    }
}
