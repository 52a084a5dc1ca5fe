package progress;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.q_2;

public class ProgressViewModel extends AndroidViewModel
{
    private q_2 summaryData = new q_2();
    private q_2 actionResult = new q_2();

    public ProgressViewModel(Application application)
    {
        super(application);
    }

    public void loadSummary()
    {
        // Every call starts a new task and keeps no handle to it, so overlapping calls run side by
        // side.
        new SummaryLoadTask(summaryData).execute(new String[0]);
    }

    public LiveData getSummaryData()
    {
        return summaryData;
    }

    public void submitAction(String action)
    {
        // Same as loadSummary: one new task per call.
        new SubmitActionTask(actionResult, action).execute(new String[0]);
    }

    public LiveData getActionResult()
    {
        return actionResult;
    }
}
