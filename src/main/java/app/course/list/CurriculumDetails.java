/*
 * Mutable holder for one curriculum's flags and three lists: steps typed as CourseItem, plus
 * prerequisites and materials kept in raw lists. Each list starts empty and grows only through its
 * add method. The getters return the live lists, so a caller that changes one changes this object.
 */
package app.course.list;

import java.util.ArrayList;

public class CurriculumDetails extends BaseRecord {
    private boolean enabled;
    private boolean hidden;
    private boolean editable;
    private boolean published;

    private ArrayList<CourseItem> steps = new ArrayList<>();
    /**
     * Raw list filled by addPrerequisite with EventItem values; readers must cast. The materials
     * list below works the same way with PollItem.
     */
    private ArrayList prerequisites = new ArrayList();
    private ArrayList materials = new ArrayList();

    public CurriculumDetails() {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isPublished() {
        return published;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void addStep(CourseItem step) {
        steps.add(step);
    }

    public void addPrerequisite(EventItem p) {
        prerequisites.add(p);
    }

    public void addMaterial(PollItem p) {
        materials.add(p);
    }

    public ArrayList<CourseItem> getSteps() {
        return steps;
    }

    public ArrayList getPrerequisites() {
        return prerequisites;
    }

    public ArrayList getMaterials() {
        return materials;
    }

}
