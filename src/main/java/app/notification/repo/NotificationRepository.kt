package app.notification.repo

import app.notifications.db.NotificationPreferenceTable
import app.notifications.db.NotificationTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import app.storage.tables.EntityWriter
import com.branera.core.model.notification.CoreNotification

class NotificationRepository(
        private val notificationDao: NotificationTable,
        private val notificationTypeDao: NotificationPreferenceTable,
        private val preferenceManager: NotificationPreferenceRepository) : EntityWriter<CoreNotification> {

    fun findById(id: String?): CoreNotification? = notificationDao.findById(id)?.also(::resolveType)

    override fun insertOrUpdate(model: CoreNotification): PutResult = notificationDao.insertOrUpdate(model)

    override fun delete(model: CoreNotification) = notificationDao.delete(model)

    override fun clearAll() = notificationDao.clearAll()

    /**
     * Collects the type id of every preference once for each of its selected "site" delivery methods
     */
    private fun getSiteNotificationTypeIds(): MutableList<String> {
        val ids = mutableListOf<String>()
        for (pref in preferenceManager.getAllPreferences()) {
            // A missing type id becomes blank, which the filter below rejects, so such preferences
            // add no ids.
            val typeId = pref.type?.id ?: ""
            for (method in pref.deliveryMethods.filter { !typeId.isNullOrBlank() && it.name?.contains("site") == true && it.selected == true }) {
                ids += typeId
            }
        }
        return ids
    }

    /**
     * False when the user has no notification type delivered on the site.
     */
    fun hasSiteNotificationTypes(): Boolean = getSiteNotificationTypeIds().isNotEmpty()

    /**
     * Gets the newest notifications of the types that are delivered on the site
     */
    fun getNewestSiteNotifications(limit: Int, asc: Boolean): List<CoreNotification> {
        val typeIds = getSiteNotificationTypeIds()
        // With no site types the result is empty without any query; the dao is never handed an
        // empty id list.
        return if (typeIds.isEmpty()) return emptyList() else getNewestNotifications(limit, asc, typeIds)
    }

    /**
     * If the lookup finds nothing, coreType keeps whatever it already held.
     */
    private fun resolveType(notification: CoreNotification) {
        notificationTypeDao.findById(notification.typeId)?.also {
            notification.coreType = it
        }
    }

    /**
     * Fetches the set of notifications from the database and resolves each one's notification type from its dao
     */
    fun getNewestNotifications(limit: Int, asc: Boolean, typeIds: List<String>? = null): List<CoreNotification> {
        // A null typeIds is passed through unchanged to the dao.
        val core_notifications = notificationDao.getNewestNotifications(limit, asc, typeIds)

        // Each notification gets its own type lookup, so this is one extra query per item.
        for (n in core_notifications) {
            resolveType(n)
        }

        return core_notifications
    }
}
