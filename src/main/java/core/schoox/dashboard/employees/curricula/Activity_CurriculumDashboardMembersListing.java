/*
 * Shows a single padded TextView as the whole screen, filled with the curriculumName extra, under
 * a toolbar titled with the translated "Employees Dashboard" label.
 */
package core.schoox.dashboard.employees.curricula;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** The employees dashboard of a learning path (extras curriculumId, curriculumName): shows the learning path it was opened for. */
public class Activity_CurriculumDashboardMembersListing extends SchooxActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView name = new TextView(this);
    int padding = AppUtils.dp(16);
    name.setPadding(padding, padding, padding, padding);
    // A missing curriculumName extra gives null, which leaves the view without text.
    name.setText(getIntent().getStringExtra("curriculumName"));
    setContentView(name);
    setupToolbar(AppUtils.translate("Employees Dashboard"));
  }
}
