/*
 * Enumerates the onboarding pages. Each constant bundles the layout, two images and two texts that
 * its fragment displays. A page is identified by its ordinal, which travels through the fragment's
 * arguments and is turned back into a constant by findByTypeId.
 */
package app.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import app.fragment.core.CoreMobileFragment
import com.branera.branera.R

enum class OnboardingType(@LayoutRes val layoutId: Int,
                          @DrawableRes val topImageRes: Int,
                          @DrawableRes val bottomImageRes: Int,
                          @StringRes val mainTextRes: Int,
                          @StringRes val subtitleTextRes: Int) {
    MAIN(R.layout.fragment_onboarding_type_main,
            R.drawable.onboarding_background_main_top, R.drawable.onboarding_background_main_bottom,
            R.string.onboarding_main_text, R.string.onboarding_main_subtitle),
    CONTENT(R.layout.fragment_onboarding_type_main,
            R.drawable.onboarding_background_courses_top, R.drawable.onboarding_background_courses_bottom,
            R.string.onboarding_content_text, R.string.onboarding_content_subtitle),
    DOWNLOADS(R.layout.fragment_onboarding_type_main,
            R.drawable.onboarding_background_downloads_top, R.drawable.onboarding_background_downloads_bottom,
            R.string.onboarding_downloads_text, R.string.onboarding_downloads_subtitle),
    /**
     * Supplies only a layout, with its image and text ids all zero. It is also the fallback of
     * findByTypeId.
     */
    PLAN_COMPARISON(R.layout.fragment_onboarding_type_plan_comparison, 0, 0, 0, 0), ;

    /**
     * Derived from the ordinal, so reordering or inserting constants changes the ids of existing
     * pages, including ids already saved in fragment arguments.
     */
    val typeId: Int
        get() = ordinal

    /**
     * Creates a fragment for this onboarding type
     */
    fun createFragment(): CoreMobileFragment = OnboardingFragment.newInstance(this)

    companion object {

        // A null id is replaced by PLAN_COMPARISON's id, and an id matching no constant also falls
        // back to PLAN_COMPARISON. For example, 2 yields DOWNLOADS, while null or 9 yield
        // PLAN_COMPARISON.
        fun findByTypeId(typeId: Int?): OnboardingType {
            return values().find { it.typeId == (typeId ?: PLAN_COMPARISON.typeId) } ?: PLAN_COMPARISON
        }
    }
}
