/*
 * Unchecked exception with no message or cause, so methods can throw it without declaring it.
 */
package obdanex.exception;

public class FileCreateException extends RuntimeException{
    public FileCreateException() {
    }
}
