/*
 * Shows a saved-item type's title and its item count. Dependencies come from the closest Kodein
 * container, and the layout is inflated into this frame at construction. layoutFor sets the title
 * and then fills in the count once an IO-scope lookup completes, all within a main-scope job.
 */
package app.storage.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.branera.branera.R.layout as LayoutRes
import app.dialog.ViewIds
import app.storage.scope.CoroutineContextProvider
import app.storage.stats.StorageStatsProvider
import com.branera.core.model.SavedItemType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class StorageTypeCountView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attr, defStyle), KodeinAware {
    private val parentKodein by closestKodein()
    override val kodein = Kodein.lazy { extend(parentKodein) }
    private val storageStatsProvider by instance<StorageStatsProvider>()
    private val coroutineContextProvider by instance<CoroutineContextProvider>()
    private var loadingJob: Job? = null

    init {
        inflateLayout(attr, defStyle)
    }

    fun inflateLayout(attr: AttributeSet?, defStyle: Int) {
        LinearLayout.inflate(context, LayoutRes.content_storage_type_count, this)
    }

    /**
     * Each call starts a new lookup on the IO scope. Cancelling loadingJob does not cancel this
     * Deferred, because it belongs to a different scope.
     */
    fun fetchCountAsync(type: SavedItemType): Deferred<Int> =
        coroutineContextProvider.ioScope.async { storageStatsProvider.getCount(type) }

    /**
     * The default argument starts the lookup as soon as layoutFor is called. A repeat call cancels
     * the previous job, so an older, slower result cannot overwrite the newer count.
     */
    fun layoutFor(type: SavedItemType, count: Deferred<Int>  = fetchCountAsync(type)) {
        loadingJob?.cancel()
        loadingJob = coroutineContextProvider.mainScope.launch {
            findViewById<TextView>(ViewIds.content_storage_type_count_title)?.setText(type.titleRes)
            // await suspends the main-scope job without blocking the main thread. If either view
            // is missing, the safe calls skip it.
            findViewById<TextView>(ViewIds.content_storage_type_count)?.let { it.text = count.await().toString() }
        }
    }

}
