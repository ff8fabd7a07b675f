/*
 * Inflates and fills the layout of a content detail dialog. bindContent copies the content's
 * title, author, plain-text description, duration, difficulty with refresh date, tags and
 * certification banner into child views. setAdjustedHeight and setGotoCourseClickListener let the
 * caller size the root and wire the course button. The layout is inflated in init, so these calls
 * work right after construction. Each lookup uses a safe call, so a view missing from the layout
 * is skipped.
 */
package content.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.playback.settings.AppSettings as ParameterManager
import app.util.AppUtils
import app.util.TimeFormat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.branera.core.label.LabelFrameLayout
import com.branera.core.model.LegacyCategory
import com.branera.core.ui.AsyncWebLoadImageView
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.ca.exam.ContentDifficulty
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class ContentDetailView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr), KodeinAware
{
  private val parentKodein : Kodein by closestKodein()

  // Lazily extends the closest parent Kodein.
  override val kodein = Kodein.lazy()
  {
    extend(parentKodein)
  }

  private val parameterManager : ParameterManager by instance()

  // Both shorter constructors chain down to the three-argument one, passing null attrs and a zero
  // default style.
  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  init
  {
    inflateLayout()
  }

  fun inflateLayout()
  {
    View.inflate(context, R.layout.content_content_detail_view, this)
  }

  fun bindContent(content: Content?)
  {
    findViewById<TextView?>(R.id.content_content_detail_view_course_title)?.let {
      it.setText(content?.title)
    }

    findViewById<TextView?>(R.id.content_content_detail_view_course_author_2)?.let {
      it.setText(content?.author)
    }

    // The HTML description is flattened with toString, so markup styling is dropped and only the
    // text is shown.
    val spannedDescription = AppUtils.convertHtmlToSpannable(content?.description)
    val description = spannedDescription.toString()

    findViewById<TextView?>(R.id.content_content_detail_view_course_description)?.let {
      it.text = description
    }

    findViewById<TextView?>(R.id.content_content_detail_view_length2)?.let {
      // A null content or duration displays as zero length.
      val duration = content?.duration ?: 0L
      it.setText(TimeFormat.formatHoursMinutes(duration))
    }

    findViewById<AsyncWebLoadImageView?>(R.id.content_content_detail_view_background)?.let { imageView ->
      val categories = content?.categories
      // Only the first category picks the fallback image; getOrNull passes null on an empty list
      // instead of throwing.
      val firstCategory = categories?.getOrNull(0)
      imageView.setDefaultImage(LegacyCategory.getFromValue(firstCategory).defaultImage)
      imageView.layoutWithCache(content)
    }

    val contentDifficulty = content?.difficulty ?: ContentDifficulty.UNKNOWN

    findViewById<TextView?>(R.id.content_content_detail_view_published)?.let {
      // The label joins the difficulty value and the refresh date with a spaced bullet.
      val text = contentDifficulty.value + " \u2022 " + TimeFormat.formatJodaToMonthDayYear(content?.refreshedAt)
      it.setText(text)
    }

    val tags = ArrayList<String>()
    val categories = content?.categories ?: emptyList<String>()
    tags.addAll(categories)

    val contentCost = content?.cost

    // Only a cost of exactly 0 adds the Free tag, at the front of the list; a null cost adds none.
    if (contentCost == 0)
    {
      tags.add(0, "Free")
    }

    // The category map is copied, so adding the Free entry leaves the shared map unchanged.
    val tagColors = LegacyCategory.drawableMap.toMutableMap()
    tagColors["Free"] = R.drawable.baseline_star_black

    findViewById<LabelFrameLayout?>(R.id.content_content_detail_view_course_categories)?.let {
      it.setTagList(tags, tagColors)
    }

    findViewById<RelativeLayout?>(R.id.content_content_detail_view_certification_banner)?.let {
      // The banner shows only when certPrep is true; false or null hides it and removes it from
      // layout.
      it.visibility = if (content?.certPrep == true) View.VISIBLE else View.GONE
    }
  }

  fun setAdjustedHeight(height: Int)
  {
    // Setting a minimum height on the root lets the content fill the dialog height computed by the
    // caller.
    findViewById<CoordinatorLayout>(R.id.content_content_detail_view_root)?.let()
    {
      coordinatorLayout ->
      coordinatorLayout.minimumHeight = height
    }
  }

  fun setGotoCourseClickListener(listener: View.OnClickListener)
  {
    findViewById<FloatingActionButton>(R.id.content_content_detail_view_goto_course)?.let()
    {
      floatingActionButton ->
      floatingActionButton.setOnClickListener(listener)
    }
  }
}

/**
 * getDrawableMap is called again on every access of this property.
 */
private val LegacyCategory.Companion.drawableMap: Map<String, Int>
  get() = getDrawableMap()

private fun AsyncWebLoadImageView.setDefaultImage(imageRes: Int)
{
  defaultImage = imageRes
}
