/*
 * Marker interface with no methods, implemented by DefaultImageLoadHandler.
 */
package obdanex.task;

public interface ImageLoadHandler {
}
