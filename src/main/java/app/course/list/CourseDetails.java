/*
 * Parses the detail reply for one course into one object that the course screens read through
 * getters. fromJson reads status and message, then pulls counts, category, enrolment flags,
 * progress info, the due date, the instructor list and custom fields out of the nested data
 * object. Instructors and custom fields are handed as raw strings to PersonInfo.parseList and
 * FeedItem.parseList. Any parse exception discards the whole object and returns null.
 * getPrimaryInstructor picks one instructor from the parsed list.
 */
package app.course.list;

import java.util.ArrayList;

import org.json.JSONObject;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;

public class CourseDetails extends ApiResponse{

    //Objects
    private ArrayList instructors;
    /**
     * Starts as an empty list but is replaced by the parsed list whenever data is present.
     */
    private ArrayList customFields = new ArrayList<>();

    //Properties
    private int totalCourses, totalSupplementalMaterials, totalEvents, totalPolls;
    private String categoryName, type, description, outlineLink, totalTimeString;
    private long categoryId;
    private double progress, totalTime;
    private long totalCompletions;
    /**
     * Every flag is false unless the reply says otherwise, because optBoolean falls back to false.
     */
    private boolean enrolled, completedByAdmin, dueDatePassed, required, pendingApproval, hasCertifications, canEnroll, canDropout;
    private String dueDateUtc;

    //Getters
    public String getTotalTimeString() {
        return totalTimeString;
    }

    public boolean getHasCertifications() {
        return hasCertifications;
    }

    //Parser
    public static CourseDetails fromJson(JSONObject jsonResponse) {
       // A null reply gives null, the same result as a failed parse.
       if (jsonResponse == null) return null;

       CourseDetails details = new CourseDetails();
       // Success is left false here, and this parser never changes it.
       details.setSuccess(false);
       try {
           details.setStatus(jsonResponse.optInt("status", 0));
           details.setMessage(jsonResponse.optString("message", ""));

           // Without a data key, only status and message are filled. Instructors then stay null.
           if(jsonResponse.has("data")){

               // getJSONObject throws when data is not an object, and the catch below then returns
               // null.
               JSONObject data = jsonResponse.getJSONObject("data");

               //instructors
               details.setInstructors(PersonInfo.parseList(data.getString("instructors")));
               details.setTotalCourses(data.optInt("totalCourses",0));
               details.setTotalSupplementalMaterials(data.optInt("totalSupplementalMaterials",0));
               details.setTotalEvents(data.optInt("totalEvents",0));
               details.setTotalPolls(data.optInt("totalPolls",0));

               // Category is optional. When it is absent, the id stays 0 and the name stays null.
               if(data.has("category")){
                   JSONObject category = data.getJSONObject("category");
                   details.setCategoryId(category.optLong("id", 0));
                   details.setCategoryName(category.optString("name", ""));
               }
               details.setType(data.optString("type", ""));
               details.setDescription(data.optString("description", ""));
               details.setEnrolled(data.optBoolean("isEnrolled", false));

               //Progress info
               if(data.has("progressInfo")){
                   JSONObject status = data.getJSONObject("progressInfo");
                   details.setProgress(status.optDouble("progress", 0));
                   details.setTotalTime(status.optDouble("totalTime", 0));
                   details.setTotalTimeString(status.optString("totalTimeString", ""));
                   details.setCompletedByAdmin(status.optBoolean("completedByAdmin",false));
                   details.setTotalCompletions(status.optLong("totalCompletions",0));
               }

               details.setDueDatePassed(data.optBoolean("dueDatePassed", false));
               // optString without a default yields an empty string for a missing key.
               details.setDueDateUtc(data.optString("dueDateUTC"));
               details.setRequired(data.optBoolean("required", false));

               // customFields is required in the same way as instructors: a missing key fails the
               // whole parse.
               details.setCustomFields(FeedItem.parseList(data.getString("customFields")));
               details.setOutlineLink(data.optString("outlineLink"));
               details.setCanEnroll(data.optBoolean("canEnroll"));
               details.setPendingApproval(data.optBoolean("isPendingApproval"));
               details.setHasCertifications(data.optBoolean("hasCertifications"));
               details.setCanDropout(data.optBoolean("canDropout"));

           }
       } catch (Exception e) {
           AppUtils.logException(e);
           // Unlike CertificationsResponse, a failure returns null instead of a partly filled
           // object.
           return null;
       }

        return details;
   }


