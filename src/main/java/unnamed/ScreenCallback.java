package unnamed;

/**
 * Marks the screen (a Context) that starts background tasks such as AppSettingsTask.
 */
public interface ScreenCallback {
}
