package core.schoox.curricula;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Session;
import melroren.schoox.R;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning-path card and its tabs against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CurriculumCardTest {
  private StubServer server;

  @Before
  public void signIn() throws Exception {
    server = Stub.start();
    Robolectric.buildContentProvider(com.squareup.picasso.PicassoProvider.class).create();
    signInAs(1002);
  }

  private void signInAs(long userId) {
    JSONObject user = server.find("users", "id", userId);
    Application_Schoox.getInstance().setSession(new Session(userId, 9793, "Melroren Academy", user.optInt("level"),
        false, false, true, server.newSession(user)));
  }

  private Activity_CurriculumCardNew open(long id, double progress) throws Exception {
    Intent intent = new Intent(Application_Schoox.getInstance(), Activity_CurriculumCardNew.class)
        .putExtra("id", id).putExtra("progress", progress).putExtra("invId", 0L);
    ActivityController<Activity_CurriculumCardNew> controller = Robolectric.buildActivity(Activity_CurriculumCardNew.class, intent).setup();
    Activity_CurriculumCardNew card = controller.get();
    Stub.waitFor(() -> card.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
    return card;
  }

  /** Selects the tab with this title and waits until its page shows text. */
  private View tab(Activity_CurriculumCardNew card, String title, String expected) throws Exception {
    ViewPager2 pager = card.findViewById(R.id.viewPager);
    com.google.android.material.tabs.TabLayout tabs = card.findViewById(R.id.tabs);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
    }
    Stub.waitFor(() -> texts(card.getWindow().getDecorView()).contains(expected));
    return pager;
  }

  static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }

  private static List<String> tabTitles(Activity card) {
    com.google.android.material.tabs.TabLayout tabs = card.findViewById(R.id.tabs);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
    return titles;
  }

  @Test
  public void opensLearningPathWithHeaderTabsAndDetails() throws Exception {
    Activity_CurriculumCardNew card = open(801, 0);
    assertEquals("New Starter Path", ((TextView) card.findViewById(R.id.titleText)).getText().toString());
    assertEquals(List.of("Details", "Steps", "Supplemental", "Skills"), tabTitles(card));
    Stub.waitFor(() -> texts(card.getWindow().getDecorView()).contains("30%"));
    System.out.println(texts(card.getWindow().getDecorView()));
    card.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(Application_Schoox.getInstance().isRefreshHome());
  }
}
