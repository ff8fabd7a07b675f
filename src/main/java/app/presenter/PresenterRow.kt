package app.presenter

import f.p.t.a

/**
 * All four vars feed equals and hashCode, so mutating a row inside a hashed collection loses it.
 */
data class PresenterRow(var page: Int, var id: Long, var adapter: a, var title: String)
