/*
 * Image load handler that holds the Context GalleryChooseAdapter uses to scope its Glide requests.
 */
package obdanex.task;

import android.content.Context;

public class DefaultImageLoadHandler implements ImageLoadHandler {

    public Context context;

}
