/*
 * Holds one downloadable part of a lecture for offline use, built by fromAsset or through plain
 * setters. contentId and offlineName start as empty strings, while title, mimeType and path start
 * null.
 */
package lecture.offline;

import java.io.Serializable;

import app.lecture.LectureInfo;

public class ContentAsset implements Serializable {

    private String contentId = "";
    private String title;
    private String mimeType;
    private String path;
    private String offlineName = "";

    public static ContentAsset fromAsset(LectureInfo li, long lectureId) {
        ContentAsset ca = new ContentAsset();
        // Copies LectureInfo fields as they are: code goes to title, status to mimeType, name to
        // path and url to offlineName.
        ca.setTitle(li.getCode());
        ca.setMimeType(li.getStatus());
        ca.setPath(li.getName());
        ca.setOfflineName(li.getUrl());
        // Joins the lecture id and the name, so lecture 7 with name "intro" gives the id
        // "7_intro".
        ca.setContentId(lectureId + "_" + li.getName());
        return ca;
    }

    public String getTitle() {
        return title;
    }
    public String getContentId() {return contentId;}
    public String getMimeType() {return mimeType;}
    public String getPath() {return path;}
    public String getOfflineName() {return offlineName;}

    public void setTitle(String title) {this.title = title;}
    public void setContentId(String contentId) {this.contentId = contentId;}


    /**
     * Keeps Object's identity hash, so two assets with equal fields still hash differently.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public void setMimeType(String mimeType) {this.mimeType = mimeType;}
    public void setPath(String path) {this.path = path;}
    public void setOfflineName(String offlineName) {this.offlineName = offlineName;}
}
