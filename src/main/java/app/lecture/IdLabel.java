/*
 * Immutable, serializable pair of a numeric id and a text label.
 */
package app.lecture;

import java.io.Serializable;

public class IdLabel implements Serializable {
    private int id;
    private String label;

    public IdLabel(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
