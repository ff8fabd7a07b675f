/*
 * Fetch command base that passes no entity, so the inherited entity starts null until something
 * assigns it.
 */
package app.sync.command

import app.logging.Logger
import app.parsing.ParsingManagerContract
import app.storage.tables.TableRegistry

abstract class NoEntityGetSyncCommand<E : Any?>(
        parsingProvider: ParsingManagerContract,
        logger: Logger,
        daoCache: TableRegistry
) : AbstractGetSyncCommand<E>(parsingProvider, logger, daoCache)
