/*
 * Scans the device media store for gallery folders that hold pictures and builds one
 * GalleryListModel per folder, holding its path, picture count and thumbnail.
 * observeGalleryFolders wraps that scan in an Observable that runs on the io scheduler and
 * delivers results on the main thread.
 */
package obdanex.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import obdanex.model.GalleryListModel;
import obdanex.utils.PictureFilter;
import obdanex.utils.Utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GalleryTask{

    /**
     * Only JPEG and PNG rows are read. The result is null when the query gives no cursor, and an
     * empty list when no folder qualifies.
     */
    public static ArrayList queryGalleryFolders(ContentResolver resolver) {
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "mime_type=? or mime_type=? or mime_type=?", new String[]{"image/jpg", "image/jpeg", "image/png"}, "date_modified");

        ArrayList arrayList = null;
        if (cursor != null) {
            arrayList = new ArrayList();

            String folder, thumb;
            int size;

            HashSet hashSet = new HashSet();
            // Rows are sorted by ascending date_modified and read from the last row backwards, so
            // folders appear in order of their newest picture.
            if (cursor.moveToLast()) {
                do {
                    String picture = cursor.getString(0);
                    if (picture == null) {
                        // Inside a do-while, continue jumps to the moveToPrevious condition, so a
                        // null path still moves the cursor on.
                        continue;
                    }
                    folder = new File(picture).getParentFile().getAbsolutePath();
                    // The seen-folder set means each folder's directory is listed at most once
                    // after it qualifies.
                    if (Utils.isPicture(picture) && !hashSet.contains(folder)) {
                        File[] thumbs = new File(folder).listFiles(new PictureFilter());
                        // With one or more files, the last file listed is used as the thumbnail;
                        // listFiles promises no order. An empty or unreadable folder gives null
                        // and is skipped. It is not marked as seen, so later rows from that folder
                        // scan it again.
                        thumb = (thumbs == null || thumbs.length == 0) ? null : thumbs.length == 1 ? thumbs[0].getAbsolutePath() : thumbs[thumbs.length - 1].getAbsolutePath();
                        if (!TextUtils.isEmpty(thumb)) {
                            File[] files = new File(folder).listFiles(new PictureFilter());
                            // The count is the number of files PictureFilter accepts on disk, not
                            // the number of media rows. For example, 5 files with 3 indexed rows
                            // gives a count of 5.
                            size = files != null ? files.length : 0;
                            GalleryListModel model = new GalleryListModel();
                            model.path = folder;
                            model.count = size;
                            model.thumbnail = thumb;
                            arrayList.add(model);
                            hashSet.add(folder);
                        }
                    }
                } while (cursor.moveToPrevious());
            }
            hashSet.clear();
            try {
                cursor.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e2) {
            }
        }
        return arrayList;
    }

    /**
     * Nothing runs until something subscribes. Each subscription runs a new scan on the io
     * scheduler and delivers the result on the Android main thread.
     */
    public static Observable observeGalleryFolders(ContentResolver resolver) {
        return Observable.create(new GalleryFoldersOnSubscribe(resolver)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
