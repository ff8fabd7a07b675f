/*
 * Lists quiz questions after a quiz, each with a correct or wrong label in its own colour and the
 * text of all its correct answers. The question list and context are kept as given and are read on
 * every bind.
 */
package com.branera.branera.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branera.branera.R;
import com.branera.branera.model.QuizQuestion;

import java.util.List;

public class QuizResultsRVAdapter extends RecyclerView.Adapter<QuizResultsRVAdapter.QuizResultsViewHolder> {

    public static class QuizResultsViewHolder extends RecyclerView.ViewHolder {
        protected TextView vQuestion;
        protected TextView vIsCorrect;
        protected TextView vAnswers;

        public QuizResultsViewHolder(View v) {
            super(v);
            vQuestion = v.findViewById(R.id.quiz_results_item_question);
            vIsCorrect = v.findViewById(R.id.quiz_results_item_result);
            vAnswers = v.findViewById(R.id.quiz_results_item_answers);
        }
    }

    private List<QuizQuestion> resultsList;
    private Context context;

    public QuizResultsRVAdapter(List<QuizQuestion> results, Context context) {
        this.resultsList = results;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return resultsList.size();
    }

    @Override
    public void onBindViewHolder(QuizResultsViewHolder holder, int position) {
        QuizQuestion result = resultsList.get(position);
        holder.vQuestion.setText(result.getQuestion());
        // A correct answer gets the correct label in the accent colour; any other result gets the
        // wrong label in the skip button's colour.
        if (result.isCorrectlyAnswered()) {
            holder.vIsCorrect.setText(context.getString(R.string.quiz_results_question_correct));
            holder.vIsCorrect.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
        } else {
            holder.vIsCorrect.setText(context.getString(R.string.quiz_results_question_wrong));
            holder.vIsCorrect.setTextColor(ContextCompat.getColor(context,R.color.quiz_skip_button_regular));
        }

        holder.vAnswers.setText(concatenateCorrectAnswers(result));
    }

    /**
     * Joins the text of every answer whose isCorrect value is exactly the string "1", each
     * followed by a space. For answers A marked "1", B marked "0" and C marked "1", the result is
     * "A C " with a trailing space. The result is empty when no answer matches.
     */
    private String concatenateCorrectAnswers(QuizQuestion result) {
        String answer = "";
        for (int i = 0; i < result.getAnswers().size(); i++) {
            if (result.getAnswers().get(i).getIsCorrect().equals("1")) {
                answer += result.getAnswers().get(i).getAnswer() + " ";
            }
        }
        return answer;
    }

    @Override
    public QuizResultsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the parent but without attaching, so the RecyclerView can add the row
        // itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.quiz_results_item, viewGroup, false);
        QuizResultsViewHolder viewHolder = new QuizResultsViewHolder(itemView);
        return viewHolder;
    }
}
