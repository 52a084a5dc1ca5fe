package core.schoox.players;

/**
 * The web viewer for a locked limelight lecture, which may not be skipped through; "progress" is
 * the position (ms) it resumes at.
 */
public class WebsiteViewLollipopPreventFF extends WebsiteViewLollipop {
}
