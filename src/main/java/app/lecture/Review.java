/*
 * Models one course review: its author, rating, text, time string, optional reply, and the flags
 * for replying, deleting, and editing or deleting the reply. fromJson fills an empty instance
 * through the setters. ReviewSummary calls it for each entry of its review list.
 */
package app.lecture;

import core.schoox.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Review implements Serializable {

    private long id;
    private long userId;
    private boolean canEditReply;
    private boolean canDeleteReply;
    private boolean canDelete;
    private boolean canReply;
    private int rating;
    private String userName;
    private String text;
    private String image;
    /**
     * when is kept as the raw string from the response; nothing here parses it as a date.
     */
    private String when;
    private ReviewReply reply;
    private boolean hasReply;

    /**
     * Only text goes through StringUtils.sanitize; image, userName and when are stored as given.
     * Missing numbers become 0, missing strings become empty, and every flag defaults to false.
     */
    public static Review fromJson(String response) {
        try {
            Review review = new Review();
            JSONObject jsonObject = new JSONObject(response);

            review.setId(jsonObject.optLong("id"));
            review.setRating(jsonObject.optInt("rating"));
            review.setText(StringUtils.sanitize(jsonObject.optString("text")));
            review.setUserId(jsonObject.optLong("userId"));
            review.setImage(jsonObject.optString("image"));
            review.setUserName(jsonObject.optString("userName"));
            review.setWhen(jsonObject.optString("when"));

            // hasReply is read from its own key and is not derived from whether a reply object is
            // present, so the two can disagree.
            review.setHasReply(jsonObject.optBoolean("hasReply", false));
            review.setCanReply(jsonObject.optBoolean("canReply", false));
            review.setCanDelete(jsonObject.optBoolean("canDelete", false));
            review.setCanEditReply(jsonObject.optBoolean("canEditReply", false));
            review.setCanDeleteReply(jsonObject.optBoolean("canDeleteReply", false));

            // The reply is parsed only when the key exists. A reply value that is not an object
            // makes getJSONObject throw, which discards the whole review. A failure inside
            // ReviewReply.fromJson only leaves reply null.
            if (jsonObject.has("reply")) {
                review.setReply(ReviewReply.fromJson(jsonObject.getJSONObject("reply")));
            }

            return review;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Review() {
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReply(ReviewReply reply) {
        this.reply = reply;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWhen(String when) {
        this.when = when;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getRating() {
        return rating;
    }

    public ReviewReply getReply() {
        return reply;
    }

    public String getText() {
        return text;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getWhen() {
        return when;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public boolean canDeleteReply() {
        return canDeleteReply;
    }

    public boolean canEditReply() {
        return canEditReply;
    }

    public boolean canReply() {
        return canReply;
    }

    public boolean hasReply() {
        return hasReply;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanDeleteReply(boolean canDeleteReply) {
        this.canDeleteReply = canDeleteReply;
    }

    public void setCanEditReply(boolean canEditReply) {
        this.canEditReply = canEditReply;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    public void setHasReply(boolean hasReply) {
        this.hasReply = hasReply;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
