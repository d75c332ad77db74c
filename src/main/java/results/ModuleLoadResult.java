/*
 * Immutable outcome of unpacking a module zip: on success message and error are null, on failure
 * they hold a text naming the module and the IOException.
 */
package results;

/**
 * Outcome of unpacking a downloaded module.
 */
public class ModuleLoadResult {
    private final boolean success;
    private final String message;
    private final Throwable error;

    public ModuleLoadResult(boolean success, String message, Throwable error) {
        this.success = success;
        this.message = message;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getError() {
        return error;
    }
}
