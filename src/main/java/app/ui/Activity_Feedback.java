/*
 * Builds the feedback screen, checks the comment locally and hands each submission to
 * FeedbackViewModel, whose result LiveData drives the status text.
 */
package app.ui;

import android.os.Build;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** The feedback form: a comment, "you may contact me" and an e-mail, sent through FeedbackViewModel. */
public class Activity_Feedback extends SchooxActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_feedback);
    setToolbarTitle(AppUtils.translate("Send feedback"));
    EditText comment = findViewById(ViewIds.feedback_comment);
    CheckBox contact = findViewById(ViewIds.feedback_contact);
    EditText email = findViewById(ViewIds.feedback_email);
    TextView result = findViewById(ViewIds.feedback_result);
    // ViewModelProvider keeps the same view model across configuration changes, so a result that
    // arrives after a rotation still reaches the new observer.
    FeedbackViewModel viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
    // Any value other than Boolean.TRUE, including null, shows the failure text.
    viewModel.getResult().observe(this, sent -> result.setText(AppUtils.translate(Boolean.TRUE.equals(sent)
        ? "Thank you for your feedback" : "Your feedback could not be sent")));
    findViewById(ViewIds.feedback_send).setOnClickListener(v -> {
      String text = comment.getText().toString().trim();
      // An empty or whitespace-only comment never reaches the view model. The contact flag and the
      // e-mail are sent as they are, even when the box is unchecked or the e-mail is blank.
      if (text.isEmpty()) {
        result.setText(AppUtils.translate("Please write your feedback"));
        return;
      }
      // The last argument describes the device: manufacturer, model and Android release joined
      // into one string.
      viewModel.submitFeedback(AppUtils.getCurrentUserId(), text, contact.isChecked(), email.getText().toString().trim(),
          Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
    });
  }
}
