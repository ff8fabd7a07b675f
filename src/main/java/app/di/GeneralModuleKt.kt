/*
 * Declares the general Kodein module, whose bindings DependencyModule registers; any overriding
 * binding must be marked explicitly.
 */
package app.di

import android.annotation.SuppressLint
import app.di.bindings.DependencyModule
import org.kodein.di.Kodein

@SuppressLint("NewApi")
public val generalModule: Kodein.Module = Kodein.Module(
   name = "GeneralModule",
   allowSilentOverride = false,
   init = { DependencyModule(this) }
)
