package app.di

import app.logging.CrashlyticsLogger
import app.logging.Logger
import q.c.a.k0.l_2

// Singleton binding for the application Logger
val DefaultStoreDefinition: l_2<*>.() -> Logger = { CrashlyticsLogger() }
