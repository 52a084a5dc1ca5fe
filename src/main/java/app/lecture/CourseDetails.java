/*
 * Holds one course step's lecture details: general fields with plain setters and getters, and a
 * block filled from a JSON object by fromJson, including subtitles and an optional result.
 * fromJson uses optional JSON reads, so missing keys give defaults instead of exceptions. Several
 * getters are derived rather than stored: isUnlocked from score, isScorm from title3,
 * isDownloadable from downloadUrl and getRatingText from rating.
 */
package app.lecture;

import org.json.JSONArray;
import org.json.JSONObject;


import java.util.ArrayList;

import core.schoox.utils.NumberUtils;

public class CourseDetails extends CourseStep {
  private String author;
  /**
   * Stored and returned as the same list reference, with no copy.
   */
  private ArrayList items;
  private String notes;
  private int level;
  private String extra;
  private boolean published;
  private String type;
  private boolean expired;
  private int attempts;
  private int duration;
  private boolean graded;
  private boolean required;
  private float weight;
  private String feedback;
  private boolean locked;
  private int order;
  private String image;
  private int count;
  private String link;
  /**
   * Kept as a raw number; getRatingText passes it through NumberUtils.format for display.
   */
  private double rating;
  /**
   * Backs getCategory and setCategory; fromJson fills it from the "category" key.
   */
  private String category2;
  /**
   * Filled from the "type" JSON key and tested by isScorm, while getType returns the separate type
   * field.
   */
  private String title3;
  private boolean visible2;
  private String summary;
  /**
   * isUnlocked treats a value of 100 or more as unlocked.
   */
  private int score;
  private String iconUrl;
  private String name;

