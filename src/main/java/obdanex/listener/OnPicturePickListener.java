/*
 * Callback that PictureProcess.notifyPicked calls with the absolute paths of the picked files.
 */
package obdanex.listener;

import java.util.ArrayList;

public interface OnPicturePickListener {
    void onPicturesPicked(ArrayList<String> arrayList);
}
