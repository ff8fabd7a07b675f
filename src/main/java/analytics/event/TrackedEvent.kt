/*
 * Base for analytics events. It holds an optional content id, name and type, turns them and the
 * subclass extras into string params, and packs those into a Bundle for AnalyticsLogger.
 * Subclasses choose which content params apply by overriding the needs flags, and add their own
 * params through extraParams. Setters keep the earlier value when given null.
 */
package analytics.event

import analytics.AnalyticsType
import android.os.Bundle

abstract class TrackedEvent(val type: AnalyticsType) {
    
    companion object {
        /**
         * Id and name strings longer than this are cut to this many characters.
         */
        const val MAX_LENGTH = 100
    }

    private var contentId: String? = null
    private var contentName: String? = null
    private var contentType: ContentTyped? = ContentType.UNKNOWN
    
    open fun hasContentId() = needsContentId
    open fun hasContentName() = needsContentName
    open fun hasContentType() = needsContentType

    protected open val needsContentId = true
    protected open val needsContentType = true
    protected open val needsContentName = true

    fun toBundle(): Bundle? {
        return Bundle().let { bundle ->
            if (buildParams().isEmpty() && (hasContentId() || hasContentName() || hasContentType())) null else bundle.apply {
                buildParams().forEach { extra ->
                    putString(extra.first, extra.second)
                }
            }
        }
    }

    fun buildParams(): List<Pair<String, String>> {
        return mutableListOf<Pair<String, String>>().apply {
            if (hasContentId()) {
                // An unset id becomes an empty string, and that blank value then empties the whole
                // list.
                add(Pair("item_id", (contentId ?: "").take(MAX_LENGTH)))
            }
            if (hasContentName()) {
                add(Pair("item_name", (contentName ?: "").take(MAX_LENGTH)))
            }
            if (hasContentType()) {
                add(Pair("content_type", contentType?.value ?: ""))
            }
            addAll(extraParams())
        }.let { allParams ->
            // One blank key or value discards all params
            if (allParams.all { !it.first.isNullOrBlank() && !it.second.isNullOrBlank() }) allParams else listOf()
        }
    }

    abstract fun extraParams(): List<Pair<String, String>>

    fun setContentId(contentId: String?) {
        this.contentId = contentId ?: this.contentId
    }

    fun setContentName(contentName: String?) {
        this.contentName = contentName ?: this.contentName
    }

    fun setContentType(contentType: ContentTyped?) {
        this.contentType = contentType ?: this.contentType ?: ContentType.UNKNOWN
    }

}