  public void setName(String name) {
    this.name = name;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public String getTitle3() {
    return this.title3;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public String getType() {
    return this.type;
  }

  public void setItems(ArrayList arrayList) {
    this.items = arrayList;
  }

  public String getFeedback() {
    return this.feedback;
  }

  public void setRating(double rating) {
    this.rating = rating;
  }

  public float getWeight() {
    return this.weight;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public int getAttempts() {
    return this.attempts;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public int getDuration() {
    return this.duration;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public int getOrder() {
    return this.order;
  }

  public String getImage() {
    return this.image;
  }

  public String getSummary() {
    return this.summary;
  }

  public String getLink() {
    return this.link;
  }

  public int getLevel() {
    return this.level;
  }

  public String getExtra() {
    return this.extra;
  }

  public int getCount() {
    return this.count;
  }

  public String getName() {
    return this.name;
  }

  public int getScore() {
    return this.score;
  }

  public String getCategory() {
    return this.category2;
  }

  public String getRatingText() {
    return NumberUtils.format(this.rating);
  }

  public ArrayList getItems() {
    return this.items;
  }

  public double getRating() {
    return this.rating;
  }

  public String getIconUrl() {
    return this.iconUrl;
  }

  public String getNotes() {
    return this.notes;
  }

  public String getAuthor() {
    return this.author;
  }

  public boolean isLocked() {
    return this.locked;
  }

  public boolean isGraded() {
    return this.graded;
  }

  /**
   * Reads visible2, which is written by setVisible and setVisible2.
   */
  public boolean isVisible() {
    return this.visible2;
  }

  public boolean isPublished() {
    return this.published;
  }

  public boolean isExpired() {
    return this.expired;
  }

  public boolean isRequired() {
    return this.required;
  }

  public void setTitle3(String title3) {
    this.title3 = title3;
  }

  @Override // app.lecture.CourseStep
  public boolean isUnlocked() {
    // True only from 100 upward, so a score of 99 stays locked.
    return this.score > 99;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setFeedback(String feedback) {
    this.feedback = feedback;
  }

  public void setWeight(float weight) {
    this.weight = weight;
  }

  public void setGraded(boolean graded) {
    this.graded = graded;
  }

  public void setAttempts(int attempts) {
    this.attempts = attempts;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public void setVisible2(boolean visible2) {
    this.visible2 = visible2;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  @Override // app.lecture.CourseStep
  public void setVisible(boolean visible) {
    this.visible2 = visible;
  }

  public void setPublished(boolean published) {
    this.published = published;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public void setCount(int count) {
    this.count = count;
  }

  // The lecture as the course card opens and lists it.
  private long lectureId;
  private String stepName;
  private String url;
  private String path;
  private String downloadUrl;
  private String fileName;
  private boolean mobileSupported;
  private boolean scormEngine;
  private double lastPosition;
  private String startedAt;
  private String completedAt;
  private int timeSpent;
  private String status;
  private int views;
  /**
   * Starts as an empty list, so getSubtitles returns a list unless setSubtitles was given null.
   */
  private ArrayList<Subtitle> subtitles = new ArrayList<>();
  private String durationText;
  private int badgeCount;
  private String displayText;
  private boolean result;
  private boolean submitted;
  private int percent;
  private int correctCount;
  private int totalCount;
  private String resultStatus;
  private String passText;
  private String failText;
  private boolean finished;

  /**
   * Builds a CourseDetails from one lecture object. optString gives "" and optInt, optLong and
   * optBoolean give 0 or false for missing keys, except where a default is passed. Fields not read
   * here keep their Java defaults.
   */
  public static CourseDetails fromJson(JSONObject j) {
    CourseDetails d = new CourseDetails();
    d.lectureId = j.optLong("lectureId");
    d.category2 = j.optString("category");
    d.stepName = j.optString("stepName");
    d.url = j.optString("url");
    d.path = j.optString("path");
    d.downloadUrl = j.optString("downloadUrl");
    d.fileName = j.optString("fileName");
    // A missing key counts as mobile-supported, while a missing scormEngine reads as false.
    d.mobileSupported = j.optBoolean("mobileSupported", true);
    d.scormEngine = j.optBoolean("scormEngine");
    // A missing lastPosition reads as 0, the start.
    d.lastPosition = j.optDouble("lastPosition", 0);
    d.durationText = j.optString("durationText");
    // badgeCount comes from the "supplementalCount" key.
    d.badgeCount = j.optInt("supplementalCount");
    d.displayText = j.optString("displayText");
    d.feedback = j.optString("fileName");
    d.finished = j.optBoolean("finished");
    d.setDescription(j.optString("description"));
    // For example, a "type" of "SCORM" makes isScorm return true.
    d.title3 = j.optString("type");
    // A missing "visible" key leaves the lecture visible.
    d.visible2 = j.optBoolean("visible", true);
    d.scormPath = j.optString("scormPath");
    // contentUrl and downloadUrl are both read from the "downloadUrl" key.
    d.contentUrl = j.optString("downloadUrl");
    d.details = j.optString("details");
    // A missing or non-array "subtitles" value makes subs null, and the loop condition then adds
    // nothing, leaving subtitles empty.
    JSONArray subs = j.optJSONArray("subtitles");
    for (int i = 0; subs != null && i < subs.length(); i++) {
      JSONObject o = subs.optJSONObject(i);
      Subtitle subtitle = new Subtitle();
      subtitle.setId(o.optLong("id"));
      subtitle.setUrl(o.optString("url"));
      subtitle.setLabel(o.optString("label"));
      subtitle.setLanguage(o.optString("language"));
      d.subtitles.add(subtitle);
    }
    // The result block is filled only when "result" is an object; otherwise hasResult stays false
    // and the result fields keep 0, false or null.
    JSONObject r = j.optJSONObject("result");
    // Marks that a result is present, not that it passed; submitted and resultStatus carry the
    // outcome.
    if (r != null) {
      d.result = true;
      d.submitted = r.optBoolean("submitted");
      d.percent = r.optInt("percent");
      d.correctCount = r.optInt("correct");
      d.totalCount = r.optInt("total");
      d.resultStatus = r.optString("status");
      d.passText = r.optString("passText");
      d.failText = r.optString("failText");
    }
    return d;
  }

  public void setCategory(String category) {
    this.category2 = category;
  }

  public long getLectureId() {
    return lectureId;
  }

  public String getStepName() {
    return stepName;
  }

  public String getUrl() {
    return url;
  }

  public String getPath() {
    return path;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public String getFileName() {
    return fileName;
  }

  public boolean isMobileSupported() {
    return mobileSupported;
  }

  public boolean isScormEngine() {
    return scormEngine;
  }

  /** Seconds into the lecture where the user stopped. */
  public double getLastPosition() {
    return lastPosition;
  }

  public void setLastPosition(double lastPosition) {
    this.lastPosition = lastPosition;
  }

  public void setStartedAt(String startedAt) {
    this.startedAt = startedAt;
  }

  public void setCompletedAt(String completedAt) {
    this.completedAt = completedAt;
  }

  public void setTimeSpent(int timeSpent) {
    this.timeSpent = timeSpent;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setViews(int views) {
    this.views = views;
  }

  public ArrayList<Subtitle> getSubtitles() {
    return subtitles;
  }

  public void setSubtitles(ArrayList<Subtitle> subtitles) {
    this.subtitles = subtitles;
  }

  public String getDurationText() {
    return durationText;
  }

  /** The number of supplemental materials. */
  public int getBadgeCount() {
    return badgeCount;
  }

  /** What to tell a user who may not open the supplemental materials. */
  public String getDisplayText() {
    return displayText;
  }

  public boolean hasResult() {
    return result;
  }

  public boolean isSubmitted() {
    return submitted;
  }

  public int getPercent() {
    return percent;
  }

  public int getCorrectCount() {
    return correctCount;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public String getResultStatus() {
    return resultStatus;
  }

  public String getPassText() {
    return passText;
  }

  public String getFailText() {
    return failText;
  }

  public boolean isFinished() {
    return finished;
  }

  // What the offline copy of the lecture is made from.
  private String scormPath;
  private String contentUrl;
  private String details;
  private long endTime;
  /**
   * Starts empty, and no method of this class adds to it.
   */
  private ArrayList<LectureInfo> lectureInfoList = new ArrayList<>();

  /**
   * After fromJson, downloadUrl is never null, because optString returns "" for a missing key, so
   * the empty check decides. On an instance not built by fromJson it is null and this returns
   * false.
   */
  public boolean isDownloadable() {
    return downloadUrl != null && !downloadUrl.isEmpty();
  }

  public boolean isScorm() {
    // Case-insensitive, so "Scorm" and "SCORM" both match; a null title3 gives false.
    return "scorm".equalsIgnoreCase(title3);
  }

  public String getScormPath() {
    return scormPath;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public String getDetails() {
    return details;
  }

  public long getEndTime() {
    return endTime;
  }

  public ArrayList<LectureInfo> getLectureInfoList() {
    return lectureInfoList;
  }
}
