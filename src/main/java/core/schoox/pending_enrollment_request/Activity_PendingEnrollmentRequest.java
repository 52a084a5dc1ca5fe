/*
 * Shows a fixed title and one line naming the course or learning path whose pending enrollment
 * requests were asked for, read from the launching intent's extras.
 */
package core.schoox.pending_enrollment_request;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** Shows the pending enrollment requests of a course ("course_id") or learning path ("curriculum_id"). */
public class Activity_PendingEnrollmentRequest extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    setToolbarTitle(AppUtils.translate("Pending Enrollment Requests"));
    TextView text = new TextView(this);
    // course_id wins when both keys are present. With neither key, getLong returns 0 and the text
    // reads "Learning Path 0".
    text.setText((extras.containsKey("course_id") ? AppUtils.translate("Course") + " " + extras.getLong("course_id") : AppUtils.translate("Learning Path") + " " + extras.getLong("curriculum_id")));
    setContentView(text);
  }
}
