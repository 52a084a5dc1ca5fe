package core.schoox.players;

/**
 * The web viewer for a locked limelight lecture, which may not be skipped through (its caller also
 * passes the position reached, "progress", in ms).
 */
public class WebsiteViewLollipopPreventFF extends WebsiteViewLollipop {
}
