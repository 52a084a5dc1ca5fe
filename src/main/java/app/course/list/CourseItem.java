/*
 * Maps one course entry of a course list reply onto a BaseRecord subclass with course-specific
 * fields. fromJson fills the shared BaseRecord fields (id, title, description, slug, thumbnail,
 * sort order, color, rating). It then reads the optional nested category, instructor, academy,
 * academyCategory and section objects, and flat values such as progress, counts, due dates and
 * flags. Any exception while parsing drops the entry by returning null. The getters expose only a
 * subset of the parsed fields.
 */
package app.course.list;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;
import core.schoox.utils.StringUtils;

public class CourseItem extends BaseRecord {

    //Objects
    private String  disabledReason, alert, citation, notes, tpMaterials;
    private String  categoryName, instructorName, instructorAbout, academyName, academyCategoryName, totalTime;
    private int progress, price, categoryId, academyId, academyCategoryId;
    private int lecturesCount, examsCount, stepsCount;
    private double dueDate;
    private long instructorId;
    private boolean disabled, enrolled, neededForCurriculumCompletion, managed;
    private boolean retake, hasExpired, assigned;
    /**
     * Taken from the dueDate2 key, which is kept apart from the dueDate field.
     */
    private long dueDateTimestamp;

    //Parser
    public static CourseItem fromJson(JSONObject jsonCourse) {
        // A null entry gives null, just as a parse failure does.
        if (jsonCourse == null) return null;

        CourseItem course = new CourseItem();
        try {

            //General info
            course.setId(jsonCourse.optLong("id"));
            course.setTitle(jsonCourse.optString("title", ""));
            course.setDescription(jsonCourse.optString("description", ""));
            // The type value is stored as the slug, and the image value as the thumbnail.
            course.setSlug(jsonCourse.optString("type", ""));
            course.setThumbnail(jsonCourse.optString("image", ""));

            //Category info
            if (jsonCourse.has("category")) {
                course.setCategoryId(jsonCourse.getJSONObject("category").optInt("id", 0));
                // Category, instructor and academy names pass through StringUtils.sanitize before
                // they are stored.
                course.setCategoryName(StringUtils.sanitize(jsonCourse.getJSONObject("category").optString("name", "")));
            }
            //Instructor info
            if (jsonCourse.has("instructor")) {
                // The id is read with optInt and then widened to the long field, so ids beyond the
                // int range are not kept.
                course.setInstructorId(jsonCourse.getJSONObject("instructor").optInt("id", 0));
                course.setInstructorName(StringUtils.sanitize(jsonCourse.getJSONObject("instructor").optString("name", "")));
                course.setInstructorAbout(StringUtils.sanitize(jsonCourse.getJSONObject("instructor").optString("about", "")));
            }
            //Academy info
            if (jsonCourse.has("academy")) {
                course.setAcademyId(jsonCourse.getJSONObject("academy").optInt("id", 0));
                course.setAcademyName(StringUtils.sanitize(jsonCourse.getJSONObject("academy").optString("name", "")));
            }
            //Academy Category
            if (jsonCourse.has("academyCategory")) {
                // A missing id here falls back to -1, unlike the other nested ids, which fall back
                // to 0.
                course.setAcademyCategoryId(jsonCourse.getJSONObject("academyCategory").optInt("id", -1));
                course.setAcademyCategoryName(jsonCourse.getJSONObject("academyCategory").optString("name", ""));
            }

            //retake
            course.setRetake(jsonCourse.optBoolean("retake", false));

            //Alert
            if(jsonCourse.has("alert")){
                course.setAlert(jsonCourse.optString("alert", ""));
            }

            course.setDisabled(jsonCourse.optBoolean("disabled", false));
            course.setManaged(jsonCourse.optBoolean("managed", false));
            course.setPrice(jsonCourse.optInt("price", 0));
            // Fractional progress is truncated toward zero: 72.9 becomes 72.
            course.setProgress((int) jsonCourse.optDouble("progress",0));
            course.setEnrolled(jsonCourse.optBoolean("enrolled", false));
            // Read as an int and stored in the double field, so a fractional value such as 3.5
            // arrives as 3.0.
            course.setDueDate(jsonCourse.optInt("dueDate", 0));
            course.setLecturesCount(jsonCourse.optInt("lecturesNum", 0));
            course.setExamsCount(jsonCourse.optInt("examsNum", 0));
            course.setStepsCount(jsonCourse.optInt("stepsNum", 0));
            course.setCitation(jsonCourse.optString("citation", ""));
            course.setNotes(jsonCourse.optString("notes", ""));
            course.setAssigned(jsonCourse.optBoolean("assigned", false));
            course.setDueDateTimestamp(jsonCourse.optLong("dueDate2", 0));
            // When the key is missing, the default is the string "0", not an empty string.
            course.setTpMaterials(jsonCourse.optString("tpMaterials", "0"));
            course.setHasExpired(jsonCourse.optBoolean("hasExpired", false));
            course.setDisabledReason(jsonCourse.optString("disabledReason", ""));
            course.setNeededForCurriculumCompletion(jsonCourse.optBoolean("neededForCurriculumCompletion", false));
            course.setTotalTime(jsonCourse.optString("totalTime",""));

            //Section details
            if (jsonCourse.has("section")) {
                course.setSortOrder(jsonCourse.getJSONObject("section").optInt("id", 0));
                course.setColor(jsonCourse.getJSONObject("section").optString("name", ""));
                course.setRating((int) jsonCourse.getJSONObject("section").optDouble("progress",0));
            }

        } catch (Exception e) {
            AppUtils.logException(e);
            // Any exception discards the entry. A caller building a list must therefore expect
            // null elements.
            return null;
        }

        return course;
    }

