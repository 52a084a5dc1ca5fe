/*
 * A screen that reads a State from the "state" intent extra. It shows the vignette step's title
 * both as the toolbar title and as the whole content, in a single TextView.
 */
package core.schoox.vignettes;

import android.os.Bundle;
import android.widget.TextView;

import java.io.Serializable;

import app.lecture.CourseStep;
import core.schoox.utils.SchooxActivity;

/** Shows a vignette step of a course. */
public class Activity_Vignette extends SchooxActivity {

  /** What the screen is opened with: the user's academy, the user and the vignette step. */
  public static class State implements Serializable {
    public final int academyId;
    public final long userId;
    public final CourseStep vignette;

    public State(int academyId, long userId, CourseStep vignette) {
      this.academyId = academyId;
      this.userId = userId;
      this.vignette = vignette;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Relies on the extra being present and holding a State; otherwise the cast or state.vignette
    // fails.
    State state = (State) getIntent().getSerializableExtra("state");
    setToolbarTitle(state.vignette.getTitle());
    TextView text = new TextView(this);
    text.setText(state.vignette.getTitle());
    setContentView(text);
  }
}
