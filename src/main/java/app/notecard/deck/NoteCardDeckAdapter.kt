/*
 * Backs a sectioned, deletable list of note card decks in which each row gets its own
 * NoteCardDeckController. Every controller made by createController is also kept in
 * controllerList, so disposeControllers can release them all at once. Rows are grouped by deck
 * access level, and each section title is resolved once per access value and then cached in
 * headerMap. setList stores the colours that every later bind uses and then replaces the list.
 * setDownloadEnabled changes a flag that is read at bind time, so it forces a rebind.
 */
package app.notecard.deck

import app.core.widget.SectionAdapterHost
import android.view.LayoutInflater
import android.view.ViewGroup
import app.cache.saveditem.NoteCardDeckSavedItemManager
import app.deletable.DeletableAdapter
import app.network.NetworkObserver
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.NoteCardDeck
import com.branera.branera.model.NoteCardDeckAccess

class NoteCardDeckAdapter(
    private val savedItemManager: NoteCardDeckSavedItemManager,
    private val networkChecker: NetworkObserver,
    private var downloadEnabled: Boolean,
    private val serviceProvider: SyncServiceProvider,
    private val coroutineContextProvider: CoroutineContextProvider,
    private val locked: Boolean,
    parameterManager: AppSettings
) : DeletableAdapter<NoteCardDeck, NoteCardDeckViewHolder, String>(), SectionAdapterHost {

    val userUUID = parameterManager.lastKnownUserUuid
    override fun hasSections() = true

    private val controllerList = ArrayList<NoteCardDeckController>()

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): NoteCardDeckViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.content_downloadable_line_item, parent, false)
        // Each new holder gets a separate controller, which is also registered in controllerList.
        val controller = createController()
        return NoteCardDeckViewHolder(
            view,
            controller,
            locked
        )
    }

    fun disposeControllers() {
        // Releases every controller that createController has made, whether or not its holder is
        // still on screen.
        controllerList.forEach { it.release() }
    }

    override fun getEntityTitle(entity: NoteCardDeck?): CharSequence {
        // A null entity falls into the UNKNOWN section.
        val access = entity?.access ?: NoteCardDeckAccess.UNKNOWN
        // Looks in the cache first, so two decks with the same access resolve their KeyRes text
        // only once.
        var keyRes = headerMap[access]
        if (keyRes == null) {
            keyRes = KeyRes(access.readableValue).get()
            headerMap[access] = keyRes
        }
        return keyRes
    }

    override fun getIdFrom(entity: NoteCardDeck?): String? {
        return entity?.id
    }

    /**
     * Declared after getEntityTitle, but property initializers run during construction, so the map
     * exists before any title is asked for.
     */
    private val headerMap = mutableMapOf<NoteCardDeckAccess, CharSequence>()

    fun createController(): NoteCardDeckController {
        val controller = NoteCardDeckController(savedItemManager, serviceProvider, coroutineContextProvider, networkChecker)
        controllerList.add(controller)
        return controller
    }

    override fun onBindViewHolder(
        holder: NoteCardDeckViewHolder,
        position: Int,
        model: NoteCardDeck?
    ) {
        super.onBindViewHolder(holder, position, model)
        // The colours come from the last setList call, and downloadEnabled is read here so that a
        // rebind picks up its current value.
        holder.bind(
            model,
            primaryColor,
            primaryTextColor,
            "",
            downloadEnabled
        )
    }

    override fun onViewRecycled(holder: NoteCardDeckViewHolder) {
        super.onViewRecycled(holder)
        // Releases the row's controller when the view leaves the screen, but the controller stays
        // in controllerList.
        holder.recycle()
    }

    fun setList(noteCardDeckList: List<NoteCardDeck?>, primaryColor: Int, primaryTextColor: Int) {
        this.primaryColor = primaryColor
        this.primaryTextColor = primaryTextColor
        // Null entries are dropped, so the base adapter only ever sees non-null decks.
        refreshList(noteCardDeckList.filterNotNull())
    }

    fun setDownloadEnabled(downloadEnabled: Boolean) {
        this.downloadEnabled = downloadEnabled


        // Rebinding is skipped when there are no rows to redraw.
        if (entityList.isNotEmpty()) {
            notifyDataSetChanged()
        }
    }
}
