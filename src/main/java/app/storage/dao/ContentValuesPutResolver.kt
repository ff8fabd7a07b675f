/*
 * Gives subclass put resolvers helpers that add a value to ContentValues only when it is present,
 * so an absent field leaves its column out of the write instead of storing null.
 */
package app.storage.dao

import android.content.ContentValues
import org.joda.time.DateTime
import com.pushtorefresh.storio3.sqlite.operations.put.DefaultPutResolver

/**
 * Base type for put resolvers of the legacy tables, with helpers that only
 * write non-null values.
 */
@Deprecated(message = "Replaced with db2 Daos that use SqlCipher", level = DeprecationLevel.WARNING)
abstract class ContentValuesPutResolver<E>: DefaultPutResolver<E>() {
    /**
     * A blank string such as "" or "  " is skipped unless allowEmpty is true; with allowEmpty true
     * it is stored as given.
     */
    fun putString(contentValues: ContentValues, column: String, data: String?, allowEmpty: Boolean = false) {
        data?.takeUnless { !allowEmpty && it.isBlank() } ?.run { contentValues.put(column, data) }
    }

    fun putInteger(contentValues: ContentValues, column: String, data: Int?) {
        data?.run { contentValues.put(column, data) }
    }

    fun putBoolean(contentValues: ContentValues, column: String, data: Boolean?) {
        data?.run { contentValues.put(column, data) }
    }

    fun putLong(contentValues: ContentValues, column: String, data: Long?) {
        data?.run { contentValues.put(column, data) }
    }

    /**
     * Written as DateTime.toString() text, which DateTime.parse can read back.
     */
    fun putDateTime(contentValues: ContentValues, column: String, data: DateTime?) {
        data?.run { contentValues.put(column, data.toString()) }
    }
}
