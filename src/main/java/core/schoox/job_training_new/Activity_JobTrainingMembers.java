/*
 * Puts the actionBarTitle extra in the toolbar and the jtTitle extra in a single TextView that
 * fills the screen.
 */
package core.schoox.job_training_new;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** Shows an on-the-job training ("jtId", "jtTitle") under its step label ("actionBarTitle"). */
public class Activity_JobTrainingMembers extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    // Both strings come from the extras untranslated, and a missing one gives null.
    setToolbarTitle(extras.getString("actionBarTitle"));
    TextView text = new TextView(this);
    text.setText(extras.getString("jtTitle"));
    setContentView(text);
  }
}
