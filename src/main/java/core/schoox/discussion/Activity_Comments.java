/*
 * Inflates the comments layout and shows the topicTitle extra both in the toolbar and in the title
 * view, with topicInfo beneath it.
 */
package core.schoox.discussion;

import android.os.Bundle;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * A discussion topic's comments screen, in its plainest form: it shows the topic it was opened
 * for (extras courseId, lectureId, groupId, discussionId, topicTitle, topicInfo, readOnly).
 */
public class Activity_Comments extends SchooxActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_comments);
    setToolbarTitle(getIntent().getStringExtra("topicTitle"));
    // The casts require both ids to be TextViews in activity_comments; AppUtils.setText receives
    // whatever the extra holds, including null.
    AppUtils.setText((TextView) findViewById(ViewIds.comments_title), getIntent().getStringExtra("topicTitle"));
    AppUtils.setText((TextView) findViewById(ViewIds.comments_info), getIntent().getStringExtra("topicInfo"));
  }
}
