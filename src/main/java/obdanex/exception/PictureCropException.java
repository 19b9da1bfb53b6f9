/*
 * Unchecked exception that carries only a message, so no throws clause is needed.
 */
package obdanex.exception;

public class PictureCropException extends RuntimeException{
    public PictureCropException(String message) {
		super(message);
	}
}
