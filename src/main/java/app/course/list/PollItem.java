/*
 * Maps one poll entry of a course content reply onto a BaseRecord subclass. fromJson fills the
 * shared fields (id, slug, title, description, thumbnail and section-derived sort order, color and
 * rating), then the poll category, question count and permission and state flags. The flags are
 * read as JSON booleans that default to false. A parse exception drops the entry by returning
 * null.
 */
package app.course.list;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class PollItem  extends BaseRecord {

    //Objects
    private String category, disabledReason;

    //Properties
    private boolean completed, canTakePoll, canViewStats, openEnded, neededForCurriculumCompletion, disabled;
    /**
     * Defaults to 0 when the reply has no numOfQuestions.
     */
    private int numOfQuestions;

    //Getters
    public boolean getCanTakePoll() {
        return canTakePoll;
    }
    public boolean getCanViewStats() {
        return canViewStats;
    }
    public boolean getCompleted() {
        return completed;
    }
    public boolean getDisabled() {
        return disabled;
    }
    public String getDisabledReason() {
        return disabledReason;
    }
    public boolean getNeededForCurriculumCompletion() {
        return neededForCurriculumCompletion;
    }
    public boolean getOpenEnded() {
        return openEnded;
    }

    public int getNumOfQuestions() {
        return numOfQuestions;
    }

    //Parser
    public static PollItem fromJson(JSONObject jsonCourse) {
        // A null entry gives null, just as a parse failure does.
        if (jsonCourse == null) return null;

        PollItem course = new PollItem();
        try {

            //General info
            course.setId(jsonCourse.optLong("id"));
            course.setSlug(jsonCourse.optString("type", ""));
            course.setCategory(jsonCourse.optString("category", ""));
            course.setTitle(jsonCourse.optString("title", ""));
            course.setDescription(jsonCourse.optString("description", ""));
            // Unlike EventItem, completion and the other flags here are true JSON booleans, not
            // 0/1 integers.
            course.setCompleted(jsonCourse.optBoolean("completed", false));
            course.setNumOfQuestions(jsonCourse.optInt("numOfQuestions", 0));
            course.setCanViewStats(jsonCourse.optBoolean("canViewStats",false));
            // The reply key is isOpenEnded, while the field is openEnded.
            course.setOpenEnded(jsonCourse.optBoolean("isOpenEnded",false));
            course.setCanTakePoll(jsonCourse.optBoolean("canTakePoll",false));
            // As with courses, the thumbnail comes from the image key.
            course.setThumbnail(jsonCourse.optString("image", ""));
            course.setNeededForCurriculumCompletion(jsonCourse.optBoolean("neededForCurriculumCompletion", false));
            course.setDisabled(jsonCourse.optBoolean("disabled", false));
            course.setDisabledReason(jsonCourse.optString("disabledReason", ""));

            //Section details
            if (jsonCourse.has("section")) {
                course.setSortOrder(jsonCourse.getJSONObject("section").optInt("id", 0));
                course.setColor(jsonCourse.getJSONObject("section").optString("name", ""));
                // The section progress is passed on as a double, the same way EventItem does it.
                course.setRating(jsonCourse.getJSONObject("section").optDouble("progress", 0));
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            // Any exception discards the entry, so callers building a list must expect null
            // elements.
            return null;
        }

        return course;
    }

    //Setters
    public void setCanTakePoll(boolean canTakePoll) {
        this.canTakePoll = canTakePoll;
    }
    public void setCanViewStats(boolean canViewStats) {
        this.canViewStats = canViewStats;
    }
    /**
     * Holds the poll's own category value, which is separate from any section or course category.
     */
    public void setCategory(String category) {
        this.category = category;
    }
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
    public void setDisabledReason(String disabledReason) {
        this.disabledReason = disabledReason;
    }
    public void setNeededForCurriculumCompletion(boolean neededForCurriculumCompletion) {
        this.neededForCurriculumCompletion = neededForCurriculumCompletion;
    }
    public void setNumOfQuestions(int numOfQuestions) {
        this.numOfQuestions = numOfQuestions;
    }
    public void setOpenEnded(boolean openEnded) {
        this.openEnded = openEnded;
    }
}
