package core.schoox.assignments;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * Assigns, unassigns, invites to or announces a course ("courseId") or learning path
 * ("curriculumId"): "action" is assign, unassign, invite or announcement, "type" what it acts on.
 */
public class Activity_Assignments extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    String action = extras.getString("action");
    String title = "unassign".equals(action) ? "Unassign" : "invite".equals(action) ? "Invite to Enroll"
        : "announcement".equals(action) ? "Send Announcement" : "Assign";
    setToolbarTitle(AppUtils.translate(title));
    TextView text = new TextView(this);
    text.setText(AppUtils.translate(extras.containsKey("courseId") ? "Course" : "Learning Path") + " "
        + extras.getLong(extras.containsKey("courseId") ? "courseId" : "curriculumId"));
    setContentView(text);
  }
}