    //GETERS
    public String getTpMaterials() {
        return tpMaterials;
    }
    public String getDisabledReason() {
        return disabledReason;
    }
    /**
     * Whole-number progress, already truncated by the parser.
     */
    public int getProgress() {
        return this.progress;
    }
    public boolean getDisabled(){ return this.disabled; }

    public boolean getNeededForCurriculumCompletion() {
        return neededForCurriculumCompletion;
    }

    public boolean getRetake() {
        return retake;
    }
    public int getStepsCount() {
        return stepsCount;
    }
    public String getTotalTime() {
        return this.totalTime;
    }

    //SETTERS
    public void setAcademyCategoryId(int academyCategoryId) {
        this.academyCategoryId = academyCategoryId;
    }
    public void setAcademyCategoryName(String academyCategoryName) {
        this.academyCategoryName = academyCategoryName;
    }
    public void setAcademyId(int academyId) {this.academyId = academyId;}
    public void setAcademyName(String academyName) {this.academyName = academyName; }
    public void setAlert(String alert) {this.alert = alert; }
    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }
    public void setCategoryId(int categoryId) {this.categoryId = categoryId;    }
    public void setCategoryName(String categoryName) {this.categoryName = categoryName;   }
    public void setCitation(String citation) {this.citation = citation;}
    public void setDisabled(boolean disabled){ this.disabled = disabled; }
    public void setDisabledReason(String disabledReason) {
        this.disabledReason = disabledReason;
    }
    /**
     * Receives the int read by the parser, so it only ever holds whole numbers from fromJson.
     */
    public void setDueDate(double dueDate) {
        this.dueDate = dueDate;
    }
    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }
    public void setExamsCount(int examsCount) {
        this.examsCount = examsCount;
    }
    public void setHasExpired(boolean hasExpired) {
        this.hasExpired = hasExpired;
    }
    public void setInstructorAbout(String instructorAbout) {
        this.instructorAbout = instructorAbout;
    }
    public void setInstructorId(long instructorId) {
        this.instructorId = instructorId;
    }
    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }
    public void setLecturesCount(int lecturesCount) {
        this.lecturesCount = lecturesCount;
    }
    public void setManaged(boolean managed) {
        this.managed = managed;
    }
    public void setNeededForCurriculumCompletion(boolean neededForCurriculumCompletion) {
        this.neededForCurriculumCompletion = neededForCurriculumCompletion;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    public void setPrice(int price) {
        this.price = price;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }
    public void setDueDateTimestamp(long dueDateTimestamp) {
        this.dueDateTimestamp = dueDateTimestamp;
    }
    public void setRetake(boolean retake) {
        this.retake = retake;
    }
    public void setStepsCount(int stepsCount) {
        this.stepsCount = stepsCount;
    }
    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
    public void setTpMaterials(String tpMaterials) {
        this.tpMaterials = tpMaterials;
    }

}
