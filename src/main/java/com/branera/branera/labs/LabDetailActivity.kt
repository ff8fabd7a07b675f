/*
 * Screen that shows one lab: header and badge images, an optional guide link, the title,
 * difficulty and time limit, and a staggered list filled by the adapter. Kodein builds the
 * controller from the lab id and offline flag that newIntent packs into the launching intent, and
 * passes this activity to it as its LabDetailView. onCreate asks the controller to load the lab,
 * and showLab fills the views and then recolours them once the banner image's palette is ready.
 * Scrolling the app bar drives two alpha fades, one for the title block and one for the toolbar
 * title, each guarded by a flag. The guide opens in a dialog sized to 90% of the display.
 */
package com.branera.branera.labs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView

import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import app.dialog.DialogHost
import app.resources.ids.ViewIdConstants as ViewIds
import app.lab.LabDetailPresenter as LabDetailController
import app.lab.LabDetailAdapter as LabDetailListAdapter
import app.util.AppUtils
import app.util.LayoutType

import com.google.android.material.appbar.AppBarLayout
import com.branera.core.ui.AsyncWebLoadImageView
import com.branera.core.util.RecyclerViewInitializer
import com.branera.branera.R
import com.branera.branera.model.ca.Lab
import com.branera.branera.model.ca.LabDifficulty

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.with

import kotlin.math.abs
import kotlin.math.roundToInt

class LabDetailActivity: BaseActivity(), LabDetailController.LabDetailView {

    companion object {
        private const val LAB_ID = "LAB_ID"
        private const val OFFLINE_ONLY = "OFFLINE_ONLY"
        const val DIALOG_SIZE_PERCENTAGE = 0.9

        /**
         * Stores the flag and id under the same keys that isOfflineOnly and getLabId read back; an
         * intent without them gives offline false and an empty id.
         */
        fun newIntent(context: Context, offlineOnly: Boolean, labId: String): Intent {
            val activityIntent = Intent(context, LabDetailActivity::class.java)
            val arguments = Bundle()
            arguments.putBoolean(OFFLINE_ONLY, offlineOnly)
            arguments.putString(LAB_ID, labId)

            activityIntent.putExtras(arguments)
            return activityIntent
        }

        /**
         * These are fractions of the app bar's total scroll range, compared with the percentage
         * from the offset listener; as companion vars, a change applies to every instance.
         */
        var PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f
        var PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f
        var ALPHA_ANIMATIONS_DURATION: Long = 200
    }

    override val contentViewId = R.layout.activity_lab_detail
    override fun getLayoutResId() = contentViewId

    /**
     * Lazy, so getLabId and isOfflineOnly read the intent only when a binding is first requested,
     * which happens in onCreate; allowSilentOverride false rejects a binding that overrides a
     * parent binding without declaring it.
     */
    override val kodein = Kodein.lazy(allowSilentOverride = false) {
        extend(parentKodein)

        // provider builds a new controller on each retrieval, each time passing this activity as
        // its view.
        bind<LabDetailController>() with provider { LabDetailController(
            instance(),
            getLabId(),
            isOfflineOnly(),
            instance(),
            instance(),
            this@LabDetailActivity,
            instance()
        ) }
        bind<LabDetailListAdapter>() with provider {
            LabDetailListAdapter()
        }
    }

    override var viewedEvent: TrackedEvent? = null
    override fun getPrimaryAnalyticsEvent() = viewedEvent

    private val controller: LabDetailController by instance()
    private val adapter: LabDetailListAdapter by instance()

    /**
     * These record what the last fade left showing, since animateAlpha changes only alpha; the
     * toolbar title starts hidden and the title block starts shown.
     */
    private var mIsTheTitleVisible = false
    private var mIsTheTitleContainerVisible = true

    private fun getLabId(): String {
        return intent?.getStringExtra(LAB_ID) ?: ""
    }

