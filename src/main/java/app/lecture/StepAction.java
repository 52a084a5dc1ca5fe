package app.lecture;

import java.io.Serializable;

/**
 * A course created, edited or re-stepped elsewhere, as the course card's "update-course" broadcast
 * carries it (the card restarts on it without reading it).
 */
public class StepAction implements Serializable {
}
