/*
 * Gathers a course's review list, its rating statistics and the current user's own rating, all
 * parsed in one pass by fromJson from a single response object.
 */
package app.lecture;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewSummary implements Serializable {

    private ArrayList reviews = new ArrayList();

    private double ratingAverage;
    private int ratingCount;
    private int myRating;
    private int reviewCount;
    private boolean myReviewed;

    public static ReviewSummary fromJson(String response) {
        try {
            ReviewSummary summary = new ReviewSummary();
            JSONObject jsonObject = new JSONObject(response);
            // Each allReviews entry is read as a string and parsed again by Review.fromJson. A
            // null from that call is still added, so the list can contain null entries that
            // callers must skip.
            JSONArray reviewArray = jsonObject.optJSONArray("allReviews");
            if (reviewArray != null) {
                for (int i = 0; i < reviewArray.length(); i++) {
                    Review review = Review.fromJson(reviewArray.getString(i));
                    summary.getReviews().add(review);
                }
            }
            // Without a myRating object, myReviewed stays false and myRating stays 0. With one, a
            // missing hasReviewed counts as true, so {"rating":4} gives reviewed with rating 4.
            JSONObject myRatingObject = jsonObject.optJSONObject("myRating");
            if (myRatingObject != null) {
                summary.setMyReviewed(myRatingObject.optBoolean("hasReviewed", true));
                summary.setMyRating(myRatingObject.optInt("rating"));
            }
            // optDouble yields NaN when ratingAVG is missing or not numeric, so a NaN average
            // means no value. The counts fall back to 0.
            summary.setRatingAverage(jsonObject.optDouble("ratingAVG"));
            summary.setReviewCount(jsonObject.optInt("reviewCount"));
            summary.setRatingCount(jsonObject.optInt("ratingCount"));
            return summary;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ArrayList getReviews() {
        return reviews;
    }

    public int getMyRating() {
        return myRating;
    }

    public double getRatingAverage() {
        return ratingAverage;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public boolean isMyReviewed() {
        return myReviewed;
    }

    public void setMyReviewed(boolean myReviewed) {
        this.myReviewed = myReviewed;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }

    public void setRatingAverage(double ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

}
