/*
 * Exposes AppSettings unchanged, passing its parameter table and event publisher straight through.
 */
package app.data.manager

import app.events.bus.EventPublisher
import app.playback.settings.AppSettings
import app.storage.tables.ParameterTable

class ParameterManager(parameterDao: ParameterTable, eventBus: EventPublisher) : AppSettings(parameterDao, eventBus)
