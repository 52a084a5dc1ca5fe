/*
 * Shows one TextView reading the translated "Event" label, the master_id extra and a one-based
 * session number, under a toolbar with the same label.
 */
package core.schoox.events.eventBundle;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** Shows an event bundle ("master_id", of "type" 0 instructor-led, 1 other) at its session "sequential_index". */
public class Activity_EventBundle extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    setToolbarTitle(AppUtils.translate("Event"));
    TextView text = new TextView(this);
    // sequential_index is zero-based, so master 42 with index 2 reads "Event 42 #3" in English; a
    // missing long or int extra reads as 0.
    text.setText(AppUtils.translate("Event") + " " + extras.getLong("master_id") + " #" + (extras.getInt("sequential_index") + 1));
    setContentView(text);
  }
}
