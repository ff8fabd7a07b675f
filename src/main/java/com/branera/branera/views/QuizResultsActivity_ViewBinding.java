/*
 * Binds QuizResultsActivity's five views by id into its fields. When given only the activity, it
 * uses the window's decor view as the root, so the content view must be set first. There are no
 * click handlers. unbind clears the fields and throws if it is called a second time.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branera.branera.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class QuizResultsActivity_ViewBinding implements Unbinder {
  private QuizResultsActivity target;

  @UiThread
  public QuizResultsActivity_ViewBinding(QuizResultsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuizResultsActivity_ViewBinding(QuizResultsActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has the
    // wrong type.
    target.quizResultsState = Utils.findRequiredViewAsType(source, R.id.quiz_results_state, "field 'quizResultsState'", TextView.class);
    target.resultsRV = Utils.findRequiredViewAsType(source, R.id.quiz_results_list, "field 'resultsRV'", RecyclerView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.quiz_results_content, "field 'content'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.quiz_results_loading_bar, "field 'progressBar'", ProgressWheel.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.quiz_results_root_view, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizResultsActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quizResultsState = null;
    target.resultsRV = null;
    target.content = null;
    target.progressBar = null;
    target.rootView = null;
  }
}
