/*
 * Builds the home screen in onCreate by appending sections to home_entries in order: learning
 * paths, then course entries and a create button, then the action list with polls. It then counts
 * the visit for the rating prompt. Courses and learning paths are each fetched by a Runnable that
 * can run again later. Courses reload on a local refresh broadcast, and paths reload on resume
 * when the application's refresh flag is set. The rating dialog's answers come back through the
 * Listener methods at the end.
 */
package core.schoox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.course_card.Activity_EditCourse;
import core.schoox.curricula.Activity_CurriculumCardNew;
import app.ui.Activity_Feedback;
import app.ui.AppRatingDialog;
import app.ui.RatingPrompter;
import core.schoox.course_card.ActionAdapter;
import core.schoox.credits.pending_requests.Activity_CreditsPendingRequests;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.SchooxActivity;
import courses.ActionItem;
import polls.PollFragment;
import progress.Activity_Progress;

import java.util.ArrayList;
import java.util.List;

/** The screen after login: the academy's name and the entries to the app's parts. */
public class Activity_Home extends SchooxActivity implements AppRatingDialog.Listener {
  /** Local broadcast that asks Home to reload (a learning path's progress or enrolment changed). */
  public static final String ACTION_REFRESH_HOME = "refreshHome";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_home);
    ((TextView) findViewById(ViewIds.home_title)).setText(Application_Schoox.getInstance().getSession().getAcademyName());
    // Call order sets the on-screen order, since each method appends to home_entries.
    addLearningPaths();
    addCourseEntries();
    addActionsAndPolls(savedInstanceState);
    countVisitAndPromptRating();
  }

  /**
   * The user's courses, each opening its course card, reloaded when a card asks Home to refresh;
   * then the entry to create a course (the edit screen started without extras).
   */
  private void addCourseEntries() {
    // Courses get their own container, added before the create button. A reload then replaces only
    // the course buttons, and the create button stays below them.
    LinearLayout courses = new LinearLayout(this);
    courses.setOrientation(LinearLayout.VERTICAL);
    ((LinearLayout) findViewById(ViewIds.home_entries)).addView(courses);
    Button create = new Button(this);
    create.setText(AppUtils.translate("Create Course"));
    create.setOnClickListener(v -> startActivity(new Intent(this, Activity_EditCourse.class)));
    ((LinearLayout) findViewById(ViewIds.home_entries)).addView(create);
    final String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_courses";
    // Each run builds a new request task, passes it to addTask and starts it.
    Runnable load = () -> addTask(new NetworkClient.RequestTask(new NetworkClient.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        // Old buttons are removed before new ones are added, so a reload does not duplicate
        // entries. On failure the current list stays as it was.
        courses.removeAllViews();
        JSONArray list = response.optJSONArray("courses");
        for (int i = 0; list != null && i < list.length(); i++) {
          // Each click listener captures its own course object, so every button opens the course
          // it was made for.
          final JSONObject course = list.optJSONObject(i);
          Button entry = new Button(Activity_Home.this);
          entry.setText(course.optString("title"));
          // coupon is always an empty string. A missing id, mode, academyId or progress is sent as
          // 0.
          entry.setOnClickListener(v -> startActivity(new Intent(Activity_Home.this, Activity_CourseCard.class)
              .putExtra("courseId", course.optInt("id")).putExtra("mode", course.optInt("mode"))
              .putExtra("courseAcademyId", course.optLong("academyId")).putExtra("courseTitle", course.optString("title"))
              .putExtra("imageUrl", course.optString("imageUrl")).putExtra("progress", course.optInt("progress"))
              .putExtra("coupon", "")));
          courses.addView(entry);
        }
      }

      @Override
      public void onFailure(String reason) {
        AppUtils.showGenericError(Activity_Home.this);
      }
    }) {
      @Override
      protected String request(Void... none) {
        return NetworkClient.INSTANCE.doGetRequest(url, true);
      }
    }.execute());
    // The first load runs at once; later ones come from the refresh broadcast.
    load.run();
    BroadcastReceiver refresh = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        load.run();
      }
    };
    LocalBroadcastManager.getInstance(this).registerReceiver(refresh, new IntentFilter(ACTION_REFRESH_HOME));
    // The receiver is unregistered on destroy, so a re-created activity's receiver does not pile
    // up with the old one.
    getLifecycle().addObserver(new DefaultLifecycleObserver() {
      @Override
      public void onDestroy(@NonNull LifecycleOwner owner) {
        LocalBroadcastManager.getInstance(Activity_Home.this).unregisterReceiver(refresh);
      }
    });
  }

  /**
   * The user's learning paths, each opening its card; they are loaded again on return when the
   * card set Application_Schoox.setRefreshHome (progress or enrolment changed).
   */
  private void addLearningPaths() {
    LinearLayout paths = new LinearLayout(this);
    paths.setOrientation(LinearLayout.VERTICAL);
    ((LinearLayout) findViewById(ViewIds.home_entries)).addView(paths);
    Runnable load = () -> addTask(new NetworkClient.RequestTask(new NetworkClient.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        paths.removeAllViews();
        // Curricula sit under data. A missing data object or array leaves the list empty after the
        // clear.
        JSONArray list = response.optJSONObject("data") == null ? null : response.optJSONObject("data").optJSONArray("curricula");
        for (int i = 0; list != null && i < list.length(); i++) {
          JSONObject path = list.optJSONObject(i);
          Button entry = new Button(Activity_Home.this);
          // Progress is shown only for enrolled paths, e.g. an enrolled path "Safety" at 40 reads
          // "Safety (40%)".
          entry.setText(path.optString("title") + (path.optBoolean("enrolled") ? " (" + path.optInt("progress") + "%)" : ""));
          // Progress is passed on as a double here, while the label reads it as an int.
          entry.setOnClickListener(v -> startActivity(new Intent(Activity_Home.this, Activity_CurriculumCardNew.class)
              .putExtra("id", path.optLong("id")).putExtra("progress", path.optDouble("progress", 0))
              .putExtra("invId", path.optLong("invId"))));
          paths.addView(entry);
        }
      }

      @Override
      public void onFailure(String reason) {
        AppUtils.showGenericError(Activity_Home.this);
      }
    }) {
      @Override
      protected String request(Void... none) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "get_curricula");
        params.put("acadId", String.valueOf(Application_Schoox.getInstance().getSession().getAcademyId()));
        // Curricula are fetched by POST, with the academy id taken from the session.
        return NetworkClient.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/curriculum.php", 1, params, null, true);
      }
    }.execute());
    load.run();
    getLifecycle().addObserver(new DefaultLifecycleObserver() {
      @Override
      public void onResume(@NonNull LifecycleOwner owner) {
        // onResume also fires right after onCreate, but only a set flag causes a reload. The flag
        // is cleared first, so one change gives one reload.
        if (Application_Schoox.getInstance().isRefreshHome()) {
          Application_Schoox.getInstance().setRefreshHome(false);
          load.run();
        }
      }
    });
  }

  // Entries to progress, feedback and credits requests, the polls list, and the rating prompt.
  private final List<Intent> actionIntents = new ArrayList<>();

  /**
   * Inflates home_more into home_entries, then fills the action list and adds the poll fragment.
   */
  private void addActionsAndPolls(Bundle savedInstanceState) {
    getLayoutInflater().inflate(LayoutIds.home_more, (LinearLayout) findViewById(ViewIds.home_entries), true);
    ArrayList<ActionItem> items = new ArrayList<>();
    items.add(new ActionItem(AppUtils.translate("Onboarding progress"), "view"));
    // Each intent is added right after its item, so items and actionIntents share indexes.
    actionIntents.add(new Intent(this, Activity_Progress.class));
    items.add(new ActionItem(AppUtils.translate("Send feedback"), "edit"));
    actionIntents.add(new Intent(this, Activity_Feedback.class));
    items.add(new ActionItem(AppUtils.translate("Credits requests"), "add"));
    actionIntents.add(new Intent(this, Activity_CreditsPendingRequests.class)
        .putExtra("state", new Activity_CreditsPendingRequests.SavedState(0)));
    // A click looks up the intent by the item's index in items, so the two lists must stay
    // parallel. indexOf returns the first match.
    ActionAdapter adapter = new ActionAdapter(item -> startActivity(actionIntents.get(items.indexOf(item))));
    adapter.setItems(items);
    RecyclerView list = findViewById(ViewIds.home_actions);
    list.setLayoutManager(new LinearLayoutManager(this));
    list.setAdapter(adapter);
    // The poll fragment is added only on a fresh start. After re-creation the fragment manager
    // restores it, and adding it again would stack a second one.
    if (savedInstanceState == null) {
      Bundle args = new Bundle();
      args.putInt("acadId", Application_Schoox.getInstance().getSession().getAcademyId());
      // groupId falls back to -1 when the launching intent has none.
      args.putInt("groupId", getIntent().getIntExtra("groupId", -1));
      PollFragment polls = new PollFragment();
      polls.setArguments(args);
      getSupportFragmentManager().beginTransaction().replace(ViewIds.home_polls, polls).commit();
    }
  }

  /** Home shows the user's training, so each visit counts for both counters the prompter reads. */
  private void countVisitAndPromptRating() {
    RatingPrompter prompter = new RatingPrompter();
    // Counter keys end with the current user id, so each user on the device keeps separate counts.
    prompter.incrementCounter("homePageCounter_" + AppUtils.getCurrentUserId(), 1);
    prompter.incrementCounter("myTrainingCounter_" + AppUtils.getCurrentUserId(), 1);
    // Both counters are raised before the check, so this visit already counts.
    prompter.maybeShowRatingPrompt(this);
  }

  /** Ask again later: the prompt is re-enabled and the visits are counted from 0. */
  @Override
  public void onNotNow() {
    new RatingPrompter().resetRatingState();
  }

  /** A high rating opens the app's store page; a low one opens the feedback form. */
  @Override
  public void onRatingSubmitted(boolean highRating) {
    // The store link uses the market scheme with this app's own package name.
    startActivity(highRating ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
        : new Intent(this, Activity_Feedback.class));
  }
}
