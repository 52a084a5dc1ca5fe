/*
 * Serializable holder for one lecture entry's name, type, status, url and code, with plain getters
 * and setters and no checks on the values.
 */
package app.lecture;

import java.io.Serializable;

public class LectureInfo implements Serializable {
  private String name;
  private String type;
  private String status;
  private String url;
  private String code;

  public String getCode() {
    return this.code;
  }

  public String getName() {
    return this.name;
  }

  public String getStatus() {
    return this.status;
  }

  public String getUrl() {
    return this.url;
  }

  public String getType() {
    return this.type;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setType(String type) {
    this.type = type;
  }
}
