/*
 * Reads one activity of the summary from JSON. A missing type gives 0 and a missing title gives an
 * empty string, and neither can change after parsing.
 */
package progress;

import java.io.Serializable;

import org.json.JSONObject;

/** One activity of the onboarding summary's list: its type (1 and 2 training, 4 assessment) and title. */
public class ProgressActivity implements Serializable
{
    private int type;
    private String title;

    public static ProgressActivity fromJson(JSONObject json)
    {
        ProgressActivity activity = new ProgressActivity();
        activity.type = json.optInt("type");
        activity.title = json.optString("title");
        return activity;
    }

    public int getType()
    {
        return type;
    }

    public String getTitle()
    {
        return title;
    }
}
