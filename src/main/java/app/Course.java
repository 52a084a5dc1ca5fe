/*
 * Models one course card: fromJson reads a card reply object into flat fields, a nested
 * permissions object into capability flags, learningPaths into CurriculumRef entries, and steps
 * into CourseStep subclasses chosen by each step's stepType. parseStep builds the subclass first
 * and then applies the fields every step shares, so the subclass parsers only need their own keys.
 * After parsing, screens read the course through getters and can change a few display fields
 * through setters. No state is shared between instances or between calls.
 */
package app;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.lecture.CourseDetails;
import app.lecture.CourseStep;
import app.lecture.ItemStatus;
import app.lecture.QuizAttempt;
import app.lecture.QuizSummary;
import app.lecture.RequestState;
import app.lecture.VignetteItem;

/**
 * A course as the course card shows it: its header data, its enrolment and permissions, and its
 * steps. Read from the card reply (get_course_card) by fromJson; the JSON keys are the names below.
 */
public class Course implements Serializable {
  private int id;
  private int academyId;
  private String title;
  private String description;
  private String imageUrl;
  private long authorId;
  private String authorName;
  private double progress;
  /**
   * Starts at 1 so a course built without fromJson and one parsed from a reply lacking status
   * agree.
   */
  private int status = 1;
  private boolean completed;
  private String completionDate;
  private int timesCompleted;
  private boolean completedAsEquivalent;
  private boolean completedByAdmin;
  private long dueDate;
  private boolean required;
  private boolean deadline;
  private boolean mandatory;
  private boolean archived;
  private boolean retired;
  private boolean enrolled;
  private boolean managed;
  private boolean external;
  private boolean pendingApproval;
  private boolean hidden;
  private boolean sponsored;
  /**
   * The "" default only matters for a Course made without fromJson; fromJson also stores "" for a
   * missing coupon, since optString falls back to "".
   */
  private String coupon = "";
  private String startDate;
  private String endDate;
  private String totalTime;
  /**
   * steps and learningPaths start empty and are filled in reply order by fromJson, so an absent
   * array leaves an empty list rather than null.
   */
  private ArrayList<CourseStep> steps = new ArrayList<>();
  private ArrayList members = new ArrayList();
  private ArrayList<CurriculumRef> learningPaths = new ArrayList<>();
  private boolean prerequisites;
  private boolean prerequisitesCompleted;
  private boolean sequentialSteps;
  private boolean continueDisabled;
  private boolean skipAhead;
  private boolean equivalents;
  private boolean discussions;
  /**
   * -1 both on construction and when the reply has no discussionMode, so callers can tell a
   * missing mode from 0.
   */
  private int discussionMode = -1;
  private int supplementalCount;
  private String enrollUrl;
  private int price;
  private boolean selfEnroll;
  private int pendingRequestCount;
  private String dropOutUrl;
  private String inviteParam;
  private boolean ipRestricted;
  private boolean offlineAccessible;
  private boolean downloads;
  private boolean offlineEnabled;
  private boolean documentDownload;
  private boolean offlineDocuments;
  private boolean assign;
  private boolean unassign;
  private boolean employeesAssign;
  private boolean inviteToEnroll;
  private boolean announcements;
  private boolean edit;
  private boolean editInfo;
  private boolean manageSteps;
  private boolean viewPendingRequests;
  private boolean pendingRequests;
  private boolean downloadLectures;
  private boolean dropOut;
  private boolean certificate;

