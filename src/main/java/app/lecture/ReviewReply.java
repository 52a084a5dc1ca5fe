/*
 * Holds the text, author name and image of a reply to a review; Review builds it through fromJson
 * when it finds a reply object.
 */
package app.lecture;

import core.schoox.utils.AppUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Reply to a review. Only the text passes through StringUtils.sanitize; image and userName are
 * kept as given.
 */
public class ReviewReply implements Serializable {

    private String text;
    private String userName;
    private String image;

    public ReviewReply() {
    }

    /**
     * Missing keys become empty strings. Any exception, including one from sanitize or a null
     * jsonObject, is logged through AppUtils.logException and yields null, so Review ends up with
     * a null reply.
     */
    public static ReviewReply fromJson(JSONObject jsonObject) {
        try {
            ReviewReply reviewReply = new ReviewReply();
            reviewReply.setText(StringUtils.sanitize(jsonObject.optString("text")));
            reviewReply.setImage(jsonObject.optString("image"));
            reviewReply.setUserName(jsonObject.optString("userName"));
            return reviewReply;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
