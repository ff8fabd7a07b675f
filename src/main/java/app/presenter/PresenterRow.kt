/*
 * Mutable row record that pairs a page number, id and title with its leanback ObjectAdapter.
 */
package app.presenter

import androidx.leanback.widget.ObjectAdapter

data class PresenterRow(var page: Int, var id: Long, var adapter: ObjectAdapter, var title: String)