    override fun showLab(lab: Lab) {
        // The handler is attached before loading starts, and it recolours the screen from the
        // loaded image's palette.
        findViewById<AsyncWebLoadImageView>(ViewIds.activity_lab_detail_main_imageview)?.run {
            this.postPaletteHandler = (object : AsyncWebLoadImageView.PostPaletteHandler {
                override fun onPaletteReady(palette: Palette?) {

                    val defaultColor = ContextCompat.getColor(context, R.color.learning_center_primary_blue_dark)
                    // Each swatch call falls back to the resource colour when the palette is null
                    // or lacks that swatch; dark vibrant goes to the status bar, toolbar, frame
                    // and badge border, and dark muted goes to the coordinator background.
                    val primaryColor = palette?.getDarkVibrantColor(defaultColor) ?: defaultColor
                    val defaultDarkColor = ContextCompat.getColor(context, R.color.colorPrimary)
                    val primaryDarkColor = palette?.getDarkMutedColor(defaultDarkColor) ?: defaultDarkColor

                    applyStatusBarStyle(primaryColor)

                    this@LabDetailActivity.findViewById<FrameLayout>(ViewIds.activity_lab_detail_framelayout_root)?.run {
                        this.setBackgroundColor(primaryColor)
                    }

                    this@LabDetailActivity.findViewById<Toolbar>(ViewIds.main_toolbar)?.run {
                        this.setBackgroundColor(primaryColor)
                    }

                    this@LabDetailActivity.findViewById<CoordinatorLayout>(ViewIds.activity_lab_detail_root)?.run {
                        this.setBackgroundColor(primaryDarkColor)
                    }

                    this@LabDetailActivity.findViewById<AsyncWebLoadImageView>(ViewIds.activity_lab_detail_badge_view)?.run {
                        this.setCircularImageBorderColor(primaryColor)
                    }
                }
            })
            // Both image views get a copy whose badgeImage is replaced by bannerImage; they differ
            // only in the boolean, true for the header and false for the badge.
            this.layoutWithCache(lab.copy(badgeImage = lab.bannerImage), true)
        }
        findViewById<AsyncWebLoadImageView>(ViewIds.activity_lab_detail_badge_view)?.run {
            this.layoutWithCache(lab.copy(badgeImage = lab.bannerImage), false)
        }

        // A null or blank guide hides the row and its divider. Both branches set visibility
        // explicitly, so a later showLab call with another lab updates them either way.
        if (lab.labGuide.isNullOrBlank()) {
            // No guide.
            findViewById<Space>(ViewIds.activity_lab_detail_view_guide_divider)?.run {
                this.visibility = View.GONE
            }
            findViewById<RelativeLayout>(ViewIds.activity_lab_detail_view_guide)?.run {
                this.visibility = View.GONE
            }
        } else {
            findViewById<Space>(ViewIds.activity_lab_detail_view_guide_divider)?.run {
                this.visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(ViewIds.activity_lab_detail_view_guide)?.run {
                this.visibility = View.VISIBLE
                this.setOnClickListener {
                    showLabGuide(lab)
                }
            }
        }

        // A null title or time limit shows as empty text; the difficulty text comes from
        // LabDifficulty's lookup of the raw value.
        findViewById<TextView>(ViewIds.activity_lab_detail_badge_title).run {
            text = lab.title ?: ""
        }
        findViewById<TextView>(ViewIds.activity_lab_detail_difficulty_level).run {
            text = LabDifficulty.getNullableFromValue(lab.difficulty).textValue
        }
        findViewById<TextView>(ViewIds.activity_lab_detail_time_limit).run {
            text = lab.timeLimit ?: ""
        }
        adapter.setLab(lab)
    }

    private fun isOfflineOnly(): Boolean {
        return intent?.getBooleanExtra(OFFLINE_ONLY, false) ?: false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The status bar starts in the same blue that the palette handler uses as its fallback, so
        // its colour changes later only when the palette has a dark vibrant swatch.
        applyStatusBarStyle(ContextCompat.getColor(this, R.color.learning_center_primary_blue_dark))

        findViewById<AppBarLayout>(ViewIds.activity_lab_detail_appbar)?.run {
            this.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
                val maxScroll = appBarLayout.totalScrollRange
                // This is how far the bar has collapsed, because offset runs from 0 down to minus
                // the range. For example, an offset of -150 with a range of 500 gives 0.3, which
                // is enough to hide the title block but not to show the toolbar title.
                val percentage = abs(offset).toFloat() / maxScroll.toFloat()
                updateTitleContainerVisibility(percentage)
                updateToolbarTitleVisibility(percentage)
            })
        }
        RecyclerViewInitializer.initialize(
            this,
            findViewById<RecyclerView>(ViewIds.activity_lab_detail_list_root),
            adapter,
            1,
            false,
            LayoutType.STAGGERED,
            2
        )

