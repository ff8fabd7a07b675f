/*
 * Cast expanded-controls entry screen with no layout of its own: on creation it loads the syllabus
 * item being cast, opens the video player with it and finishes at once.
 */
package com.branera.branera.cast

import android.os.Bundle
import analytics.event.TrackedEvent
import app.base.activity.BaseActivity
import app.playback.settings.AppSettings
import app.data.notecard.SyllabusItemTable
import com.branera.branera.model.SyllabusItem
import com.branera.branera.video4.LAVideo4Activity
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class LACastingExpandedControlsActivity : BaseActivity() {

  override val kodein by closestKodein()

  val parameterManager by instance<AppSettings>()
  val syllabusItemDao by instance<SyllabusItemTable>()

  override fun getPrimaryAnalyticsEvent(): TrackedEvent? {
    return viewedEvent
  }

  /**
   * A value of 0 means no layout resource is given, so the screen shows no content of its own.
   */
  override var contentViewId: Int = 0

  override fun getLayoutResId(): Int {
    return contentViewId
  }

  override var viewedEvent: TrackedEvent? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Hands the current cast item over to the video player and closes this screen
    val syllabusItem = syllabusItemDao.findById(parameterManager.getCastCurrentItemId()) ?: SyllabusItem()

    val intentVideo = LAVideo4Activity.createIntent(this, false, syllabusItem, false)
    startActivity(intentVideo)

    finish()
  }

}
