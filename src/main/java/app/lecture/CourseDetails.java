package app.lecture;

import java.util.ArrayList;

import core.schoox.utils.NumberUtils;

/**
 * Detailed course step holding display, grading and state fields. Numbers default to 0, booleans
 * to false and references to null until set.
 */
public class CourseDetails extends CourseStep {
  private String author;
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
  private double rating;
  private String category2;
  private String title3;
  private boolean visible2;
  private String summary;
  private int score;
  private String iconUrl;
  private String name;

  public void setName(String str) {
    this.name = str;
  }

  public void setScore(int i) {
    this.score = i;
  }

  public String getTitle3() {
    return this.title3;
  }

  public void setRequired(boolean z) {
    this.required = z;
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

  public void setRating(double d) {
    this.rating = d;
  }

  public float getWeight() {
    return this.weight;
  }

  public void setIconUrl(String str) {
    this.iconUrl = str;
  }

  public int getAttempts() {
    return this.attempts;
  }

  public void setNotes(String str) {
    this.notes = str;
  }

  public int getDuration() {
    return this.duration;
  }

  public void setAuthor(String str) {
    this.author = str;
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

  /**
   * Text form of rating, produced by NumberUtils.format; rating itself is left as set.
   */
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

  /**
   * Reads the locked field only, which is independent of isUnlocked.
   */
  public boolean isLocked() {
    return this.locked;
  }

  public boolean isGraded() {
    return this.graded;
  }

  /**
   * Reads visible2, which is written by setVisible2.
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

  public void setTitle3(String str) {
    this.title3 = str;
  }

  /**
   * Unlocked at score 100 or more; 99 stays locked.
   */
  @Override // lecture.CourseStep
  public boolean isUnlocked() {
    return this.score > 99;
  }

  public void setType(String str) {
    this.type = str;
  }

  public void setFeedback(String str) {
    this.feedback = str;
  }

  public void setWeight(float f) {
    this.weight = f;
  }

  public void setGraded(boolean z) {
    this.graded = z;
  }

  public void setAttempts(int i) {
    this.attempts = i;
  }

  public void setDuration(int i) {
    this.duration = i;
  }

  public void setOrder(int i) {
    this.order = i;
  }

  public void setImage(String str) {
    this.image = str;
  }

  public void setSummary(String str) {
    this.summary = str;
  }

  public void setLocked(boolean z) {
    this.locked = z;
  }

  public void setLink(String str) {
    this.link = str;
  }

  public void setVisible2(boolean z) {
    this.visible2 = z;
  }

  public void setLevel(int i) {
    this.level = i;
  }

  @Override // lecture.CourseStep
  public void setVisible(boolean z) {
    this.expired = z;
  }

  public void setPublished(boolean z) {
    this.published = z;
  }

  public void setExtra(String str) {
    this.extra = str;
  }

  public void setCount(int i) {
    this.count = i;
  }
}
