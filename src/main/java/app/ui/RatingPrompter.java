/*
 * Decides when to show the app-rating dialog, using counters and flags kept in the "schooxAuth"
 * preferences. Counting, resetting and prompting happen only while isRatingDue holds. The per-user
 * counters grow through incrementCounter. Once both reach 10, maybeShowRatingPrompt turns off the
 * per-user flag and shows AppRatingDialog, so the dialog does not appear again until
 * resetRatingState turns the flag back on.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class RatingPrompter {

    private SharedPreferences prefs;

    public RatingPrompter() {
        prefs = Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
    }

    private int getCounter(String name) {
        return prefs.getInt(name, 0);
    }

    private boolean isRatingDue() {
        boolean internalDisabled = prefs.getBoolean("ratingDisabled",false);
        // Missing keys default to not disabled and enabled, and the user level must also equal 5.
        boolean internalEnabled = prefs.getBoolean("internalEnabled_"+AppUtils.getCurrentUserId(),true);

        return AppUtils.getUserLevel(Application_Schoox.getInstance()) == 5
                && !internalDisabled && internalEnabled;
    }

    private void resetCounter(String name) {
        // if our rating is due we can start counting.
        if (!isRatingDue()) return;

        prefs.edit().putInt(name, 0).apply();
    }

    public void incrementCounter(String name, int increaseValue) {
        // if our rating is due we can start counting.
        if (!isRatingDue()) return;

        // Not capped: a counter at 9 increased by 3 becomes 12.
        int count = getCounter(name) + increaseValue;
        prefs.edit().putInt(name, count).apply();
    }

    public void resetRatingState() {
        // Re-enable the rating prompt and reset the counters.
        long mUserID = AppUtils.getCurrentUserId();
        // The flag is set before the resets so that isRatingDue can pass inside resetCounter.
        prefs.edit().putBoolean("internalEnabled_"+mUserID,true).apply();
        resetCounter("homePageCounter_"+mUserID);
        resetCounter("myTrainingCounter_"+mUserID);
    }


    public void maybeShowRatingPrompt(SchooxActivity myActivity) {
        if (!isRatingDue()) return;

        long mUserID = AppUtils.getCurrentUserId();
        // Show the dialog if we are past the rating criteria.
        if (getCounter("homePageCounter_"+mUserID) >= 10 && getCounter("myTrainingCounter_"+mUserID) >= 10) {

            // Cleared before showing, so repeated calls don't show the dialog again.
            prefs.edit().putBoolean("internalEnabled_"+mUserID,false).apply();

            // Show our dialog
            myActivity.showDialogFragment(AppRatingDialog.newInstance(), AppRatingDialog.TAG);
        }
    }

}
