/*
 * Types exam question sync as a Builder of SyllabusItemCache, adding no members.
 */
package app.exam.sync

import app.dialog.Builder
import app.syllabus.cache.SyllabusItemCache

interface ExamQuestionSync : Builder<SyllabusItemCache>
