/*
 * Reads and writes per-type notification delivery settings across three tables: notification
 * types, delivery methods and per-type selections. Reads build one preference per type that holds
 * every delivery method, with its selected flag taken from the selection table. Writes go the
 * other way: the type first, then each method tagged with the type id, then its selection. Delete
 * and clearAll touch only the selection table.
 */
package app.notification.repo

import app.storage.tables.EntityWriter
import app.notifications.db.DeliveryMethodTable
import app.notifications.db.DeliverySelectionTable
import app.notifications.db.NotificationPreferenceTable
import com.pushtorefresh.storio3.sqlite.operations.put.PutResult
import com.branera.core.model.notification.CoreNotificationPreference

class NotificationPreferenceRepository(
        private val deliveryMethodDao: DeliveryMethodTable,
        private val deliverySelectionDao: DeliverySelectionTable,
        private val typeDao: NotificationPreferenceTable) : EntityWriter<CoreNotificationPreference> {


    /**
     * Gets the user's settings for all notifications with regards to its delivery methods
     */
    fun getAllPreferences(): List<CoreNotificationPreference> {
        val items = mutableListOf<CoreNotificationPreference>()

        // Fetch all the delivery methods
        val methods = deliveryMethodDao.getAll()

        // Fetch all of the notification types
        for (type in typeDao.getAll()) {
            // Fetch the user's selection for this notification type
            val item = CoreNotificationPreference(type = type)
            // With 3 types and 2 delivery methods this yields 3 preferences of 2 methods each and
            // 6 selection lookups, while the method list is read only once, before the type loop.
            for (method in methods) {
                item.deliveryMethods += method.copy().apply {
                    selected = deliverySelectionDao.findSelection(method, type.id).selected
                }
            }
            items += item // add to the list of notification types that pre-create the delivery methods
        }
        return items
    }

    fun getPreference(typeId: String?): CoreNotificationPreference? {
        // A null or unknown id yields null; otherwise the result is built like one entry of
        // getAllPreferences.
        val type = typeDao.findById(typeId) ?: return null
        val pref = CoreNotificationPreference(type = type)
        for (method in deliveryMethodDao.getAll()) {
            pref.deliveryMethods += method.copy().apply {
                selected = deliverySelectionDao.findSelection(method, type.id).selected
            }
        }
        return pref
    }


    override fun insertOrUpdate(model: CoreNotificationPreference): PutResult {
        val type = model.type
        // Returned unchanged when the type or its id is null or there are no delivery methods;
        // otherwise only the last method's selection put result is returned.
        var result = PutResult.newInsertResult(-1, "notification")

        val typeId = type?.id
        if (type != null && typeId != null) {
            typeDao.insertOrUpdate(type)
            for (method in model.deliveryMethods) {
                // The type id is written onto the caller's own method objects, so each saved
                // selection is keyed to this type.
                method.typeId = typeId
                deliveryMethodDao.insertOrUpdate(method)
                result = deliverySelectionDao.insertOrUpdate(method)
            }
        }

        return result
    }

    fun insertOrUpdateAll(models: Collection<CoreNotificationPreference>): List<PutResult> {
        val results = mutableListOf<PutResult>()
        for (item in models) {
            results += insertOrUpdate(item)
        }
        return results
    }

    override fun delete(model: CoreNotificationPreference) {
        val type = model.type
        val typeId = type?.id
        // Without a type id nothing is cleared, and the type and method rows are never removed.
        if (typeId != null) {
            for (method in model.deliveryMethods) {
                deliverySelectionDao.clearSelection(method, typeId)
            }
        }
    }

    override fun clearAll() = deliverySelectionDao.clearAll()

}