  /**
   * Every read uses opt*, so a missing or mistyped key yields the type's default (0, false or "")
   * instead of throwing; only enrollUrl and dropOutUrl fall back to null. A null j throws
   * NullPointerException on the first read.
   */
  public static Course fromJson(JSONObject j) {
    Course c = new Course();
    c.id = j.optInt("id");
    c.academyId = j.optInt("academyId");
    c.title = j.optString("title");
    c.description = j.optString("description");
    c.imageUrl = j.optString("imageUrl");
    c.authorId = j.optLong("authorId");
    c.authorName = j.optString("authorName");
    c.progress = j.optDouble("progress", 0);
    c.status = j.optInt("status", 1);
    c.completed = j.optBoolean("completed");
    c.completionDate = j.optString("completionDate");
    c.timesCompleted = j.optInt("timesCompleted");
    c.completedAsEquivalent = j.optBoolean("completedAsEquivalent");
    c.completedByAdmin = j.optBoolean("completedByAdmin");
    c.dueDate = j.optLong("dueDate");
    c.required = j.optBoolean("required");
    // Several keys differ from the field names: hasDeadline, hasPrerequisites, canSkipAhead,
    // hasEquivalents, hasDiscussions and the allows* keys feed shorter fields, so trace a flag by
    // its JSON key.
    c.deadline = j.optBoolean("hasDeadline");
    c.mandatory = j.optBoolean("mandatory");
    c.archived = j.optBoolean("archived");
    c.retired = j.optBoolean("retired");
    c.enrolled = j.optBoolean("enrolled");
    c.managed = j.optBoolean("managed");
    c.external = j.optBoolean("external");
    c.pendingApproval = j.optBoolean("pendingApproval");
    c.hidden = j.optBoolean("hidden");
    c.sponsored = j.optBoolean("sponsored");
    c.coupon = j.optString("coupon");
    c.startDate = j.optString("startDate");
    c.endDate = j.optString("endDate");
    c.prerequisites = j.optBoolean("hasPrerequisites");
    c.prerequisitesCompleted = j.optBoolean("prerequisitesCompleted");
    c.sequentialSteps = j.optBoolean("sequentialSteps");
    c.continueDisabled = j.optBoolean("continueDisabled");
    c.skipAhead = j.optBoolean("canSkipAhead");
    c.equivalents = j.optBoolean("hasEquivalents");
    c.discussions = j.optBoolean("hasDiscussions");
    c.discussionMode = j.optInt("discussionMode", -1);
    c.supplementalCount = j.optInt("supplementalCount");
    // Null rather than "" when absent, so callers can test getEnrollUrl() == null; dropOutUrl
    // below behaves the same.
    c.enrollUrl = j.optString("enrollUrl", null);
    c.price = j.optInt("price");
    c.selfEnroll = j.optBoolean("selfEnroll");
    c.pendingRequestCount = j.optInt("pendingRequestCount");
    c.dropOutUrl = j.optString("dropOutUrl", null);
    c.inviteParam = j.optString("inviteParam");
    c.ipRestricted = j.optBoolean("ipRestricted");
    c.offlineAccessible = j.optBoolean("offlineAccessible");
    c.downloads = j.optBoolean("allowsDownloads");
    c.offlineEnabled = j.optBoolean("offlineEnabled");
    c.documentDownload = j.optBoolean("allowsDocumentDownload");
    c.offlineDocuments = j.optBoolean("allowsOfflineDocuments");
    // Without a permissions object every capability flag below keeps its false default.
    JSONObject p = j.optJSONObject("permissions");
    if (p != null) {
      c.assign = p.optBoolean("canAssign");
      c.unassign = p.optBoolean("canUnassign");
      c.employeesAssign = p.optBoolean("assignsToEmployees");
      c.inviteToEnroll = p.optBoolean("canInviteToEnroll");
      c.announcements = p.optBoolean("canSendAnnouncements");
      c.edit = p.optBoolean("canEdit");
      c.editInfo = p.optBoolean("canEditInfo");
      c.manageSteps = p.optBoolean("canManageSteps");
      c.viewPendingRequests = p.optBoolean("canViewPendingRequests");
      c.pendingRequests = p.optBoolean("hasPendingRequests");
      c.downloadLectures = p.optBoolean("canDownloadLectures");
      c.dropOut = p.optBoolean("canDropOut");
      c.certificate = p.optBoolean("hasCertificate");
    }
    // The null check sits in the loop condition, so a missing learningPaths array skips the loop;
    // each entry keeps its id and title, with 0 and "" for missing keys.
    JSONArray paths = j.optJSONArray("learningPaths");
    for (int i = 0; paths != null && i < paths.length(); i++) {
      JSONObject path = paths.optJSONObject(i);
      c.learningPaths.add(new CurriculumRef(path.optLong("id"), path.optString("title")));
    }
    // Steps keep the reply's order, but entries parseStep rejects are dropped, so the list can be
    // shorter than the array: three entries where one has stepType "quiz" give two steps.
    JSONArray list = j.optJSONArray("steps");
    for (int i = 0; list != null && i < list.length(); i++) {
      CourseStep step = parseStep(list.optJSONObject(i));
      if (step != null) {
        c.steps.add(step);
      }
    }
    return c;
  }

