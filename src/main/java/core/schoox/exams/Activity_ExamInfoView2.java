/*
 * Titles the toolbar with the academy extra and shows it again in a TextView, adding a translated
 * "Video" tag in parentheses when is_video_exam is set.
 */
package core.schoox.exams;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** Shows the exam of a course step: its label ("academy", e.g. "Exam 2") and id ("examid"). */
public class Activity_ExamInfoView2 extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    setToolbarTitle(extras.getString("academy"));
    TextView text = new TextView(this);
    // With academy "Exam 2" and is_video_exam true, the text reads "Exam 2 (Video)"; a missing
    // flag counts as false.
    text.setText(extras.getString("academy") + (extras.getBoolean("is_video_exam") ? " (" + AppUtils.translate("Video") + ")" : ""));
    setContentView(text);
  }
}
