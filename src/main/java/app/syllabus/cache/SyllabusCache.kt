/*
 * Writes a course's syllabus from a response. isPersistable accepts only SECTION entries as
 * Syllabus rows, while the other typed entries are collected and written as SyllabusItems under
 * the most recent section; entries under a node's "videos" are handed to SyllabusItemCache.
 * Per-run state is reset in onStart, which loads the course's already stored items into a map only
 * if setCourseId was called first. Every item saved during the run is taken out of that map, and
 * onFinish deletes the ones left. A section's collected items are written when the next section
 * arrives, or at finish for the last one.
 */
package app.syllabus.cache

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.branera.branera.model.Syllabus
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemProgress
import com.branera.branera.model.SyllabusItemType
import com.branera.branera.model.SyllabusType
import com.branera.branera.retrofit.syllabus.SyllabusService
import app.data.notecard.SyllabusItemProgressTable
import app.data.notecard.SyllabusItemTable
import app.data.notecard.SyllabusTable
import app.parsing.handler.ResponseModelHandler

class SyllabusCache(
    objectMapper: ObjectMapper,
    dao: SyllabusTable,
    private val syllabusItemDao: SyllabusItemTable,
    private val itemProgressDao: SyllabusItemProgressTable,
    private val syllabusItemHandler: SyllabusItemCache
) : ResponseModelHandler<SyllabusService.SyllabusDto, Syllabus, SyllabusTable, String>(
    objectMapper,
    dao,
    Syllabus::class.java,
    SyllabusService.SyllabusDto::class.java
) {
    /**
     * Set through setCourseId before onStart; while null, onStart loads no existing items and
     * loadEntities queries with null.
     */
    private var courseId: String? = null
    /**
     * Most recent section entry; collected items get its id as syllabusId.
     */
    private var lastSection: Syllabus? = null
    /**
     * Running order for persisted sections, restarting at 0 each run.
     */
    private var syllabusOrder = 0
    /**
     * Non-section DTOs gathered since the last section, waiting to be written by
     * saveNonSectionItems.
     */
    val nonSectionSyllabusItems = mutableListOf<SyllabusService.SyllabusDto>()
    /**
     * Items stored before this run that have not been seen again yet; whatever remains at finish
     * is deleted.
     */
    private val currentSyllabusItemsById = hashMapOf<String, SyllabusItem>()

    override fun isPersistable(model: Syllabus): Boolean {
        val isSection = isSection(model)
        if (isSection) {
            // Entries collected before the first section are dropped: lastSection is still null,
            // so the flush writes nothing, and the next line clears the list.
            flushLastSection()
            lastSection = model
            nonSectionSyllabusItems.clear()
        }
        return isSection
    }

    override fun onFinish() {
        super.onFinish()
        // The last section has no following section to trigger its flush, so it is written here.
        flushLastSection()
        // Items still in the map were not part of this response and are removed.
        currentSyllabusItemsById.values.forEach { syllabusItemDao.delete(it) }
    }

    override fun onStart() {
        super.onStart()
        syllabusOrder = 0
        lastSection = null
        nonSectionSyllabusItems.clear()
        currentSyllabusItemsById.clear()
        // Remember every item already stored for the course; the ones seen again are taken out of the map.
        courseId?.let { courseId ->
            val items = dao.findByCourseId(courseId).asSequence()
                .flatMap { syllabusItemDao.findBySyllabus(it).asSequence() }
                .toList()

            // Items with a null id are left out of the map, so they are never deleted at finish.
            items.forEach { i -> i.id?.let { currentSyllabusItemsById[it] = i } }
        }
    }

    override fun loadEntities(): List<Syllabus> = dao.findByCourseId(courseId)
    override fun additionalActiveHandling(node: JsonNode?, syllabus: Syllabus?) {
        super.additionalActiveHandling(node, syllabus)
        // A non-null value is always passed (empty when unset), so the item cache overwrites each
        // parsed item's course and section ids rather than keeping its own.
        syllabusItemHandler.setCourseId(courseId ?: "")
        syllabusItemHandler.setSectionId(lastSection?.id ?: "")
        // Resets the item cache's counters and id list, so nextOrderNumber and getSyllabusItemIds
        // later reflect only this node's videos.
        syllabusItemHandler.onStart()
        node?.get("videos")?.let { videos ->
            syllabusItemHandler.processNode(videos)
            // Videos that were just saved are kept out of the deletion at finish.
            syllabusItemHandler.getSyllabusItemIds().forEach { currentSyllabusItemsById.remove(it) }
        }
    }

    /**
     * Collects every typed entry except GOAL and SECTION, for example a VIDEO entry; entries with
     * those types or no type are only converted to an entity.
     */
    override fun convertNode(node: JsonNode?) = getObjectMapper().treeToValue(node, SyllabusService.SyllabusDto::class.java).also {
        if (it.syllabusType !in listOf(SyllabusType.GOAL, SyllabusType.SECTION, null)) {
            nonSectionSyllabusItems += it
        }
    }.convertToEntity()

    override fun beforePersistingSingularActive(node: JsonNode?, model: Syllabus) {
        model.courseId = courseId
        // Post-increment gives the first persisted section order 0, the next 1, and so on.
        model.order = syllabusOrder++
    }

    fun setCourseId(courseId: String?) {
        this.courseId = courseId
    }

    private fun isSection(syllabus: Syllabus) = syllabus.type == SyllabusType.SECTION

    // Stores the collected non-section entries of the last section, numbered after the items already handled.
    private fun saveNonSectionItems() {
        // Numbering continues after the section's videos. If the item cache handled 3 items with a
        // highest order of 5, this starts at 5, and the first collected item gets 6 through
        // ++order.
        var order = syllabusItemHandler.nextOrderNumber()
        (nonSectionSyllabusItems.indices).asSequence()
            .map { nonSectionSyllabusItems.getOrNull(it) }
            .forEach {
                val type = it?.syllabusType
                if (it == null || type == null) return@forEach

                // Only matched types consume an order number. Entries with a null type or an
                // unlisted type are skipped without leaving a gap.
                when (type) {
                    SyllabusType.CA_ACTIVITY, SyllabusType.CA_ACTIVITY2 -> saveItem(createActivityItem(it, ++order))
                    SyllabusType.CA_ASSESSMENT -> saveItem(createAssessmentItem(it, ++order))
                    SyllabusType.CA_PRACTICE_EXAM, SyllabusType.CA_PRACTICE_EXAM2 -> saveItem(createPracticeExamItem(it, ++order))
                    SyllabusType.EXCERCISE -> saveItem(createExerciseItem(it, ++order))
                    SyllabusType.LIVELAB -> saveItem(createLiveLabItem(it, ++order))
                    SyllabusType.VIDEO -> saveItem(createVideoItem(it, ++order))
                    else -> {}
                }
            }
    }

    private fun saveItem(item: SyllabusItem) {
        val itemId = item.id ?: ""
        // A blank id is not matched against the map, but the item is still written.
        if (itemId.isNotBlank()) currentSyllabusItemsById.remove(itemId)

        syllabusItemDao.insertOrUpdate(item)
        // Each written item also gets a progress row under the same id, carrying its completed
        // flag.
        itemProgressDao.insertOrUpdate(SyllabusItemProgress(itemId, item.completed, false))
    }

    /**
     * CA_ACTIVITY2 entries are stored as CA_ACTIVITY. deletedAt is set to the current time only
     * when inactive is true; a false or null value leaves it null.
     */
    private fun createActivityItem(itemDto: SyllabusService.SyllabusDto, lastOrderNumber: Int) = SyllabusItem(
        id = itemDto.id,
        type = SyllabusItemType.CA_ACTIVITY,
        courseId = courseId,
        remoteId = itemDto.remoteId,
        order = lastOrderNumber,
        duration = itemDto.duration,
        title = itemDto.name,
        syllabusId = lastSection?.id,
        completed = itemDto.completed ?: false,
        deletedAt = itemDto.inactive.takeIf { it == true }?.let { org.joda.time.DateTime.now() }
    )

    private fun createAssessmentItem(itemDto: SyllabusService.SyllabusDto, lastOrderNumber: Int) = SyllabusItem(
        id = itemDto.id,
        type = SyllabusItemType.CA_ASSESSMENT,
        courseId = courseId,
        remoteId = itemDto.remoteId,
        order = lastOrderNumber,
        duration = itemDto.duration,
        title = itemDto.name,
        syllabusId = lastSection?.id,
        completed = itemDto.completed ?: false,
        deletedAt = itemDto.inactive.takeIf { it == true }?.let { org.joda.time.DateTime.now() }
    )

    /**
     * A leading "QUIZ" word, with or without ':', is removed, so "QUIZ:
     * Networking" becomes "Networking".
     */
    private fun createPracticeExamItem(itemDto: SyllabusService.SyllabusDto, lastOrderNumber: Int) = SyllabusItem(
        id = itemDto.id,
        type = SyllabusItemType.PRACTICE_EXAM,
        courseId = courseId,
        remoteId = itemDto.remoteId,
        order = lastOrderNumber,
        duration = itemDto.duration,
        // Drops a leading "QUIZ:" style prefix from the name.
        title = itemDto.name?.replaceFirst(Regex("^QUIZ\\b:?"), "")?.trim(),
        syllabusId = lastSection?.id,
        completed = itemDto.completed ?: false,
        deletedAt = itemDto.inactive.takeIf { it == true }?.let { org.joda.time.DateTime.now() }
    )


    /**
     * Exercises take their title from title rather than name, and they carry neither remoteId nor
     * duration.
     */
    private fun createExerciseItem(itemDto: SyllabusService.SyllabusDto, lastOrderNumber: Int) = SyllabusItem(
        id = itemDto.id,
        type = SyllabusItemType.EXCERCISE,
        courseId = courseId,
        order = lastOrderNumber,
        title = itemDto.title,
        syllabusId = lastSection?.id,
        completed = itemDto.completed ?: false,
        deletedAt = itemDto.inactive.takeIf { it == true }?.let { org.joda.time.DateTime.now() }
    )

    private fun createLiveLabItem(itemDto: SyllabusService.SyllabusDto, lastOrderNumber: Int) = SyllabusItem(
        id = itemDto.id,
        type = SyllabusItemType.LIVELAB,
        courseId = courseId,
        order = lastOrderNumber,
        title = itemDto.title,
        duration = itemDto.duration,
        syllabusId = lastSection?.id,
        completed = itemDto.completed ?: false,
        deletedAt = itemDto.inactive.takeIf { it == true }?.let { org.joda.time.DateTime.now() }
    )

    /**
     * Videos are keyed by lessonId rather than the entry's own id.
     */
    private fun createVideoItem(itemDto: SyllabusService.SyllabusDto, lastOrderNumber: Int) = SyllabusItem(
        id = itemDto.lessonId,
        type = SyllabusItemType.VIDEO,
        courseId = courseId,
        order = lastOrderNumber,
        title = itemDto.title,
        duration = itemDto.duration,
        syllabusId = lastSection?.id,
        completed = itemDto.completed ?: false,
        deletedAt = itemDto.inactive.takeIf { it == true }?.let { org.joda.time.DateTime.now() }
    )

    /**
     * Does nothing until a section has been seen.
     */
    private fun flushLastSection() = lastSection?.let { saveNonSectionItems() }
    override fun getKeyFor(entity: Syllabus) = entity.id
}
