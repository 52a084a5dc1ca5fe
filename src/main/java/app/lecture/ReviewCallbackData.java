package app.lecture;

import java.io.Serializable;

/** The course edit form's data (see Activity_EditCourse); the course card receives none. */
public class ReviewCallbackData implements Serializable {
}
