/*
 * Shows the onboarding summary held by ProgressViewModel and lets the user request an assessment.
 * onCreate wires the button to submit the action, observes both the summary and the action result,
 * and then starts the first load. A successful action reloads the summary, and each new summary
 * redraws every text view. Totals are cast to int, so e.g. 3.0 shows as 3.
 */
package progress;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/** The signed-in user's onboarding summary, and the assessment request it offers. */
public class Activity_Progress extends SchooxActivity
{
    private ProgressViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_progress);
        setToolbarTitle(AppUtils.translate("Onboarding progress"));
        viewModel = new ViewModelProvider(this).get(ProgressViewModel.class);
        Button action = findViewById(ViewIds.progress_action);
        action.setText(AppUtils.translate("Request assessment"));
        action.setOnClickListener(v -> viewModel.submitAction("requestAssessment"));
        // The summary LiveData is untyped, hence the cast. A null value means the load failed.
        viewModel.getSummaryData().observe(this, data -> show((ProgressSummary) data));
        viewModel.getActionResult().observe(this, done -> {
            // A null or false result counts as a failure and shows the generic error.
            if (Boolean.TRUE.equals(done))
                viewModel.loadSummary();
            else
                AppUtils.showGenericError(this);
        });
        viewModel.loadSummary();
    }

    private void show(ProgressSummary summary)
    {
        // A failed load shows the generic error and leaves the previous content on screen.
        if (summary == null)
        {
            AppUtils.showGenericError(this);
            return;
        }
        ((TextView) findViewById(ViewIds.progress_title)).setText(summary.getTitle());
        ((TextView) findViewById(ViewIds.progress_day)).setText(summary.getCurrentDayLabel() + " " + summary.getCurrentDayValue()
                + "\n" + summary.getAssignmentDateLabel() + " " + summary.getAssignmentDate());
        ((TextView) findViewById(ViewIds.progress_totals)).setText(AppUtils.translate("Completed") + ": " + (int) summary.getTrainingCompleted()
                + ", " + AppUtils.translate("On time") + ": " + (int) summary.getTrainingOnTimeCompleted()
                + ", " + AppUtils.translate("Delayed") + ": " + (int) summary.getTrainingDelayed()
                + ", " + AppUtils.translate("Assessments requested") + ": " + (int) summary.getRequestAssessmentCompleted());
        StringBuilder list = new StringBuilder();
        // Without an activity list, the list text is empty and the request button is hidden.
        boolean hasActivities = summary.getActivities() != null;
        if (hasActivities)
            for (Object activity : summary.getActivities())
                list.append("\u2022 ").append(((ProgressActivity) activity).getTitle()).append('\n');
        ((TextView) findViewById(ViewIds.progress_activities)).setText(list.toString().trim());
        // The request button shows only when assessments are allowed, the list exists and it
        // contains a type-4 activity. Otherwise GONE removes it from the layout.
        findViewById(ViewIds.progress_action).setVisibility(summary.getShowAssessments() && hasActivities && summary.hasType4Activity()
                ? View.VISIBLE : View.GONE);
    }
}
