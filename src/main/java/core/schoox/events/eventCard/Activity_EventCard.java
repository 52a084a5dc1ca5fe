/*
 * Shows one TextView with the translated "Event" label followed by the eventId extra, under a
 * toolbar titled with that label.
 */
package core.schoox.events.eventCard;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** Shows one event ("eventId", of "eventType" 0 instructor-led, 1 other). */
public class Activity_EventCard extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    setToolbarTitle(AppUtils.translate("Event"));
    TextView text = new TextView(this);
    // getLong returns 0 for a missing eventId, so the text then ends in " 0".
    text.setText(AppUtils.translate("Event") + " " + extras.getLong("eventId"));
    setContentView(text);
  }
}
