/*
 * Shows the poll passed as a Serializable under "poll": its title in the toolbar, and its title
 * and description in a text view.
 */
package core.schoox.polls;

import android.os.Bundle;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import poll.PollDetails;

/** Shows a poll ("poll"): its title and description. */
public class Activity_Poll extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PollDetails poll = (PollDetails) getIntent().getSerializableExtra("poll");
    setToolbarTitle(poll.getTitle());
    TextView text = new TextView(this);
    // The description is added on a second line only when non-null and non-empty; e.g. title "Q1"
    // with description "" shows just "Q1".
    text.setText(poll.getTitle() + (AppUtils.nullIfEmpty(poll.getDescription()) == null ? "" : "\n" + poll.getDescription()));
    setContentView(text);
  }
}
