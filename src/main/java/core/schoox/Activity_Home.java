package core.schoox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.LayoutIds;
import app.ViewIds;
import app.ui.Activity_Feedback;
import app.ui.AppRatingDialog;
import app.ui.RatingPrompter;
import core.schoox.course_card.ActionAdapter;
import core.schoox.credits.pending_requests.Activity_CreditsPendingRequests;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import courses.ActionItem;
import polls.PollFragment;
import progress.Activity_Progress;

import java.util.ArrayList;
import java.util.List;

/** The screen after login: the academy's name and the entries to the app's parts. */
public class Activity_Home extends SchooxActivity implements AppRatingDialog.Listener {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_home);
    ((TextView) findViewById(ViewIds.home_title)).setText(Application_Schoox.getInstance().getSession().getAcademyName());
    addActionsAndPolls(savedInstanceState);
    countVisitAndPromptRating();
  }

  // Entries to progress, feedback and credits requests, the polls list, and the rating prompt.
  private final List<Intent> actionIntents = new ArrayList<>();

  private void addActionsAndPolls(Bundle savedInstanceState) {
    getLayoutInflater().inflate(LayoutIds.home_more, (LinearLayout) findViewById(ViewIds.home_entries), true);
    ArrayList<ActionItem> items = new ArrayList<>();
    items.add(new ActionItem(AppUtils.translate("Onboarding progress"), "view"));
    actionIntents.add(new Intent(this, Activity_Progress.class));
    items.add(new ActionItem(AppUtils.translate("Send feedback"), "edit"));
    actionIntents.add(new Intent(this, Activity_Feedback.class));
    items.add(new ActionItem(AppUtils.translate("Credits requests"), "add"));
    actionIntents.add(new Intent(this, Activity_CreditsPendingRequests.class)
        .putExtra("state", new Activity_CreditsPendingRequests.SavedState(0)));
    ActionAdapter adapter = new ActionAdapter(item -> startActivity(actionIntents.get(items.indexOf(item))));
    adapter.setItems(items);
    RecyclerView list = findViewById(ViewIds.home_actions);
    list.setLayoutManager(new LinearLayoutManager(this));
    list.setAdapter(adapter);
    if (savedInstanceState == null) {
      Bundle args = new Bundle();
      args.putInt("acadId", Application_Schoox.getInstance().getSession().getAcademyId());
      args.putInt("groupId", getIntent().getIntExtra("groupId", -1));
      PollFragment polls = new PollFragment();
      polls.setArguments(args);
      getSupportFragmentManager().beginTransaction().replace(ViewIds.home_polls, polls).commit();
    }
  }

  /** Home shows the user's training, so each visit counts for both counters the prompter reads. */
  private void countVisitAndPromptRating() {
    RatingPrompter prompter = new RatingPrompter();
    prompter.incrementCounter("homePageCounter_" + AppUtils.getCurrentUserId(), 1);
    prompter.incrementCounter("myTrainingCounter_" + AppUtils.getCurrentUserId(), 1);
    prompter.maybeShowRatingPrompt(this);
  }

  /** Ask again later: the prompt is re-enabled and the visits are counted from 0. */
  @Override
  public void onNotNow() {
    new RatingPrompter().resetRatingState();
  }

  /** A high rating opens the app's store page; a low one opens the feedback form. */
  @Override
  public void onRatingSubmitted(boolean rating) {
    startActivity(rating ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
        : new Intent(this, Activity_Feedback.class));
  }
}
