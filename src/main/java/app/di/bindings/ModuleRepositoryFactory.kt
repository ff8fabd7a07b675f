package app.di.bindings

import app.cache.saveditem.LannoZaSavedItemManager
import app.data.notecard.LannoZaTable
import com.fasterxml.jackson.databind.ObjectMapper
import content.sync.LannoZaSync
import q.c.a.f_2
import q.c.a.k0.i_2

object ModuleRepositoryFactory : (i_2<out Any>) -> LannoZaSync {
    /**
     * Each call yields a new LannoZaSync wired to the ObjectMapper, LannoZaTable and
     * LannoZaSavedItemManager, fetched in that order.
     */
    override fun invoke(providers: i_2<out Any>): LannoZaSync = LannoZaSync(
        objectMapper = providers.c().a(f_2(ObjectMapper::class.java), null),
        lannoZaTable = providers.c().a(f_2(LannoZaTable::class.java), null),
        lannoZaSavedItemManager = providers.c().a(f_2(LannoZaSavedItemManager::class.java), null)
    )
}
