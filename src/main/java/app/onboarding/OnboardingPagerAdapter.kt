/*
 * Feeds a pager with one onboarding page per list entry, in list order, building each page from
 * its type.
 */
package app.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OnboardingPagerAdapter(val onboardingPages: List<OnboardingType>, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, 1) {

    override fun getCount(): Int = onboardingPages.size

    /**
     * Creates a new fragment on every call, and the position must lie inside the list.
     */
    override fun getItem(position: Int): Fragment = onboardingPages[position].createFragment()
}
