/*
 * Holds one quiz answer choice read from JSON plus a local flag for whether the user answered it
 * correctly, and can be passed between Android components as a Parcelable.
 */
package com.branera.branera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QuizAnswer implements Parcelable {

    @SerializedName("answer")
    private String answer;

    /**
     * Kept as the server's string rather than a boolean; interpreting it is left to callers.
     */
    @SerializedName("isCorrect")
    private String isCorrect;

    private boolean isCorrectlyAnswered;

    public QuizAnswer(String answer, String isCorrect) {
        this.answer = answer;
        this.isCorrect = isCorrect;
    }

    public QuizAnswer() {
    }

    /**
     * Reads in the exact order writeToParcel writes: answer, isCorrect, then one byte where any
     * non-zero value means true. Changing one order without the other shifts every field.
     */
    protected QuizAnswer(Parcel in) {
        answer = in.readString();
        isCorrect = in.readString();
        isCorrectlyAnswered = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<QuizAnswer> CREATOR = new Creator<QuizAnswer>() {
        @Override
        public QuizAnswer createFromParcel(Parcel in) {
            return new QuizAnswer(in);
        }

        @Override
        public QuizAnswer[] newArray(int size) {
            return new QuizAnswer[size];
        }
    };

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }

    public boolean isCorrectlyAnswered() {
        return isCorrectlyAnswered;
    }

    public void setIsCorrectlyAnswered(boolean correctlyAnswered) {
        isCorrectlyAnswered = correctlyAnswered;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeString(isCorrect);
        // The flag is written as a byte, 1 or 0, which the Parcel constructor maps back to a
        // boolean.
        dest.writeByte((byte) (isCorrectlyAnswered ? 1 : 0));
    }
}
