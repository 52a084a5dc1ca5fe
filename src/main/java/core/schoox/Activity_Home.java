package core.schoox;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.SchooxActivity;

/** The screen after login: the academy's name and the entries to the app's parts. */
public class Activity_Home extends SchooxActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_home);
    ((TextView) findViewById(ViewIds.home_title)).setText(Application_Schoox.getInstance().getSession().getAcademyName());
    addCourseEntries();
  }

  /** The user's courses, each opening its course card. */
  private void addCourseEntries() {
    final String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_courses";
    addTask(new NetworkClient.RequestTask(new NetworkClient.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        JSONArray courses = response.optJSONArray("courses");
        LinearLayout entries = findViewById(ViewIds.home_entries);
        for (int i = 0; courses != null && i < courses.length(); i++) {
          final JSONObject course = courses.optJSONObject(i);
          Button entry = new Button(Activity_Home.this);
          entry.setText(course.optString("title"));
          entry.setOnClickListener(v -> startActivity(new Intent().setClassName(Activity_Home.this, "core.schoox.course_card.Activity_CourseCard")
              .putExtra("courseId", course.optInt("id")).putExtra("mode", course.optInt("mode"))
              .putExtra("courseAcademyId", course.optLong("academyId")).putExtra("courseTitle", course.optString("title"))
              .putExtra("imageUrl", course.optString("imageUrl")).putExtra("progress", course.optInt("progress"))
              .putExtra("coupon", "")));
          entries.addView(entry);
        }
      }

      @Override
      public void onFailure(String reason) {
        AppUtils.showGenericError(Activity_Home.this);
      }
    }) {
      @Override
      protected String request(Void... params) {
        return NetworkClient.INSTANCE.doGetRequest(url, true);
      }
    }.execute());
  }
}
