package core.schoox;

import android.os.Bundle;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/** The screen after login: the academy's name and the entries to the app's parts. */
public class Activity_Home extends SchooxActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_home);
    ((TextView) findViewById(ViewIds.home_title)).setText(Application_Schoox.getInstance().getSession().getAcademyName());
  }
}
