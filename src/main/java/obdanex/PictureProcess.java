/*
 * Holds the picture-pick settings and a listener, and reports picked files to that listener as
 * absolute path strings.
 */
package obdanex;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

import obdanex.listener.OnPicturePickListener;

public class PictureProcess{

    public OnPicturePickListener listener;

    public Activity activity;

    public int aspectX;

    public int aspectY;

    public int maxSize;

    /**
     * Paths keep the order of the arguments. With no listener set, the list is built and then
     * dropped. A null array element throws before the listener is reached.
     */
    public final void notifyPicked(File... fileArr) {
        ArrayList arrayList = new ArrayList();
        for (File returnPath : fileArr) {
            arrayList.add(returnPath.getAbsolutePath());
        }
        if (this.listener != null) {
            this.listener.onPicturesPicked(arrayList);
        }
    }
}
