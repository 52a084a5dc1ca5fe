/*
 * Exposes two LiveData streams. loadSummary and submitAction each start a task that is handed the
 * matching MutableLiveData. The getters return those same objects typed as LiveData, so observers
 * cannot set them.
 */
package progress;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class ProgressViewModel extends AndroidViewModel
{
    private MutableLiveData summaryData = new MutableLiveData();
    private MutableLiveData actionResult = new MutableLiveData();

    public ProgressViewModel(Application application)
    {
        super(application);
    }

    public void loadSummary()
    {
        new SummaryLoadTask(summaryData).execute(new String[0]);
    }

    public LiveData getSummaryData()
    {
        return summaryData;
    }

    public void submitAction(String action)
    {
        new SubmitActionTask(actionResult, action).execute(new String[0]);
    }

    public LiveData getActionResult()
    {
        return actionResult;
    }
}
