package startup;

/** A step that runs once when the app starts; registered through core.schoox.AppBootstrap. */
public class StartupHook {
}
