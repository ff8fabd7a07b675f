/*
 * Shows LannoZa items as downloadable line items, inflating one row layout per view holder and
 * giving each holder its own new LannoZaController built from the adapter's shared dependencies.
 * Every controller is kept so that releaseControllers can unregister their syncs. setStudyGuides
 * stores the inherited theme colors before handing the list to refreshList, and each bind passes
 * those colors and the current download flag to the holder. setDownloadEnabled changes that flag
 * and rebinds all rows.
 */
package app.lannoza.list

import android.view.LayoutInflater
import android.view.ViewGroup
import app.cache.saveditem.LannoZaSavedItemManager
import app.deletable.DeletableAdapter
import app.network.NetworkObserver
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import com.branera.branera.R
import com.branera.branera.model.LannoZa

class LannoZaAdapter(
    private val savedItemManager: LannoZaSavedItemManager,
    private val networkChecker: NetworkObserver,
    private var downloadEnabled : Boolean,
    private val serviceProvider : SyncServiceProvider,
    private val coroutineContextProvider : CoroutineContextProvider,
    private val locked : Boolean
) : DeletableAdapter<LannoZa, LannoZaViewHolder, Int>() {


    /**
     * Holds every controller made by createController so that releaseControllers can reach them.
     * Entries are only ever added, so the list grows by one for each view holder created.
     */
    private val controllerList = mutableListOf<LannoZaController>()
    override fun constructViewHolder(parent : ViewGroup, viewType : Int) : LannoZaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.content_downloadable_line_item,
            parent, false
        )
        // A fresh controller is made for each holder, not for each item, so a recycled holder
        // keeps its controller when it is bound to a different item.
        return LannoZaViewHolder(view, createController(), locked)
    }

    /**
     * Unregisters sync on every controller created so far. The controllers stay in the list
     * afterwards.
     */
    fun releaseControllers() {
        controllerList.forEach { it.unregisterSync() }
    }

    /**
     * The item id is the Int key type declared for DeletableAdapter. A null item gives a null key.
     */
    override fun getIdFrom(item : LannoZa?) : Int? {
        return item?.id
    }

    private fun createController() : LannoZaController {
        val controller = LannoZaController(
            savedItemManager, serviceProvider, coroutineContextProvider, networkChecker
        )
        controllerList.add(controller)
        return controller
    }

    override fun onBindViewHolder(holder : LannoZaViewHolder, position : Int, item : LannoZa?) {
        super.onBindViewHolder(holder, position, item)
        // The header is always empty here. The colors are the values last stored by
        // setStudyGuides.
        holder.bind(
            item, primaryColor, primaryTextColor, header = "", downloadEnabled = downloadEnabled
        )
    }

    /**
     * Set the study guides to be displayed by this adapter
     * @param lannoZaList The study guides to display
     * @param primaryColor The primary color for theme
     * @param primaryTextColor The appropriate text color with the primary
     */
    fun setStudyGuides(lannoZaList : List<LannoZa>, primaryColor : Int, primaryTextColor : Int) {
        // The colors are stored before refreshList so that they are in place for any rows bound as
        // a result of the refresh.
        this.primaryColor = primaryColor
        this.primaryTextColor = primaryTextColor
        refreshList(lannoZaList)
    }

    /**
     * Changes whether or not downloading is enabled
     */
    fun setDownloadEnabled(downloadEnabled : Boolean) {
        this.downloadEnabled = downloadEnabled
        // With no items there is nothing to redraw. Otherwise every row is rebound so it picks up
        // the new flag in onBindViewHolder.
        if (entityList.isNotEmpty()) {
            notifyDataSetChanged()
        }
    }
}
