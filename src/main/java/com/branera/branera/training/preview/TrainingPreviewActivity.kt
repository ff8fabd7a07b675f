/*
 * Shows the training screen in preview mode. onCreate puts a TrainingFragment built with its
 * preview flag set to true into the activity's fragment container. The Kodein container extends
 * the application's container and adds a NavigationMenu and a Selectable whose isSelected always
 * returns true. The action bar title is fixed to the preview title string, and it is set again
 * each time a fragment attaches.
 */
package com.branera.branera.training.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.fragment.app.Fragment
import analytics.event.TrackedEvent
import app.navigation.NavigationMenu
import h.d.a.navigation.AppNavigator
import app.base.activity.BaseNavActivity
import app.nav.MainNavigationProvider
import app.training.fragment.TrainingFragment
import app.lantadex.selection.Selectable
import com.branera.branera.R
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.provider

class TrainingPreviewActivity : BaseNavActivity(), AppNavigator {

    /**
     * Kodein.lazy builds the container on first access, once applicationContext can be read. Both
     * bindings are providers, so each lookup creates a new instance.
     */
    override val kodein = Kodein.lazy {
        extend((applicationContext as KodeinAware).kodein)
        bind<NavigationMenu>() with provider {
            MainNavigationProvider()
        }
        bind<Selectable>() with provider {
            PreviewModeSetting()
        }
    }

    /**
     * Selectable that always reports selected, because previewModeEnabled is a constant true.
     */
    private class PreviewModeSetting : Selectable {
        val previewModeEnabled = true
        override fun isSelected(): Boolean {
            return previewModeEnabled
        }
    }

    override val contentViewId: Int = R.layout.activity_learning_center_preview

    override val fragmentContentViewId: Int = R.id.activity_learning_center_preview_root

    /**
     * Left empty, so the bottom navigation menu is not changed for this screen.
     */
    override fun onPrepareBottomNavBarMenu(bottomNavBarMenu: Menu?, itemId: Int) {
        // no-op
    }

    override fun refreshActionBar() {
        showTitle(null)
    }

    override fun onFragmentAttached(fragment: Fragment) {
        refreshActionBar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showPreview()
    }

    override val viewedEvent: TrackedEvent? = null

    /**
     * The title argument is ignored and the preview title resource is always used. Nothing happens
     * when there is no support action bar.
     */
    override fun showTitle(title: String?) {
        supportActionBar?.let {
            it.setTitle(R.string.nav_title_learning_center_preview)
        }
    }

    fun showPreview() {
        val previewMode = true
        showFragmentAndSelect(TrainingFragment.newInstance(previewMode), -1)
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, TrainingPreviewActivity::class.java)
        }
    }
}
