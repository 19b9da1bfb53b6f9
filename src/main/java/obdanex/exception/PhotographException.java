/*
 * Unchecked exception that carries only a message, so no throws clause is needed.
 */
package obdanex.exception;

public class PhotographException extends RuntimeException{
    public PhotographException(String message) {
        super(message);
    }
}
