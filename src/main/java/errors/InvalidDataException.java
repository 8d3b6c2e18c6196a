/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package errors;

/** Data read from a file or a server that does not hold what it must. */
public final class InvalidDataException extends Exception {
    public InvalidDataException(String message) {
        super(message);
    }
}