    //Getters
    public String getDueDateUtc() {
        return dueDateUtc;
    }
    public boolean getEnrolled() {
        return enrolled;
    }
    public boolean getPendingApproval() {
        return pendingApproval;
    }
    public boolean getCompletedByAdmin() {
        return completedByAdmin;
    }
    public boolean getDueDatePassed() { return dueDatePassed; }
    public boolean getRequired() {
        return required;
    }
    public String getCategoryName() {
        return categoryName;
    }
    public boolean getCanDropout() {
        return canDropout;
    }
    public ArrayList getCustomFields() {
        return customFields;
    }
    public String getDescription() {
        return description;
    }
    public ArrayList getInstructors() {
        return instructors;
    }
    /**
     * instructors must already be set, since the field has no initial list. An empty list gives a
     * blank PersonInfo. Otherwise the first instructor flagged primary wins, and the first entry
     * is the fallback. For example, [A, B(primary)] returns B, and [A, C] with no primary returns
     * A.
     */
    public PersonInfo getPrimaryInstructor(){
        if(this.instructors.isEmpty()) return new PersonInfo();
        for(int i= 0; i < this.instructors.size(); i++){
            if(((PersonInfo)this.instructors.get(i)).isPrimary()) return (PersonInfo) this.instructors.get(i);
        }
        return (PersonInfo)this.instructors.get(0);
    }
    public String getOutlineLink() {
        return outlineLink;
    }
    public double getProgress() {
        return progress;
    }
    public long getTotalCompletions() { return totalCompletions; }

    public int getTotalCourses() {
        return totalCourses;
    }
    public int getTotalEvents() {
        return totalEvents;
    }
    public int getTotalPolls() {
        return totalPolls;
    }
    public int getTotalSupplementalMaterials() {
        return totalSupplementalMaterials;
    }

    //Setters
    public void setCanDropout(boolean canDropout) {
        this.canDropout = canDropout;
    }
    public void setCanEnroll(boolean canEnroll) {
        this.canEnroll = canEnroll;
    }
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    public void setCompletedByAdmin(boolean completedByAdmin) {
        this.completedByAdmin = completedByAdmin;
    }
    public void setCustomFields(ArrayList customFields) {
        this.customFields = customFields;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setDueDateUtc(String dueDateUtc) {
        this.dueDateUtc = dueDateUtc;
    }
    public void setDueDatePassed(boolean dueDatePassed) {
        this.dueDatePassed = dueDatePassed;
    }
    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }
    public void setHasCertifications(boolean hasCertifications) {
        this.hasCertifications = hasCertifications;
    }
    public void setInstructors(ArrayList instructors) {
        this.instructors = instructors;
    }
    public void setOutlineLink(String outlineLink) {
        this.outlineLink = outlineLink;
    }
    public void setPendingApproval(boolean pendingApproval) {
        this.pendingApproval = pendingApproval;
    }
    public void setProgress(double progress) {
        this.progress = progress;
    }
    public void setRequired(boolean required) {
        this.required = required;
    }
    public void setTotalCompletions(long totalCompletions) { this.totalCompletions = totalCompletions; }
    public void setTotalCourses(int totalCourses) {
        this.totalCourses = totalCourses;
    }
    public void setTotalEvents(int totalEvents) {
        this.totalEvents = totalEvents;
    }
    public void setTotalPolls(int totalPolls) {
        this.totalPolls = totalPolls;
    }
    public void setTotalSupplementalMaterials(int totalSupplementalMaterials) {
        this.totalSupplementalMaterials = totalSupplementalMaterials;
    }
    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }
    public void setTotalTimeString(String totalTimeString) {
        this.totalTimeString = totalTimeString;
    }
    public void setType(String type) {
        this.type = type;
    }
}
