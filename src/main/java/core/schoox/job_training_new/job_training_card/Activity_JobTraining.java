/*
 * Shows the translated "On-the-Job Training" label in the toolbar and, followed by the id extra,
 * in a single TextView.
 */
package core.schoox.job_training_new.job_training_card;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** Shows an on-the-job training ("id") of a trainee ("trainee_id"). */
public class Activity_JobTraining extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    setToolbarTitle(AppUtils.translate("On-the-Job Training"));
    TextView text = new TextView(this);
    // getLong returns 0 when the id extra is absent, so the text then ends in " 0".
    text.setText(AppUtils.translate("On-the-Job Training") + " " + extras.getLong("id"));
    setContentView(text);
  }
}
