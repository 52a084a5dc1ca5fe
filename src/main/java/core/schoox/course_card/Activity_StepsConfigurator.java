package core.schoox.course_card;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.lecture.StepsFragment;

/**
 * Hosts the steps fragment for one course.
 */
public class Activity_StepsConfigurator extends SchooxActivity {

    private int courseId;

    private void showStepsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        StepsFragment stepsFragment = StepsFragment.newInstance(courseId);
        FragmentTransaction transaction = fm.q();
        transaction.c(common.ViewIds.fragment_container, stepsFragment, "stepConfigurator");
        transaction.k();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(common.LayoutIds.activity_steps_configurator);

        // courseId stays 0 if the intent has no extras. After recreation it comes from the saved
        // state.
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
        // Runs on every onCreate, including after recreation.
        showStepsFragment();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseId", courseId);
    }
}
