package app.sydalio.support;

/**
 * Why the local database could not be made ready; read when the error dialog is shown.
 */
public final class ErrorCode {

    public enum Type {
        NONE,
        /** The bundled settings file is missing, unreadable or lacks the project data. */
        SETTINGS_FILE_OUTDATED,
        /** The database file could not be written. */
        NO_MEMORY_LEFT
    }

    public static volatile Type current = Type.NONE;

    private ErrorCode() {
    }
}
