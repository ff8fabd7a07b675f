package app.events

import com.branera.core.model.LegacyCategory

/**
 * @param syllabusItem
 * The syllabus item.
 * @param category
 * The category of the syllabus item.
 */
class UpNextEvent(val syllabusItem: com.branera.branera.model.SyllabusItem?, val category: LegacyCategory)
