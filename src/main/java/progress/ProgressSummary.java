/*
 * Holds one progress summary parsed from a JSON response. It covers an onboarding profile, process
 * dates and labels, totals of training and assessment figures, and a page of activities. parse
 * reads everything under the top-level "data" object and fills only the sections that are present.
 * It returns null if the text is not valid JSON, lacks a "data" object or has an unreadable
 * activity. The other members are plain accessors, plus two scans over the parsed activities by
 * type.
 */
package progress;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressSummary implements Serializable
{
    private boolean showAssessments;


    private String title;
    /**
     * duration and timeUnit keep the raw numbers from the profile, or 0 when absent. No unit
     * conversion is applied here.
     */
    private long duration;
    private long timeUnit;

    private String assignmentDate;
    private String assignmentDateLabel;
    private String currentDayProcessStatus;
    private String currentDayLabel;
    private String currentDayValue;

    private double requestAssessmentCompleted;
    private double totalDuration;
    private double trainingCompleted;
    private double trainingDelayed;
    private double trainingOnTimeCompleted;

    /**
     * This raw list holds ProgressActivity items. It stays null until parse finds an "activities"
     * object, and is empty when that object has no "list" array.
     */
    private ArrayList activities;

    /**
     * This is copied from activities.more and stays false when there is no activities section.
     */
    private boolean hasMore;

    /**
     * parse takes the whole response text, not the "data" object. Any exception is logged and
     * turns the result into null, so callers must check for null.
     */
    public static ProgressSummary parse(String json)
    {
        ProgressSummary data = new ProgressSummary();

        try
        {
            JSONObject root = new JSONObject(json);

            // Unlike the optJSONObject calls below, getJSONObject throws when "data" is missing,
            // so the whole parse returns null.
            JSONObject jData = root.getJSONObject("data");

            data.setShowAssessments(jData.optBoolean("showAssessments", false));

            // Each section below is optional. A missing one leaves its fields at their defaults:
            // null for strings and zero for numbers.
            JSONObject jProfile = jData.optJSONObject("onBoardingProfile");
            if (jProfile != null)
            {
                data.setTitle(jProfile.optString("title"));
                data.setDuration(jProfile.optLong("duration", 0));
                data.setTimeUnit(jProfile.optLong("timeUnit", 0));
            }

            JSONObject jProcessDetails = jData.optJSONObject("processDetails");

            if (jProcessDetails != null)
            {
                // optString turns a missing key into an empty string, so these fields are null
                // only when the whole section is absent.
                data.setAssignmentDate(jProcessDetails.optString("assigmentDateUTC"));
                data.setAssignmentDateLabel(jProcessDetails.optString("assignmentDateLabel"));
                data.setCurrentDayLabel(jProcessDetails.optString("currentDayLabel"));
                data.setCurrentDayProcessStatus(jProcessDetails.optString("currentDayProcessStatus"));
                data.setCurrentDayValue(jProcessDetails.optString("currentDayValue"));
            }

            JSONObject jTotalStats = jData.optJSONObject("totalStats");

            if (jTotalStats != null)
            {
                // Each total defaults to 0 when its key is missing or not numeric.
                data.setRequestAssessmentCompleted(jTotalStats.optDouble("requestAssessmentCompleted", 0));
                data.setTotalDuration(jTotalStats.optDouble("totalDuration", 0));
                data.setTrainingCompleted(jTotalStats.optDouble("trainingCompleted", 0));
                data.setTrainingDelayed(jTotalStats.optDouble("trainingDelayed", 0));
                data.setTrainingOnTimeCompleted(jTotalStats.optDouble("trainingOnTimeCompleted", 0));
            }

            JSONObject jActivities = jData.optJSONObject("activities");

            if (jActivities != null)
            {
                data.setHasMore(jActivities.optBoolean("more", false));

                // A fresh list is set even when "list" is absent. Once an activities section
                // exists, callers see an empty list rather than null.
                ArrayList activities = new ArrayList();
                JSONArray jActs = jActivities.optJSONArray("list");

                if (jActs != null)
                {
                    ProgressActivity item;
                    for (int i = 0; i < jActs.length(); i++)
                    {
                        // getJSONObject throws if an entry is not an object. That discards the
                        // whole summary, not just the entry.
                        item = ProgressActivity.fromJson(jActs.getJSONObject(i));
                        activities.add(item);
                    }
                }

                data.setActivities(activities);

            }

        }
        catch (Exception e)
        {
            AppUtils.logException(e);
            return null;
        }

        return data;
    }

    public boolean getShowAssessments()
    {
        return showAssessments;
    }

    public void setShowAssessments(boolean showAssessments)
    {
        this.showAssessments = showAssessments;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public void setTimeUnit(long timeUnit)
    {
        this.timeUnit = timeUnit;
    }

    public String getAssignmentDate()
    {
        return assignmentDate;
    }

    public void setAssignmentDate(String assignmentDate)
    {
        this.assignmentDate = assignmentDate;
    }

    public String getAssignmentDateLabel()
    {
        return assignmentDateLabel;
    }

    public void setAssignmentDateLabel(String assignmentDateLabel)
    {
        this.assignmentDateLabel = assignmentDateLabel;
    }

    public void setCurrentDayProcessStatus(String currentDayProcessStatus)
    {
        this.currentDayProcessStatus = currentDayProcessStatus;
    }

    public String getCurrentDayLabel()
    {
        return currentDayLabel;
    }

    public void setCurrentDayLabel(String currentDayLabel)
    {
        this.currentDayLabel = currentDayLabel;
    }

    public String getCurrentDayValue()
    {
        return currentDayValue;
    }

    public void setCurrentDayValue(String currentDayValue)
    {
        this.currentDayValue = currentDayValue;
    }

    public void setRequestAssessmentCompleted(double requestAssessmentCompleted)
    {
        this.requestAssessmentCompleted = requestAssessmentCompleted;
    }

    public double getTrainingDelayed()
    {
        return trainingDelayed;
    }

    public void setTrainingDelayed(double trainingDelayed)
    {
        this.trainingDelayed = trainingDelayed;
    }

    public double getTrainingOnTimeCompleted()
    {
        return trainingOnTimeCompleted;
    }

    public void setTrainingOnTimeCompleted(double trainingOnTimeCompleted)
    {
        this.trainingOnTimeCompleted = trainingOnTimeCompleted;
    }

    public ArrayList getActivities()
    {
        return activities;
    }

    public void setActivities(ArrayList activities)
    {
        this.activities = activities;
    }

    public double getRequestAssessmentCompleted()
    {
        return requestAssessmentCompleted;
    }

    public double getTrainingCompleted()
    {
        return trainingCompleted;
    }

    public void setTrainingCompleted(double trainingCompleted)
    {
        this.trainingCompleted = trainingCompleted;
    }

    public void setTotalDuration(double totalDuration)
    {
        this.totalDuration = totalDuration;
    }

    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
    }

    public boolean getHasMore()
    {
        return hasMore;
    }

    /**
     * activities must already be set, as parse does whenever the response has an activities
     * section. The scan returns at the first activity whose type is 4, and an empty list gives
     * false.
     */
    public boolean hasType4Activity()
    {
        for (ProgressActivity activity : (ArrayList<ProgressActivity>) activities)
        {
            if (activity.getType() == 4)
                return true;
        }

        return false;
    }

    /**
     * This is the same scan, matching type 1 or 2.
     */
    public boolean hasType1Or2Activity()
    {
        for (ProgressActivity activity : (ArrayList<ProgressActivity>) activities)
        {
            if (activity.getType() == 1 || activity.getType() == 2)
                return true;
        }
        return false;
    }

    public String getTitle()
    {
        return title;
    }
}
