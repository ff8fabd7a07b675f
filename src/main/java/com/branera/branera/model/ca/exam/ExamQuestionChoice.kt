/*
 * Holds one answer choice of an exam question as read from and written to JSON. Jackson passes the
 * text and explanation through markdown-to-HTML conversion on read, while the selection flag stays
 * local to the app.
 */
package com.branera.branera.model.ca.exam

import app.util.AppUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter

/**
 * examChoiceOrder defaults to 0 when choiceOrder is absent. isUserSelected is excluded from JSON
 * both ways, so it only reflects selection made in the app.
 */
data class ExamQuestionChoice(@get:JsonProperty("id")
                              var id: String? = null,
                              @get:JsonProperty("questionId")
                              var questionId: String? = null,
                              @get:JsonProperty("text")
                              var text: String? = null,
                              @get:JsonProperty("explanation")
                              var explanation: String? = null,
                              @get:JsonProperty("correctAnswer")
                              var correctAnswer: Boolean? = null,
                              @get:JsonProperty("choiceOrder")
                              var examChoiceOrder: Int = 0,
                              @JsonIgnore var isUserSelected: Boolean = false) {

    /**
     * Jackson calls this for the explanation key, so the stored value is the converted HTML;
     * assigning explanation directly in code skips the conversion.
     */
    @JsonSetter("explanation")
    fun setExplanationText(value: String?) {
        this.explanation = AppUtils.markdownToHtml(value)
    }

    /**
     * Same routing for text, so serializing a choice writes HTML rather than the markdown that was
     * read.
     */
    @JsonSetter("text")
    fun setQuestionText(value: String?) {
        this.text = AppUtils.markdownToHtml(value)
    }
}
