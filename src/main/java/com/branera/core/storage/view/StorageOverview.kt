/*
 * A FrameLayout that shows storage use. It inflates its content when constructed. On refreshStats
 * it rebuilds one count row per SavedItemType flagged displayForStats, writes the combined size of
 * VIDEO and LANNOZA items, and fills two circular gauges that compare video count and duration
 * with the limits in StaticCore. Stats come from a StorageStatsProvider resolved from the nearest
 * Kodein container, so the hosting context must supply one. Nothing updates by itself, so callers
 * must invoke refreshStats.
 */
package com.branera.core.storage.view

import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.branera.branera.R.layout as LayoutRes
import com.branera.core.StaticCore
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds
import com.branera.core.model.SavedItemType
import app.storage.view.StorageTypeCountView
import app.storage.stats.StorageStatsProvider
import app.util.TimeFormat
import com.branera.core.widget.CircularProgressBar
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class StorageOverview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), KodeinAware {

    /**
     * The container extends the parent lazily, so parentKodein is only looked up when kodein is
     * first used, even though it is declared below.
     */
    override val kodein = Kodein.lazy { extend(parentKodein) }
    private val parentKodein: Kodein by closestKodein()

    /**
     * This is resolved on first access, which is the first call to refreshStats or updateLimits.
     */
    private val storageStatsProvider: StorageStatsProvider by instance()

    init {
        inflateLayout(attrs, defStyleAttr)
    }

    /**
     * The content is inflated with this view as its parent, so the findViewById lookups below find
     * its children.
     */
    fun inflateLayout(attrs: AttributeSet?, defStyleAttr: Int) {
        inflate(context, LayoutRes.content_storage_overview, this)

    }

    /**
     * The two types' sizes are added as byte counts and shown in a short readable unit.
     */
    private fun getTotalSpace() {

        val totalSpace = storageStatsProvider.getTotalSize(SavedItemType.VIDEO) + storageStatsProvider.getTotalSize(SavedItemType.LANNOZA)
        val totalText = findViewById<TextView>(ViewIds.content_storage_overview_total_space)
        totalText?.text = Formatter.formatShortFileSize((getContext()), totalSpace)
    }

    /**
     * Each gauge uses its limit as max and the current video figure as progress. For example, a
     * count limit of 10 with 4 saved videos shows 4 of 10 filled and the text "4".
     */
    fun updateLimits() {
        findViewById<TextView>(ViewIds.content_storage_overview_limits_count_textview)?.text = context.getString(StringRes.storage_limits_count, StaticCore.downloadCountLimit)
        findViewById<TextView>(ViewIds.content_storage_overview_limits_duration_textview)?.text = TimeFormat.durationToHoursMinutesText(StaticCore.downloadLengthLimitSeconds.toLong(), true)
        val videoStats = storageStatsProvider.getStats(SavedItemType.VIDEO)
        findViewById<CircularProgressBar>(ViewIds.content_storage_overview_limits_count)?.run{
            max = StaticCore.downloadCountLimit
            progress = videoStats.count
            text = videoStats.count.toString()
        }

        findViewById<CircularProgressBar>(ViewIds.content_storage_overview_limits_duration)?.run {
            max = StaticCore.downloadLengthLimitSeconds
            progress = videoStats.duration
            text = TimeFormat.formatHoursMinutes(videoStats.duration.toLong())
        }
    }

    /**
     * The old rows are removed first so that repeated refreshes do not duplicate them. Each row is
     * added to the container before layoutFor fills it in.
     */
    fun refreshStats() {
        findViewById<LinearLayout>(ViewIds.content_storage_overview_video_count_root)?.removeAllViews()
        SavedItemType.values().filter { it.displayForStats }.forEach {
            val typeView = StorageTypeCountView(context)
            findViewById<LinearLayout>(ViewIds.content_storage_overview_video_count_root)?.addView(typeView)
            typeView.layoutFor(it)
        }

        getTotalSpace()
        updateLimits()

    }


}
