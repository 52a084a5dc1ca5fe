/*
 * Maps one event entry of a course content reply onto a BaseRecord subclass. fromJson fills the
 * shared fields (id, title, description, slug, thumbnail and section-derived sort order, color and
 * rating), then reads event flags. Most of these flags come as 0/1 integers, but two of them are
 * JSON booleans. A parse exception drops the entry by returning null.
 */
package app.course.list;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class EventItem extends BaseRecord {

    //Objects
    private String disabledReason;


    //Properties
    private int attendees;
    /**
     * Only partOfBundle, completed, disabled and neededForCurriculumCompletion have getters. The
     * other flags are written but never read back through this class.
     */
    private boolean afterLecture, completed, master, partOfBundle, partOfCourse, registered, neededForCurriculumCompletion, disabled;


    //Getters
    public boolean getPartOfBundle() {
        return partOfBundle;
    }
    public String getDisabledReason() {
        return disabledReason;
    }
    public boolean getCompleted() {
        return completed;
    }
    public boolean getDisabled() {
        return disabled;
    }
    public boolean getNeededForCurriculumCompletion() {
        return neededForCurriculumCompletion;
    }


    //Parser
    public static EventItem fromJson(JSONObject jsonCourse) {
        // A null entry gives null, just as a parse failure does.
        if (jsonCourse == null) return null;

        EventItem course = new EventItem();
        try {

            //General info
            course.setId(jsonCourse.optLong("id"));
            course.setTitle(jsonCourse.optString("title", ""));
            course.setDescription(jsonCourse.optString("description", ""));
            course.setSlug(jsonCourse.optString("type", ""));
            // The thumbnail comes from the src key here, whereas courses and polls read it from
            // image.
            course.setThumbnail(jsonCourse.optString("src", ""));

            //Event Details
            course.setAfterLecture(jsonCourse.optInt("afterlecture",0) == 1);
            course.setPartOfBundle(jsonCourse.optInt("partOfBundle",0) == 1);
            course.setMaster(jsonCourse.optInt("master",0) == 1);
            course.setAttendees(jsonCourse.optInt("attendees",0));
            course.setCompleted(jsonCourse.optInt("completed",0) == 1);
            course.setRegistered(jsonCourse.optInt("registered",0) == 1);
            course.setPartOfCourse(jsonCourse.optInt("partOfCourse",0) == 1);
            // These two keys are read as real booleans, not as 0/1 integers.
            course.setNeededForCurriculumCompletion(jsonCourse.optBoolean("neededForCurriculumCompletion",false));
            course.setDisabled(jsonCourse.optBoolean("disabled",false));
            course.setDisabledReason(jsonCourse.optString("disabledReason",""));


            //Section details
            if (jsonCourse.has("section")) {
                course.setSortOrder(jsonCourse.getJSONObject("section").optInt("id", 0));
                course.setColor(jsonCourse.getJSONObject("section").optString("name", ""));
                // The section progress is passed as a double without the int truncation that
                // CourseItem applies.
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
    public void setAfterLecture(boolean afterLecture) {
        this.afterLecture = afterLecture;
    }
    public void setAttendees(int attendees) {
        this.attendees = attendees;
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
    public void setMaster(boolean master) {
        this.master = master;
    }
    public void setNeededForCurriculumCompletion(boolean neededForCurriculumCompletion) {
        this.neededForCurriculumCompletion = neededForCurriculumCompletion;
    }
    public void setPartOfBundle(boolean partOfBundle) {
        this.partOfBundle = partOfBundle;
    }
    public void setPartOfCourse(boolean partOfCourse) {
        this.partOfCourse = partOfCourse;
    }
    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
