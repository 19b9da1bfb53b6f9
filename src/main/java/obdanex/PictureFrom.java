/*
 * Two constants that tell where a picture comes from: the gallery or the camera.
 */
package obdanex;

public enum PictureFrom{

    GALLERY,

    CAMERA;

    PictureFrom() {

    }
}
