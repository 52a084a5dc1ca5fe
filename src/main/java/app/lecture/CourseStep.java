/*
 * Holds one step of a course as a mutable, serializable bean. It stores the step's identity and
 * text (id, title, subtitle, description), ordering numbers, display and state flags, and the
 * card's type, image and lock state. Every field is set only through its setter and read back
 * unchanged. There is no validation and no default beyond Java's zero, false and null, so callers
 * decide what each value means. Being abstract, it is only ever instantiated as a subclass, and
 * toString reports that subclass as the type.
 */
package app.lecture;

import java.io.Serializable;

/**
 * Serialization works because every field is a primitive or a String; a subclass that adds fields
 * must keep them serializable or mark them transient.
 */
public abstract class CourseStep implements Serializable {
    private int id;
    private String title;
    private String subtitle;
    private String description;
    private int position;
    private int incrementedIndex;
    private int progress;
    private int sortOrder;
    private boolean visible;
    private boolean enabled;
    private boolean flagged;
    private boolean unlocked;
    private boolean checked;

    // Getters
    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getIncrementedIndex() {
        return this.incrementedIndex;
    }

    public int getPosition() {
        return this.position;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isUnlocked() {
        return this.unlocked;
    }

    public boolean isChecked() {
        return checked;
    }

    // Setters
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Builds a debug line such as "id:5, title:Intro, incrementedIndex:2 type:class
     * app.lecture.Quiz" for a subclass named Quiz; getClass() prints with its "class " prefix, and
     * subtitle, position and the flags are left out.
     */
    public String toString() {
        return "" + "id:" + id + ", title:" + title + ", incrementedIndex:" + incrementedIndex + " "
                + "type:" + this.getClass();
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setIncrementedIndex(int incrementedIndex) {
        this.incrementedIndex = incrementedIndex;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // The card's step state: the kind or lecture type, the image, and the lock and completion
    // that the card reply and the progress broadcasts set.
    private String type;
    private String image;
    private String lockMessage;
    private boolean locked;
    private boolean completed;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** Why the step can't be opened yet; "" when it can. */
    public String getLockMessage() {
        return lockMessage;
    }

    public void setLockMessage(String lockMessage) {
        this.lockMessage = lockMessage;
    }

    /**
     * Stored independently of lockMessage: nothing here keeps the two in step, so setting one does
     * not change the other.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
