/*
 * Bundles the logger, table registry, deck service, event publisher and Kodein instance into one
 * object that can be passed around together.
 */
package app.notecard.deck.command

import app.events.bus.EventPublisher
import app.flashcards.DeckApi
import app.logging.Logger
import app.storage.tables.TableRegistry
import org.kodein.di.Kodein

class NoteCardCommandDependencies(
    val logger: Logger,
    val daoCache: TableRegistry,
    val noteCardService: DeckApi,
    val eventBus: EventPublisher,
    val kodein: Kodein)
