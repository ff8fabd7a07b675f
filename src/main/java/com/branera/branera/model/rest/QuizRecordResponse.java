/*
 * Wraps the single QuizRecordResult object found under the results key; the field stays null when
 * the key is absent.
 */
package com.branera.branera.model.rest;

import com.google.gson.annotations.SerializedName;

public class QuizRecordResponse {

    @SerializedName("results")
    private QuizRecordResult result;

    public QuizRecordResponse(QuizRecordResult result) {
        this.result = result;
    }

    public QuizRecordResponse() {
    }

    public QuizRecordResult getResult() {
        return result;
    }

    public void setResult(QuizRecordResult result) {
        this.result = result;
    }
}
