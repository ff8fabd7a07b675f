package app.di.bindings

import app.cache.saveditem.LannoZaSavedItemManager
import app.data.notecard.LannoZaTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.LannoZaSync
import org.kodein.di.TT
import org.kodein.di.bindings.NoArgBindingKodein

object ModuleRepositoryFactory : (NoArgBindingKodein<out Any>) -> LannoZaSync {
    /**
     * Each call yields a new LannoZaSync wired to the ObjectMapper, LannoZaTable and
     * LannoZaSavedItemManager, fetched in that order.
     */
    override fun invoke(providers: NoArgBindingKodein<out Any>): LannoZaSync = LannoZaSync(
        objectMapper = providers.dkodein.Instance(TT(ObjectMapper::class.java), null),
        dao = providers.dkodein.Instance(TT(LannoZaTable::class.java), null),
        savedItemManager = providers.dkodein.Instance(TT(LannoZaSavedItemManager::class.java), null)
    )
}
