/*
 * Shows one onboarding page whose layout, images and texts all come from the OnboardingType kept
 * in its arguments bundle. newInstance writes the type's id into the bundle. onCreateView inflates
 * that type's layout, and onViewCreated fills in the images and texts. Each of these steps
 * resolves the type from the bundle again.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.fragment.core.CoreMobileFragment
import app.analytics.onboarding.OnboardingViewedEvent
import com.branera.branera.R
import org.kodein.di.Kodein

class OnboardingFragment : CoreMobileFragment() {

    override val isHomeEnabled: Boolean = false
    override val fragmentTag: String = OnboardingFragment::class.java.simpleName
    override val fragmentIcon: Int = 0
    override val fragmentTitle: Int = R.string.onboarding_title

    override fun getDefaultAnalyticsEvent() = OnboardingViewedEvent()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copies the property into a local so the bundle lookup and enum search run once here
        // instead of four times.
        val onboardingType = onboardingType
        // The safe calls skip any view that the inflated layout does not contain, since different
        // types inflate different layouts.
        view.findViewById<ImageView>(R.id.fragment_onboarding_type_top_image)?.setImageResource(onboardingType.topImageRes)
        view.findViewById<ImageView>(R.id.fragment_onboarding_type_bottom_image)?.setImageResource(onboardingType.bottomImageRes)

        view.findViewById<TextView>(R.id.fragment_onboarding_type_text_main)?.setText(onboardingType.mainTextRes)
        view.findViewById<TextView>(R.id.fragment_onboarding_type_text_subtitle)?.setText(onboardingType.subtitleTextRes)
    }

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    /**
     * With no arguments the id is null, which findByTypeId maps to PLAN_COMPARISON. With arguments
     * that lack the key, getInt gives 0, which maps to MAIN.
     */
    val onboardingType: OnboardingType
        get() {
            val typeId = arguments?.getInt(ONBOARDING_TYPE_ID)
            return OnboardingType.findByTypeId(typeId)
        }

    /**
     * MAIN, CONTENT and DOWNLOADS share one layout, while PLAN_COMPARISON inflates its own.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(onboardingType.layoutId, container, false)

    companion object {

        const val ONBOARDING_TYPE_ID = "onboardingTypeId"

        // The stored id is the enum ordinal, so it only maps back to the same page while the
        // constant order stays unchanged.
        fun newInstance(onboardingType: OnboardingType): OnboardingFragment {
            return OnboardingFragment().apply {
                val args = Bundle()
                args.putInt(ONBOARDING_TYPE_ID, onboardingType.typeId)
                arguments = args
            }
        }
    }
}