        // Keeps up to 10 off-screen item views cached so they are not rebound.
        findViewById<RecyclerView>(ViewIds.activity_lab_detail_list_root).setItemViewCacheSize(10)
        // The load is started last, so the list, adapter and scroll listener are already in place
        // for whatever the controller shows through this view.
        controller.loadLab()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.recycle(isFinishing)
    }

    /**
     * onPause and onDestroy both pass isFinishing to the adapter, so when the activity finishes
     * the adapter receives true twice, once from each.
     */
    override fun onPause() {
        super.onPause()
        adapter.recycle(isFinishing)
    }

    /**
     * The title block fades out once collapse reaches PERCENTAGE_TO_HIDE_TITLE_DETAILS and fades
     * back in below it; the flag makes a fade run only when the percentage crosses the threshold,
     * not on every offset callback.
     */
    private fun updateTitleContainerVisibility(percentage: Float) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                findViewById<LinearLayout>(ViewIds.activity_lab_detail_title_root).run {
                    animateAlpha(this, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE)
                    mIsTheTitleContainerVisible = false
                }
            }
        } else {
            if (!mIsTheTitleContainerVisible) {
                findViewById<LinearLayout>(ViewIds.activity_lab_detail_title_root).run {
                    animateAlpha(this, ALPHA_ANIMATIONS_DURATION, View.VISIBLE)
                    mIsTheTitleContainerVisible = true
                }
            }
        }
    }

    /**
     * This works in the opposite direction: with the 0.9 threshold, 0.95 fades the toolbar title
     * in, and a later 0.5 fades it out, each once.
     */
    private fun updateToolbarTitleVisibility(percentage: Float) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if (!mIsTheTitleVisible) {
                findViewById<TextView>(ViewIds.activity_lab_detail_badge_toolbar_title).run {
                    animateAlpha(this, ALPHA_ANIMATIONS_DURATION, View.VISIBLE)
                    mIsTheTitleVisible = true
                }
            }
        } else {
            if (mIsTheTitleVisible) {
                findViewById<TextView>(ViewIds.activity_lab_detail_badge_toolbar_title).run {
                    animateAlpha(this, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE)
                    mIsTheTitleVisible = false
                }
            }
        }
    }

    private fun showLabGuide(lab: Lab) {
        val dialogBuilder = AlertDialog.Builder(this).apply {
            // The guide text is markdown, converted to a spannable for the message.
            this.setMessage(AppUtils.convertMarkdownToSpannable(lab.labGuide))
            this.setPositiveButton(R.string.lab_detail_close) { dialog, _ ->
                dialog.dismiss()
            }
        }
        showDialog(dialogBuilder, object : DialogHost.PostShowCallback {
            // The resize runs after the dialog is shown; if the window or display is missing,
            // return@run leaves the dialog at its default size.
            override fun onShown(alertDialog: AlertDialog?) {
                alertDialog?.run {
                    val displayMetrics = window?.windowManager?.defaultDisplay?.run {
                        val metrics = DisplayMetrics()
                        getMetrics(metrics)
                        metrics
                    }?: return@run
                    // For example, a 1080x1920 display gives a dialog of 972x1728.
                    val dialogWindowHeight = (displayMetrics.heightPixels * DIALOG_SIZE_PERCENTAGE).roundToInt()
                    val dialogWindowWidth = (displayMetrics.widthPixels * DIALOG_SIZE_PERCENTAGE).roundToInt()
                    window?.run {
                        setLayout(dialogWindowWidth, dialogWindowHeight)
                    }
                }
            }

        })
    }

    /**
     * Only alpha is animated, and the view's visibility property is never changed. fillAfter keeps
     * the end alpha, so a faded-out view stays transparent but still takes up its space in the
     * layout.
     */
    private fun animateAlpha(v: View, duration: Long, visibility: Int) {
        val alphaAnimation = if (visibility == View.VISIBLE)
            AlphaAnimation(0f, 1f)
        else
            AlphaAnimation(1f, 0f)
        alphaAnimation.duration = duration
        alphaAnimation.fillAfter = true
        v.startAnimation(alphaAnimation)
    }
}
