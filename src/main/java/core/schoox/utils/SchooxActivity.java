/*
 * A base activity for three shared concerns. It holds a list of running AsyncTasks that are all
 * cancelled in onDestroy. It keeps a toolbar title in toolbarTitle, so the title can be set before
 * or after setupToolbar runs. It shows dialogs, but skips the show once fragment state is saved.
 * The toolbar arrow and the action bar's up button both go through the OnBackPressedDispatcher, so
 * back callbacks registered by subclasses still run.
 */
package core.schoox.utils;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: a toolbar with a title and a back arrow, dialog showing, and the
 * screen's running tasks, which are cancelled when the screen is destroyed.
 */
public class SchooxActivity extends AppCompatActivity {
  private final List<AsyncTask> tasks = new ArrayList<>();
  private String toolbarTitle;

  /** Keeps a started task so that it is cancelled if this screen goes away before it ends. */
  @SuppressWarnings("deprecation")
  public void addTask(AsyncTask task) {
    if (task == null) {
      return;
    }
    // Finished tasks are dropped on each add, so the list does not grow on a long-lived screen.
    // The loop walks backwards so that removing index i does not shift the indices still to be
    // checked.
    for (int i = tasks.size() - 1; i >= 0; i--) {
      if (tasks.get(i).getStatus() == AsyncTask.Status.FINISHED) {
        tasks.remove(i);
      }
    }
    tasks.add(task);
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void onDestroy() {
    for (AsyncTask task : tasks) {
      // cancel(true) also interrupts the task's background thread. For a task that has already
      // finished, cancel just returns false.
      task.cancel(true);
    }
    tasks.clear();
    super.onDestroy();
  }

  /** Sets the screen's title (shown in the toolbar once it is set up). */
  public void setToolbarTitle(String title) {
    toolbarTitle = title;
    setTitle(title);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
  }

  /** Sets up the layout's toolbar (id "toolbar") as the action bar, with the title and a back arrow. */
  public void setupToolbar() {
    // The toolbar is looked up by name at run time. A layout with no id "toolbar" leaves id at 0,
    // and the method then only configures whatever action bar the theme gives.
    int id = getResources().getIdentifier("toolbar", "id", getPackageName());
    View view = id == 0 ? null : findViewById(id);
    if (view instanceof Toolbar) {
      Toolbar toolbar = (Toolbar) view;
      try {
        setSupportActionBar(toolbar);
      } catch (IllegalStateException e) {
        // The theme already supplies an action bar; the toolbar then just shows the title.
        AppUtils.logException(e);
      }
      // The title is also set on the toolbar itself, because the catch above may leave the toolbar
      // not acting as the action bar.
      toolbar.setTitle(toolbarTitle);
      toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(toolbarTitle);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  /** setupToolbar with title. */
  public void setupToolbar(String title) {
    toolbarTitle = title;
    setTitle(title);
    setupToolbar();
  }

  @Override
  public boolean onSupportNavigateUp() {
    getOnBackPressedDispatcher().onBackPressed();
    return true;
  }

  /** Shows dialog over this screen (under the tag its builder gave, if any). */
  public void showDialogFragment(DialogFragment dialog) {
    String tag = dialog instanceof SchooxAlertDialogFragment
        ? ((SchooxAlertDialogFragment) dialog).getRequestTag() : dialog.getClass().getSimpleName();
    showDialogFragment(dialog, tag);
  }

  public void showDialogFragment(DialogFragment dialog, String tag) {
    FragmentManager manager = getSupportFragmentManager();
    // After onSaveInstanceState, show() would throw IllegalStateException, so the dialog is
    // dropped instead.
    if (manager.isStateSaved()) {
      return;
    }
    dialog.show(manager, tag);
  }
}
