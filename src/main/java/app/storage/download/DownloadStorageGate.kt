/*
 * Decides whether a download may start and where it is stored, reporting the outcome through a
 * StorageCallback. checkDownloadAllowed is the entry point: items that isItemAllowed rejects skip
 * every check and proceed at once, while the rest are tested against the video limit and then
 * passed to resolveStorageLocation. That method branches on the stored preference. Internal
 * proceeds, external needs write permission through the callback's confirm dialog, and any other
 * value opens a choice dialog. A refused permission leads to a fallback dialog offering internal
 * storage. currentStoragePreference is cached from AppSettings at construction and kept in step by
 * setStoragePreference, which each dialog choice calls.
 */
package app.storage.download

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.branera.branera.R.string as StringRes
import app.storage.tables.SavedItemTable
import app.playback.settings.AppSettings
import h.d.a.navigation.AppNavigator.ActionCallback
import app.network.NetworkObserver
import app.storage.stats.StorageStatsProvider
import com.branera.core.model.SavedItemType
import com.branera.core.model.StoragePreference
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes

/**
 * Shared storage gate logic for download flows.
 */
abstract class DownloadStorageGate<E>(
    private val parameterManager: AppSettings,
    val savedItemDao: SavedItemTable,
    val storageStatsProvider: StorageStatsProvider,
    val networkChecker: NetworkObserver
) {
    /**
     * Read once when the gate is built, so later changes made straight in AppSettings are not seen
     * here; only changes made through setStoragePreference are.
     */
    var currentStoragePreference: StoragePreference = parameterManager.getStoragePreference()
        private set

    fun getParameterManager(): AppSettings = parameterManager

    abstract fun isItemAllowed(item: E): Boolean

    open fun isNetworkAvailable(): Boolean = networkChecker.isConnected()

    interface StorageCallback {
        fun onError(key: Key)
        fun onProceed()
        fun showConfirmDialog(permission: String, callback: ActionCallback)
    }

    /**
     * The limit is always checked for SavedItemType.VIDEO, whatever E is. A rejected item
     * therefore reaches onProceed even when that limit is reached.
     */
    fun checkDownloadAllowed(callback: StorageCallback, item: E, context: Context?) {
        if (!isItemAllowed(item)) {
            proceed(callback)
        } else if (storageStatsProvider.isLimitReached(SavedItemType.VIDEO)) {
            callback.onError(KeyRes(StringRes.storage_saved_item_limit_reached))
        } else {
            resolveStorageLocation(callback, context)
        }
    }

    /**
     * With a null context nothing happens and no callback method is called, so the caller gets
     * neither onProceed nor onError.
     */
    fun resolveStorageLocation(callback: StorageCallback, context: Context?) {
        if (context != null) {
            when {
                currentStoragePreference == StoragePreference.INTERNAL -> proceed(callback)
                currentStoragePreference == StoragePreference.EXTERNAL -> {
                    // If permission is already granted the download proceeds directly. Otherwise
                    // the callback is asked to confirm it.
                    val ok = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    if (ok) callback.onProceed()
                    else requestWritePermission(callback, context)
                }
                else -> showStorageChoiceDialog(callback, context)
            }
        }
    }

    fun proceed(callback: StorageCallback) {
        callback.onProceed()
    }

    /**
     * Joins the permission answer back into the flow: true proceeds, and false offers the fallback
     * dialog instead of failing outright.
     */
    fun proceedAfterPermission(callback: StorageCallback, granted: Boolean, context: Context) {
        if (granted) proceed(callback)
        else showUnableToDownloadDialog(callback, context)
    }

    /**
     * The prompt itself is left to the callback, given the permission name. Its onConfirm counts
     * as granted and its onCancel as refused.
     */
    fun requestWritePermission(callback: StorageCallback, context: Context) {
        callback.showConfirmDialog(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            object : ActionCallback {
                override fun onConfirm() {
                    proceedAfterPermission(callback, true, context)
                }

                override fun onCancel() {
                    proceedAfterPermission(callback, false, context)
                }
            }
        )
    }

    /**
     * Cancel, back-press or outside tap only dismiss the dialog, with no callback, so the flow
     * ends silently. The external choice saves EXTERNAL before checking permission, so it stays
     * saved even if permission is then refused.
     */
    fun showStorageChoiceDialog(callback: StorageCallback, context: Context) {
        androidx.appcompat.app.AlertDialog.Builder(context).apply {
            setTitle(StringRes.storage_dialog_title)
            setMessage(StringRes.storage_dialog_description)
            setNeutralButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            setNegativeButton(StringRes.storage_dialog_external_memory) { _, _ ->
                setStoragePreference(StoragePreference.EXTERNAL)
                val ok = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                if (ok) callback.onProceed()
                else requestWritePermission(callback, context)
            }
            setPositiveButton(StringRes.storage_dialog_internal_memory) { _, _ ->
                setStoragePreference(StoragePreference.INTERNAL)
                proceed(callback)
            }
            setCancelable(true)
            create().show()
        }
    }

    /**
     * Use external ends the flow with onError. Use internal switches the saved preference to
     * INTERNAL, so later downloads skip the permission path.
     */
    fun showUnableToDownloadDialog(callback: StorageCallback, context: Context) {
        androidx.appcompat.app.AlertDialog.Builder(context).apply {
            setTitle(StringRes.storage_unable_to_download_title)
            setMessage(StringRes.storage_unable_to_download_message)
            setNegativeButton(StringRes.storage_unable_to_download_use_external) { _, _ ->
                callback.onError(KeyRes(StringRes.storage_unable_to_download))
            }
            setPositiveButton(StringRes.storage_unable_to_download_use_internal) { _, _ ->
                setStoragePreference(StoragePreference.INTERNAL)
                proceed(callback)
            }
            setCancelable(true)
            create().show()
        }
    }

    /**
     * Updates the cached value and the persisted setting together, so resolveStorageLocation and
     * later gates agree.
     */
    fun setStoragePreference(preference: StoragePreference) {
        currentStoragePreference = preference
        parameterManager.setStoragePreference(preference)
    }
}
