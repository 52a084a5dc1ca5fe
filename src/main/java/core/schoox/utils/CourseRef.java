/*
 * Resolves the upload container name once, when the class loads, from the schoox.uploadContainer
 * system property, falling back to "schoox-uploads".
 */
package core.schoox.utils;

/** Where uploaded course files are kept on the platform. */
public final class CourseRef {
  private static final String CONTAINER = System.getProperty("schoox.uploadContainer", "schoox-uploads");

  private CourseRef() {
  }

  /** The storage container that the upload requests name for their files. */
  public static String getContainer() {
    return CONTAINER;
  }
}
