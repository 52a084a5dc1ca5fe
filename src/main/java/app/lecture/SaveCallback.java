/*
 * Reports the outcome of a save as a message, for success or for error.
 */
package app.lecture;

public interface SaveCallback {
    void onSaveSuccess(String message);

    void onSaveError(String message);
}
