package app.core.kodein

import android.os.Bundle
import androidx.fragment.app.Fragment
import analytics.Indexed
import app.fragment.LoadableFragment
import app.logging.Logger
import androidx.leanback.app.BrowseSupportFragment
import org.kodein.di.Instance
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.android.closestKodein

/**
 * alreadyStarted stays false until onCreate runs; nothing shown resets it.
 */
abstract class KodeinFragment : BrowseSupportFragment(), LoadableFragment<Fragment>, KodeinAware {
    protected var alreadyStarted: Boolean = false

    init {
        // Make sure the fragment always carries an arguments bundle
        if (arguments == null) arguments = Bundle()
    }

    /* Kodein */

    val parentKodein: Kodein by lazy { closestKodein().provideDelegate(context!!, this::parentKodein).value }

    override val loadable: Fragment get() = this

    fun asLoadable(): KodeinFragment = this

    /**
     * Runs super.onResume first, then refreshes the options menu and calls onRefresh.
     */
    override fun onResume() {
        super.onResume()
        this.activity?.invalidateOptionsMenu()

        onRefresh()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        alreadyStarted = true
    }

    /** Called from [onResume] */
    open fun onRefresh() = Unit

    /**
     * Returns this same fragment, so the call can be chained.
     */
    override fun withNavigationMethod(navigationMethod: Indexed): Fragment = this.apply { setNavigationMethod(navigationMethod) }

    /**
     * Look up [KodeinFragment]'s logger instance
     */
    private val logger: Logger by Instance(TT(Logger::class.java), null).provideDelegate(this, ::logger)

    /** Sets this fragment's navigation method; the base implementation only returns this fragment */
    open fun setNavigationMethod(navigationMethod: Indexed): KodeinFragment {
        return this
    }
}
