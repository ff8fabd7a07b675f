/*
 * Gives titles to the syllabus screen's three tabs. Position 0 is the syllabus and 1 is note
 * cards; any other position, even one out of range, gets the study-guides title.
 */
package app.syllabus

import app.pager.ContentPagerAdapter
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R

class SyllabusPagerAdapter : ContentPagerAdapter(PAGE_COUNT) {
    override fun getPageTitleText(position: Int): CharSequence {
        return when (position) {
            0 -> KeyRes(R.string.syllabus_tab_title).get()
            1 -> KeyRes(R.string.syllabus_tab_title_notecard).get()
            else -> KeyRes(R.string.syllabus_tab_title_study_guides).get()
        }
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    companion object {
        const val PAGE_COUNT = 3
    }
}