  /** One step of the reply; "stepType" names its kind (lecture, exam, vignette, otj, event, poll). */
  private static CourseStep parseStep(JSONObject s) {
    CourseStep step;
    // Dispatch is on the exact stepType string, so case matters; any other value, including a
    // missing key read as "", returns null before any shared field is set.
    switch (s.optString("stepType")) {
      case "lecture":
        step = CourseDetails.fromJson(s);
        break;
      case "exam":
        step = QuizAttempt.fromJson(s);
        break;
      case "vignette":
        step = VignetteItem.parse(s);
        break;
      case "otj":
        step = RequestState.fromJson(s);
        break;
      case "event":
        step = ItemStatus.fromJson(s);
        break;
      case "poll":
        step = QuizSummary.parse(s);
        break;
      default:
        return null;
    }
    // These shared fields are set after the subclass parser ran, so their values win over any that
    // parser set for the same properties.
    step.setId(s.optInt("id"));
    step.setTitle(s.optString("title"));
    // type falls back to stepType: {"stepType":"exam"} with no type key gives type "exam".
    step.setType(s.optString("type", s.optString("stepType")));
    step.setIncrementedIndex(s.optInt("index"));
    // An empty or missing image becomes null, so callers can test for no image with a null check.
    step.setImage(s.optString("image").isEmpty() ? null : s.optString("image"));
    // Locking is derived, not read: any non-empty lockMessage marks the step locked, e.g.
    // lockMessage "Finish step 2" gives locked true, while an absent one gives false with an empty
    // message.
    step.setLocked(!s.optString("lockMessage").isEmpty());
    step.setLockMessage(s.optString("lockMessage"));
    step.setCompleted(s.optBoolean("completed"));
    // Poll steps (QuizSummary) skip this, so their progress stays whatever QuizSummary.parse left.
    if (!(step instanceof QuizSummary)) {
      step.setProgress(s.optInt("progress"));
    }
    return step;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getAcademyId() {
    return academyId;
  }

  public void setAcademyId(int academyId) {
    this.academyId = academyId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public long getAuthorId() {
    return authorId;
  }

  public String getAuthorName() {
    return authorName;
  }

  /**
   * Read with optDouble and a default of 0, so a missing or non-numeric progress is 0.0.
   */
  public double getProgress() {
    return progress;
  }

  public void setProgress(double progress) {
    this.progress = progress;
  }

  /**
   * 1 when the reply carried no status.
   */
  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public boolean isCompleted() {
    return completed;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  /**
   * Writes the same field that getCompletionDate returns, under a different name.
   */
  public void setCompletedOn(String completedOn) {
    this.completionDate = completedOn;
  }

  public String getCompletionDate() {
    return completionDate;
  }

  public int getTimesCompleted() {
    return timesCompleted;
  }

  public boolean isCompletedAsEquivalent() {
    return completedAsEquivalent;
  }

  public boolean isCompletedByAdmin() {
    return completedByAdmin;
  }

  /** Seconds since the epoch; 0 means none. */
  public long getDueDate() {
    return dueDate;
  }

  public boolean isRequired() {
    return required;
  }

  /**
   * Backed by the hasDeadline key and independent of getDueDate; nothing here keeps the flag and
   * the date in step.
   */
  public boolean hasDeadline() {
    return deadline;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public boolean isArchived() {
    return archived;
  }

  public boolean isRetired() {
    return retired;
  }

  public boolean isEnrolled() {
    return enrolled;
  }

  public boolean isManaged() {
    return managed;
  }

  public boolean isExternal() {
    return external;
  }

  public boolean isPendingApproval() {
    return pendingApproval;
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isSponsored() {
    return sponsored;
  }

  /**
   * "" rather than null when the reply had no coupon.
   */
  public String getCoupon() {
    return coupon;
  }

  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public void setTotalTime(String totalTime) {
    this.totalTime = totalTime;
  }

  /**
   * Returns the live list, so adding or removing steps through it changes this course directly.
   */
  public ArrayList<CourseStep> getSteps() {
    return steps;
  }

  /**
   * Returns the raw list field itself, not a copy; fromJson leaves it empty.
   */
  public List getMembers() {
    return members;
  }

  public ArrayList<CurriculumRef> getLearningPaths() {
    return learningPaths;
  }

  public boolean hasPrerequisites() {
    return prerequisites;
  }

  public boolean arePrerequisitesCompleted() {
    return prerequisitesCompleted;
  }

  public boolean hasSequentialSteps() {
    return sequentialSteps;
  }

  public boolean isContinueDisabled() {
    return continueDisabled;
  }

  public boolean canSkipAhead() {
    return skipAhead;
  }

  public boolean hasEquivalents() {
    return equivalents;
  }

  public boolean hasDiscussions() {
    return discussions;
  }

  /**
   * -1 when the reply had no discussionMode.
   */
  public int getDiscussionMode() {
    return discussionMode;
  }

  public int getSupplementalCount() {
    return supplementalCount;
  }

  public String getEnrollUrl() {
    return enrollUrl;
  }

  public int getPrice() {
    return price;
  }

  public boolean canSelfEnroll() {
    return selfEnroll;
  }

  public int getPendingRequestCount() {
    return pendingRequestCount;
  }

  public String getDropOutUrl() {
    return dropOutUrl;
  }

  public String getInviteParam() {
    return inviteParam;
  }

  public boolean isIpRestricted() {
    return ipRestricted;
  }

  public boolean isOfflineAccessible() {
    return offlineAccessible;
  }

  public boolean allowsDownloads() {
    return downloads;
  }

  public boolean isOfflineEnabled() {
    return offlineEnabled;
  }

  public boolean allowsDocumentDownload() {
    return documentDownload;
  }

  public boolean allowsOfflineDocuments() {
    return offlineDocuments;
  }

  public boolean canAssign() {
    return assign;
  }

  public boolean canUnassign() {
    return unassign;
  }

  public boolean assignsToEmployees() {
    return employeesAssign;
  }

  public boolean canInviteToEnroll() {
    return inviteToEnroll;
  }

  public boolean canSendAnnouncements() {
    return announcements;
  }

  public boolean canEdit() {
    return edit;
  }

  public boolean canEditInfo() {
    return editInfo;
  }

  public boolean canManageSteps() {
    return manageSteps;
  }

  public boolean canViewPendingRequests() {
    return viewPendingRequests;
  }

  /**
   * Comes from permissions.hasPendingRequests and is independent of getPendingRequestCount, which
   * is read from the top level; the two are not reconciled.
   */
  public boolean hasPendingRequests() {
    return pendingRequests;
  }

  public boolean canDownloadLectures() {
    return downloadLectures;
  }

  public boolean canDropOut() {
    return dropOut;
  }

  /**
   * Read from permissions, so false whenever the reply has no permissions object.
   */
  public boolean hasCertificate() {
    return certificate;
  }
}
