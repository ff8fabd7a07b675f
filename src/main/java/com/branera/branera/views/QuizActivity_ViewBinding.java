/*
 * Wires QuizActivity's views and its two buttons. The two-argument constructor looks up each
 * required view by id in the source tree and stores it in the matching activity field. It then
 * attaches click listeners that call submitQuestion and skipQuestion. unbind undoes all of this:
 * it clears the fields, detaches the listeners and drops the target, so it can run only once. The
 * single-argument constructor uses the window's decor view as the source, so the content view must
 * already be set, as QuizActivity does before calling ButterKnife.bind.
 */
package com.branera.branera.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branera.branera.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class QuizActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private QuizActivity target;

  /**
   * Kept only so unbind can remove the submit button's listener.
   */
  private View view2131689628;

  private View view2131689629;

  @UiThread
  public QuizActivity_ViewBinding(QuizActivity target) {
    // The decor view holds the whole activity layout, so every id below can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuizActivity_ViewBinding(final QuizActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so the layout must contain all ten views.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.quiz_root_view, "field 'rootView'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.quiz_bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    target.quizContent = Utils.findRequiredViewAsType(source, R.id.quiz_content, "field 'quizContent'", RelativeLayout.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.quiz_loading_bar, "field 'loadingBar'", ProgressWheel.class);
    target.questionTV = Utils.findRequiredViewAsType(source, R.id.quiz_question, "field 'questionTV'", TextView.class);
    target.answersTitleTV = Utils.findRequiredViewAsType(source, R.id.quiz_answers_title, "field 'answersTitleTV'", TextView.class);
    target.questionsLayout = Utils.findRequiredViewAsType(source, R.id.quiz_questions_layout, "field 'questionsLayout'", LinearLayout.class);
    target.quizProgressTV = Utils.findRequiredViewAsType(source, R.id.quiz_progress, "field 'quizProgressTV'", TextView.class);
    target.quizProgressBar = Utils.findRequiredViewAsType(source, R.id.quiz_progress_bar, "field 'quizProgressBar'", ProgressBar.class);
    target.quizTime = Utils.findRequiredViewAsType(source, R.id.quiz_time, "field 'quizTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quiz_submit_button, "method 'submitQuestion'");
    view2131689628 = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap cannot add the same answer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.quiz_skip_button, "method 'skipQuestion'");
    view2131689629 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipQuestion();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizActivity target = this.target;
    // Calling unbind twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.bottomLayout = null;
    target.quizContent = null;
    target.loadingBar = null;
    target.questionTV = null;
    target.answersTitleTV = null;
    target.questionsLayout = null;
    target.quizProgressTV = null;
    target.quizProgressBar = null;
    target.quizTime = null;

    // Removing the listeners means the buttons no longer call back into the activity after
    // unbinding.
    view2131689628.setOnClickListener(null);
    view2131689628 = null;
    view2131689629.setOnClickListener(null);
    view2131689629 = null;
  }
}
