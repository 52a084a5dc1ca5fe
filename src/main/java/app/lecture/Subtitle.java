/*
 * Plain serializable holder for one subtitle track's id, url, label and language, set and read
 * through matching accessors with no checks on the values.
 */
package app.lecture;

import java.io.Serializable;

/** A subtitle track of a video lecture. */
public class Subtitle implements Serializable {
  private long id;
  private String url;
  private String label;
  private String language;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }
}
