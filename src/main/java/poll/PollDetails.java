/*
 * A serializable bean carrying a poll's display data, permissions and state between screens. Only
 * id, title and description have getters; the other fields have setters only.
 */
package poll;

import java.io.Serializable;

/** A poll as handed to the poll screen by the course card, the learning path and the poll list. */
public class PollDetails implements Serializable {
  /**
   * Fields keep Java defaults (0, false, null) until a setter runs. Nothing checks ranges or
   * consistency between them.
   */
  private int id;
  private String title;
  private String description;
  private int type;
  private String thumbnail;
  private int index;
  private int position;
  /**
   * questionCount and numOfQuestions are stored separately, and nothing here keeps them equal.
   */
  private int questionCount;
  private int numOfQuestions;
  private boolean completed;
  /**
   * These permission flags are independent booleans. No rule between them, such as canChangeVote
   * needing canVote, is enforced here.
   */
  private boolean canVote;
  private boolean canChangeVote;
  private boolean showResults;
  private boolean canViewResults;
  private boolean canViewStats;
  private boolean canTakePoll;
  private boolean open;
  private boolean openEnded;

  public int getId() { return id; }
  public String getTitle() { return title; }
  public String getDescription() { return description; }

  /**
   * Plain setters with no validation. Any value, null included, is stored as given.
   */
  public void setId(int id) { this.id = id; }
  public void setTitle(String title) { this.title = title; }
  public void setDescription(String description) { this.description = description; }
  public void setType(int type) { this.type = type; }
  public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
  public void setIndex(int index) { this.index = index; }
  public void setPosition(int position) { this.position = position; }
  public void setQuestionCount(int questionCount) { this.questionCount = questionCount; }
  public void setNumOfQuestions(int numOfQuestions) { this.numOfQuestions = numOfQuestions; }
  public void setCompleted(boolean completed) { this.completed = completed; }
  public void setCanVote(boolean canVote) { this.canVote = canVote; }
  public void setCanChangeVote(boolean canChangeVote) { this.canChangeVote = canChangeVote; }
  public void setShowResults(boolean showResults) { this.showResults = showResults; }
  public void setCanViewResults(boolean canViewResults) { this.canViewResults = canViewResults; }
  public void setCanViewStats(boolean canViewStats) { this.canViewStats = canViewStats; }
  public void setCanTakePoll(boolean canTakePoll) { this.canTakePoll = canTakePoll; }
  public void setOpen(boolean open) { this.open = open; }
  public void setOpenEnded(boolean openEnded) { this.openEnded = openEnded; }
}
