package app.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import f.n.d.q_2

class OnboardingPagerAdapter(val onboardingPages: List<OnboardingType>, fragmentManager: FragmentManager) : q_2(fragmentManager, 1) {

    override fun getCount(): Int = onboardingPages.size

    /**
     * A new fragment is built on each call. Position must be in 0 until count.
     */
    override fun getItem(position: Int): Fragment = onboardingPages[position].createFragment()
}
