/*
 * Hosts a StepsFragment for one course under the "Step Management" toolbar title. On a fresh
 * launch the course id comes from the intent extras and stays 0 if there are none. After
 * recreation it comes from the saved state, where onSaveInstanceState stores it.
 */
package core.schoox.course_card;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.LayoutIds;
import app.ViewIds;

import app.lecture.StepsFragment;

public class Activity_StepsConfigurator extends SchooxActivity {

    private int courseId;

    /**
     * Uses add, not replace, which is why onCreate calls this only on a fresh launch; a second
     * call would stack another fragment.
     */
    private void showStepsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        StepsFragment stepsFragment = StepsFragment.newInstance(courseId);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(ViewIds.fragment_container, stepsFragment, "stepConfigurator");
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_steps_configurator);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                courseId = extras.getInt("courseId");
            }
        } else {
            courseId = savedInstanceState.getInt("courseId");
        }

        setToolbarTitle(AppUtils.translate("Step Management"));
        setupToolbar();
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            showStepsFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseId", courseId);
    }
}
