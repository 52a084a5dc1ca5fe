/*
 * Inflates its layout, sets the heading to Prerequisites or Equivalents, and names the course it
 * was opened for. The course title comes from the object store when a Course is cached there.
 */
package core.schoox.prerequisites;

import android.os.Bundle;
import android.widget.TextView;

import app.Course;
import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * The prerequisites (or, with isEquivalent, the equivalents) of a course. Extras: mode, courseId,
 * academyId, isEquivalent, isManaged. Shows which course it was opened for.
 */
public class Activity_Prerequisites extends SchooxActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_prerequisites);
    // A missing extras bundle is replaced by an empty one, so every read below falls back to its
    // default: courseId 0 and isEquivalent false.
    Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
    int courseId = extras.getInt("courseId");
    String heading = AppUtils.translate(extras.getBoolean("isEquivalent") ? "Equivalents" : "Prerequisites");
    setupToolbar(heading);
    // Reads the object stored under "newCourse" plus the id, e.g. "newCourse42". Anything that is
    // not a Course, including null, falls back to the formatted "Course 42".
    Object cached = AppUtils.readObject(this, "newCourse" + courseId);
    String course = cached instanceof Course ? ((Course) cached).getTitle() : String.format(AppUtils.translate("Course %d"), courseId);
    ((TextView) findViewById(ViewIds.prerequisites_heading)).setText(heading);
    ((TextView) findViewById(ViewIds.prerequisites_course)).setText(course);
  }
}
