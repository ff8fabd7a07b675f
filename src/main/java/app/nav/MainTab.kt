/*
 * Defines the four main navigation tabs. Each has selected and unselected icons, a title, and a
 * build() that creates a new fragment for it. Item ids are the enum ordinals, so the lookups in
 * the companion index values() directly.
 */
package app.nav

import app.course.nextup.InProgressFragment
import app.fragment.LoadableFragment
import app.fragment.core.CoreMobileFragment
import app.navigation.NavigationItem
import app.profile.UserProfileFragment
import app.saved.courses.SavedItem2Fragment
import app.training.fragment.TrainingFragment
import com.branera.branera.R

enum class MainTab(
    val drawableId: Int,
    val unselectedDrawableId: Int,
    val menuItemTitle: Int
) : NavigationItem {
    Dashboard(
        R.drawable.dashboard_selected,
        R.drawable.dashboard_unselected,
        R.string.nav_title_in_progress
    ) {
        override fun build(): LoadableFragment<CoreMobileFragment> {
            return InProgressFragment()
        }
    },
    Courses(
        R.drawable.library_selected,
        R.drawable.library_unselected,
        R.string.nav_title_learning_center
    ) {
        override fun build(): LoadableFragment<CoreMobileFragment> {
            return TrainingFragment.newInstance(false)
        }
    },
    SavedItems(
        R.drawable.saved_selected,
        R.drawable.saved_unselected,
        R.string.nav_title_videos_bottom_nav
    ) {
        override fun build(): LoadableFragment<CoreMobileFragment> {
            return SavedItem2Fragment()
        }
    },
    Settings(
        R.drawable.profile_selected,
        R.drawable.profile_unselected,
        R.string.nav_title_user_profile
    ) {
        override fun build(): LoadableFragment<CoreMobileFragment> {
            return UserProfileFragment()
        }
    };

    /**
     * This returns the selected drawable, while getIconResId returns the unselected one.
     */
    override fun getIconState(): Int {
        return drawableId
    }

    override fun getIconResId(): Int {
        return unselectedDrawableId
    }

    /**
     * Reordering the constants changes every tab's id and its position in the menu.
     */
    override fun getItemId(): Int {
        return ordinal
    }

    override fun getTitleResId(): Int {
        return menuItemTitle
    }

    companion object {
        /**
         * Out-of-range input throws; for example, ordinal 4 fails because there are only four
         * constants (0 to 3).
         */
        fun fromOrdinal(ordinal: Int): MainTab {
            return values()[ordinal]
        }

        /** Item ids equal ordinals, see getItemId. */
        fun fromItemId(itemId: Int): MainTab = fromOrdinal(itemId)
    }
}
