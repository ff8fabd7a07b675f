/*
 * Names the kinds of syllabus item, each with its JSON string and flags for whether it can be
 * viewed or downloaded; Jackson writes the string and reads it back through getFromValue.
 */
package com.branera.branera.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonValue

enum class SyllabusItemType(@get:JsonValue val value: String, @JsonIgnore val viewable: Boolean, @JsonIgnore val downloadable: Boolean) {
  HANDS_ON_LAB("HandsOnLab", false, false),
  HANDS_ON_LAB_VIDEO("HandsOnLabVideo", true, false),
  LIVELAB("livelab", false, false),
  EXCERCISE("exercise", false, false),
  SECTION("Section", false, false),
  PRACTICE_EXAM("PracticeExam", true, false),
  VIDEO("video", true, true),
  CA_ACTIVITY("ca_activity", true, false),
  CA_ASSESSMENT("ca_assessment", true, false),
  UNKNOWN("Unknown", false, false);

  companion object {
    @JvmStatic
    @JsonCreator
    fun getFromValue(value: String?): SyllabusItemType {
      // Case is ignored, so "VIDEO" gives VIDEO; null or any unmatched string gives UNKNOWN.
      return values().filter { it.value.equals(value, true) }.firstOrNull() ?: UNKNOWN
    }
  }
}
