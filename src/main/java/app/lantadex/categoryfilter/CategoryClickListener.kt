/*
 * Callback that a category row uses to report its current filter state.
 */
package app.lantadex.categoryfilter

import com.branera.core.model.Category

interface CategoryClickListener {
    fun onCategoryToggled(category: Category?, enabled: Boolean)
}
