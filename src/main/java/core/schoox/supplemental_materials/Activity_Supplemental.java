package core.schoox.supplemental_materials;

import android.os.Bundle;
import android.widget.TextView;

import app.lecture.CourseStep;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** Shows the supplemental material of a course's lecture. */
public class Activity_Supplemental extends SchooxActivity {
  public static final String EXTRA_COURSE_ID = "courseId";
  public static final String EXTRA_LECTURE = "lecture";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CourseStep lecture = (CourseStep) getIntent().getSerializableExtra(EXTRA_LECTURE);
    setToolbarTitle(AppUtils.translate("Supplemental Materials"));
    TextView text = new TextView(this);
    text.setText(lecture.getTitle());
    setContentView(text);
  }
}
