package app.core.kodein

import android.os.Bundle
import androidx.fragment.app.Fragment
import analytics.Indexed
import app.fragment.LoadableFragment
import app.logging.Logger
import f.p.o.d
import org.kodein.di.Kodein
import q.c.a.n_2

/**
 * alreadyStarted stays false until m1 runs; nothing shown resets it.
 */
abstract class KodeinFragment : d(), LoadableFragment, n_2 {
    protected var alreadyStarted: Boolean = false

    init {
        // Make sure the fragment always carries an arguments bundle
        if (arguments == null) arguments = Bundle()
    }

    /* Kodein */

    val parentKodein: Kodein by lazy { q.c.a.j0.a.b().a(context!!, this::parentKodein).value }

    override val loadable: Fragment get() = this

    fun asLoadable(): KodeinFragment = this

    /**
     * Runs super.G1 first, then refreshes the options menu and calls onRefresh.
     */
    override fun G1() {
        super.G1()
        this.activity?.invalidateOptionsMenu()

        onRefresh()
    }

    override fun m1(bundle: Bundle?) {
        super.m1(bundle)
        alreadyStarted = true
    }

    /** Called from [G1] */
    fun onRefresh() = Unit

    /**
     * Returns this same fragment, so the call can be chained.
     */
    override fun withNavigationMethod(navigationMethod: Indexed): Fragment = this.apply { setNavigationMethod(navigationMethod) }

    /**
     * Look up [KodeinFragment]'s logger instance
     */
    private val logger: Logger by q.c.a.o_2.a(this, q.c.a.f_2(Logger::class.java), null).c(this, ::logger)

    /** Sets this fragment's navigation method; the base implementation only returns this fragment */
    open fun setNavigationMethod(navigationMethod: Indexed): KodeinFragment {
        return this
    }
}
