package app.di

import app.logging.CrashlyticsLogger
import app.logging.Logger
import org.kodein.di.bindings.NoArgSimpleBindingKodein

// Singleton binding for the application Logger
val DefaultStoreDefinition: NoArgSimpleBindingKodein<*>.() -> Logger = { CrashlyticsLogger() }
