package app.sync.user.certificates

import android.util.Log

import com.fasterxml.jackson.core.JsonParser
import com.branera.core.model.profile.certificates.CertificateType

import app.parsing.handler.ParsingHandler
import app.storage.profile.certificates.CertificateTypeTable
import app.logging.Logger
import app.sync.SyncResult

class CertificateTypeSyncHandler(val logger: Logger,
                                 val certificateTypeDao: CertificateTypeTable) : ParsingHandler {

    /**
     * Ids stored locally at onStart that the feed has not yet returned. Whatever is left at
     * onFinish is deleted.
     */
    val currentTypesById: MutableList<String> = mutableListOf()

    override fun onFinish() {
        // Remove all records that we did not update, which are no longer on the server.
        currentTypesById.forEach {
            // If handle stopped early on an exception, the list was cleared and nothing is
            // deleted here.
            certificateTypeDao.deleteById(it)
        }
    }

    override fun onStart() {
        // Retrieve an initial set of types.
        currentTypesById.clear()
        certificateTypeDao.getAll().forEach {
            it.id?.let {
                currentTypesById.add(it)
            }
        }
    }

    override fun handle(syncResult: SyncResult, parser: JsonParser) {

        var certificateType : CertificateType
        try {
            val iterator = parser.readValuesAs(CertificateType::class.java)
            while (iterator.hasNext()) {
                certificateType = iterator.next()
                // A type without an id is neither stored nor marked as seen.
                certificateType.id?.let {
                  certificateTypeDao.insertOrUpdate(certificateType)
                  currentTypesById.remove(it)
                }
            }
        }
        catch (e: Exception) {
            logger.logError(CertificateTypeSyncHandler::class.java.simpleName, e, Log.getStackTraceString(e))
            syncResult.error = e
            currentTypesById.clear()
        }
    }


}
