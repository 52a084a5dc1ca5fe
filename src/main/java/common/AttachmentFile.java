/*
 * Serializable record of a file the server registered. fromJson copies the four string fields, and
 * any missing key becomes an empty string.
 */
package common;

import java.io.Serializable;

import org.json.JSONObject;

/** A file registered with the server, to attach to an announcement. */
public class AttachmentFile implements Serializable {
  public String filepath;
  public String filename;
  public String original;
  public String size;

  public static AttachmentFile fromJson(JSONObject json) {
    AttachmentFile file = new AttachmentFile();
    file.filepath = json.optString("filepath");
    file.filename = json.optString("filename");
    file.original = json.optString("original");
    file.size = json.optString("size");
    return file;
  }
}
