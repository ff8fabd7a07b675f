/*
 * Types exam info sync as a Builder of SyllabusCache, adding no members.
 */
package app.exam.sync

import app.dialog.Builder
import app.syllabus.cache.SyllabusCache

interface ExamInfoSync : Builder<SyllabusCache>
