/*
 * Builds a course's syllabus view from three tables: the course's syllabi, each syllabus's items,
 * and each item's completion progress. loadSyllabusList flattens all items into one list, setting
 * each item's completed flag from the progress table. It returns that list with a map from
 * syllabus id to title for use as section headers.
 */
package app.data.manager

import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.data.notecard.SyllabusTable
import com.branera.branera.model.Content
import com.branera.branera.model.SyllabusItem

class SyllabusManager(
    val syllabusDao: SyllabusTable,
    val syllabusItemDao: SyllabusItemTable,
    val syllabusItemProgressDao: SyllabusItemProgressTable
) {

    data class SyllabusListWithHeaders(
        var syllabusItemList: List<SyllabusItem>,
        val headerMap: Map<String, String>
    )

    /**
     * Items keep the order findByCourseId returns the syllabi in, with each syllabus's items kept
     * together.
     */
    fun loadSyllabusList(course: Content): SyllabusListWithHeaders {
        val syllabusWithItemList = mutableListOf<SyllabusItem>()
        val headerMap = HashMap<String, String>()

        val syllabusList = syllabusDao.findByCourseId(course.id)
        syllabusList.forEach { syllabus ->
            // Only syllabi with both an id and a title contribute a header and their items
            syllabus.id?.let { syllabusId ->
                syllabus.title?.let { headerTitle ->
                    headerMap[syllabusId] = headerTitle

                    val syllabusItems = syllabusItemDao.findBySyllabus(syllabus)
                    // Runs one progress lookup per item and overwrites completed on the loaded
                    // item objects.
                    syllabusItems.forEach { syllabusItem ->
                        syllabusItem.completed =
                            syllabusItemProgressDao.findById(syllabusItem.id).completed
                    }
                    syllabusWithItemList.addAll(syllabusItems)
                }
            }
        }

        return SyllabusListWithHeaders(syllabusWithItemList, headerMap)
    }

    /**
     * Reads the same progress row that loadSyllabusList uses, so for the same id it gives the same
     * answer as that item's completed flag.
     */
    fun isItemCompleted(id: String?): Boolean {
        return syllabusItemProgressDao.findById(id).completed
    }
}
