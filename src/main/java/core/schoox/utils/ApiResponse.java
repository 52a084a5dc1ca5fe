/*
 * Holds the fields shared by server replies as plain getters and setters, with no checks or
 * derived values. Subclasses may set the protected cache fields, which this class only exposes.
 */
package core.schoox.utils;

/**
 * Base of the server replies that screens observe. It holds the status, the message and ONE
 * state flag. The flag means "still pending": it is true while a result is awaited and false once
 * the reply is settled (parsed or failed). Every flag accessor below reads and writes that same
 * flag with that same polarity, and the three message accessors share one message.
 */
public class ApiResponse {
  private boolean loading;
  private int status;
  private int errorCode;
  private String message;
  /**
   * These fields are protected and have no setters here, so only a subclass or a class in this
   * package can fill them.
   */
  protected boolean cached;
  protected String cacheKey;

  /**
   * Every field starts at its Java default: false, 0 or null.
   */
  public ApiResponse() {
  }

  public boolean isLoading() {
    return loading;
  }

  /** Same flag as isLoading. */
  public void setSuccess(boolean loading) {
    this.loading = loading;
  }

  /** Same flag as isLoading. */
  public boolean isSuccess() {
    return loading;
  }

  /** Same flag as isLoading. */
  public boolean isSuccessful() {
    return loading;
  }

  /** Same flag as isLoading. */
  public void setError(boolean loading) {
    this.loading = loading;
  }

  public int getStatus() {
    return status;
  }

  /** Same value as getStatus. */
  public int getStatusCode() {
    return status;
  }

  /**
   * The single status field feeds both getStatus and getStatusCode, so setStatus(404) reads back
   * as 404 from either.
   */
  public void setStatus(int status) {
    this.status = status;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /** Same message as getMessage. */
  public String getErrorMessage() {
    return message;
  }

  /** Same message as setMessage. */
  public void setErrorMessage(String message) {
    this.message = message;
  }

  /** Same message as getMessage. */
  public String getError() {
    return message;
  }

  public boolean isCached() {
    return cached;
  }

  public String getCacheKey() {
    return cacheKey;
  }
}
