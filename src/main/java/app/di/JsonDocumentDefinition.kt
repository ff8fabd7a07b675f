package app.di

import q.c.a.f_2
import q.c.a.k0.i_2

// Provider binding for the logging interceptor, set to the BASIC level
val JsonDocumentDefinition: i_2<*>.() -> o.k0.a = {
    o.k0.a(c().a(f_2(o.k0.a.b::class.java), null)).also {
        // Set before returning, so every provided instance starts at BASIC.
        it.c(o.k0.a.a_2.BASIC)
    }
}
