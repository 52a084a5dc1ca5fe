/*
 * Holds one certificate's URL, name and issue date as immutable strings, built either directly or
 * from a JSON object whose url, name and issueDate keys supply them.
 */
package app;

import java.io.Serializable;

import org.json.JSONObject;

/** A user's certificate for a course: the PDF's URL, its name and the date it was issued. */
public class CertificateFile implements Serializable {
  private final String url;
  private final String name;
  private final String issueDate;

  public CertificateFile(String url, String name, String issueDate) {
    this.url = url;
    this.name = name;
    this.issueDate = issueDate;
  }

  /**
   * Missing keys become empty strings, never null, since optString falls back to "".
   */
  public static CertificateFile fromJson(JSONObject json) {
    return new CertificateFile(json.optString("url"), json.optString("name"), json.optString("issueDate"));
  }

  public String getUrl() { return url; }
  public String getName() { return name; }
  public String getIssueDate() { return issueDate; }
}
