package app.syllabus

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.core.widget.SectionAdapterHost

/**
 * Shows the sections of a list whose adapter has them ([SectionAdapterHost]): the section's title,
 * on a band of the section's colour, above the first row of each section (the syllabus' modules,
 * the deck list's access groups). [inSection] leaves out rows that belong to no section.
 */
class SectionHeaderDecoration(
    context: Context,
    private val host: SectionAdapterHost,
    private val inSection: (Int) -> Boolean = { true }
) : RecyclerView.ItemDecoration() {

    private val metrics = context.resources.displayMetrics
    private val height = (32 * metrics.density).toInt()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 14 * metrics.scaledDensity
        typeface = Typeface.DEFAULT_BOLD
    }
    private val bandPaint = Paint()

    /** The title shown above the row at this adapter position, or null where the row goes on with its section. */
    fun headerAt(position: Int): CharSequence? {
        if (!host.hasSections() || position < 0 || !inSection(position)) return null
        val title = host.getSectionTitle(position)
        if (title.isBlank()) return null
        return if (position == 0 || title.toString() != host.getSectionTitle(position - 1).toString()) title else null
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, if (headerAt(parent.getChildAdapterPosition(view)) != null) height else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val title = headerAt(position) ?: continue
            val top = (child.top - height).toFloat()
            bandPaint.color = host.getSectionColor(position)
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), bandPaint)
            textPaint.color = host.getHeaderTextColor(position)
            c.drawText(title.toString(), parent.paddingLeft + height / 2f, top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
    }
}
