/*
 * Parses a curriculum's detail reply into flags, progress figures and a list of steps. fromJson
 * reads status and message first, then the data object's flags, then an optional progressInfo
 * block, and finally the required steps array, where the id of each step's section picks its
 * parser. A missing required key or a wrong type aborts the parse: the error is logged and null is
 * returned instead of a partly filled response. Without a data key the result keeps its defaults,
 * with steps left null.
 */
package app.course.list;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurriculumDetailsResponse extends ApiResponse {

    private boolean showProgress, hasScheduler, hasMore, isMandatory, reloadCurriculum;
    private boolean canManage, completedByAdmin;
    private long tpProgress, totalCompletions;
    private int stepCount = 0;
    private double totalTime;
    private String totalTimeString;
    private List steps;


    public static CurriculumDetailsResponse fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        CurriculumDetailsResponse response = new CurriculumDetailsResponse();
        response.setError(false);

        try {
            response.setStatus(jsonObject.optInt("status", 0));
            response.setMessage(jsonObject.optString("message", ""));

            if (jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");

                response.setCanManage(dataObject.optBoolean("canManage", false));
                response.setShowProgress(dataObject.optBoolean("showProgress", false));
                response.setHasMore(dataObject.optBoolean("hasMore", false));
                response.setMandatory(dataObject.optBoolean("isMandatory", false));
                response.setHasScheduler(dataObject.optBoolean("hasScheduler", false));
                response.setReloadCurriculum(dataObject.optBoolean("reloadCurriculum", false));
                // This top-level value is only a fallback. When progressInfo is present, its
                // progress replaces it, even with 0 if progress is absent there. For tpProgress 40
                // and progressInfo {"progress":55} the result is 55; for progressInfo {} it is 0.
                response.setTpProgress(dataObject.optLong("tpProgress", 0));

                if (dataObject.has("progressInfo")) {
                    JSONObject progressInfo = dataObject.getJSONObject("progressInfo");
                    response.setTpProgress(progressInfo.optLong("progress", 0));
                    response.setTotalTime(progressInfo.optDouble("totalTime", 0));
                    response.setTotalTimeString(progressInfo.optString("totalTimeString", ""));
                    response.setCompletedByAdmin(progressInfo.optBoolean("completedByAdmin", false));
                    response.setTotalCompletions(progressInfo.optLong("totalCompletions", 0));
                }

                // steps is required whenever data is present. getJSONArray throws if it is missing
                // or not an array, so fromJson returns null.
                JSONArray arrayObject = dataObject.getJSONArray("steps");
                List list = new ArrayList();

                // The array length is added to the current value, which is zero for a new
                // response, so three steps give a stepCount of 3.
                response.setStepCount(response.getStepCount() + arrayObject.length());

                for (int i = 0; i < arrayObject.length(); i++) {
                    // Every step must carry a section object with an integer id, or the whole
                    // parse fails.
                    JSONObject sectionObject = arrayObject.getJSONObject(i).getJSONObject("section");

                    // The list keeps the array's order, so events, polls and courses can be
                    // interleaved; a section id such as 12 falls through to the course parser.
                    if (sectionObject.getInt("id") == -1) {
                        // It's an event
                        list.add(EventItem.fromJson(arrayObject.getJSONObject(i)));
                    } else if (sectionObject.getInt("id") == -2) {
                        // It's a poll
                        list.add(PollItem.fromJson(arrayObject.getJSONObject(i)));
                    } else {
                        // It's a course
                        list.add(CourseItem.fromJson(arrayObject.getJSONObject(i)));
                    }
                }

                // The steps are stored only after every element has parsed; a failure partway
                // returns null, so no partial list is kept.
                response.setSteps(list);
            }


        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return response;
    }


    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public void setTpProgress(long tpProgress) {
        this.tpProgress = tpProgress;
    }

    public void setReloadCurriculum(boolean reloadCurriculum) {
        this.reloadCurriculum = reloadCurriculum;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setSteps(List steps) {
        this.steps = steps;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setTotalCompletions(long totalCompletions) {
        this.totalCompletions = totalCompletions;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalTimeString(String totalTimeString) {
        this.totalTimeString = totalTimeString;
    }

    public long getTpProgress() {
        return tpProgress;
    }

    public List getSteps() {
        return steps;
    }

    public int getStepCount() {
        return stepCount;
    }

    public long getTotalCompletions() {
        return totalCompletions;
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isHasScheduler() {
        return hasScheduler;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isReloadCurriculum() {
        return reloadCurriculum;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public void setCompletedByAdmin(boolean completedByAdmin) {
        this.completedByAdmin = completedByAdmin;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setHasScheduler(boolean hasScheduler) {
        this.hasScheduler = hasScheduler;
    }
}
