/*
 * Media store queries that return picture file paths, newest first by date_modified. One query
 * returns the pictures in a folder and the other returns recent pictures. Each query has an
 * Observable wrapper that runs it on the io scheduler and delivers on the main thread.
 */
package obdanex.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import obdanex.utils.Utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PictureTask{

    /**
     * Rows are matched by the folder's last path segment against bucket_display_name, so
     * same-named folders such as "/a/Camera" and "/b/Camera" both contribute. The result is an
     * empty list, never null, when no cursor is returned.
     */
    public static ArrayList queryPicturesInFolder(ContentResolver resolver, String bucketName) {
        String folder = new File(bucketName).getName();
        String[] projection = {"_data"};
        ArrayList arrayList = new ArrayList();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name =?", new String[]{folder}, "date_modified");
        if (cursor != null) {
            if (cursor.moveToLast()) {
                do {
                    // With a one-column projection, this column index resolves to the _data
                    // column.
                    String picture = cursor.getString(cursor.getColumnIndex(projection[0]));
                    if (picture == null) {
                        // continue jumps to the moveToPrevious condition, so the cursor still
                        // moves on past a null path.
                        continue;
                    }
                    File file = new File(picture);
                    // Rows whose file is gone from disk, or that fail Utils.isPicture, are skipped.
                    if (file.exists() && Utils.isPicture(file.getName())) {
                        arrayList.add(picture);
                    }
                } while (cursor.moveToPrevious());
            }
            // The cursor is closed only after the whole loop finishes, and only when the query
            // returned one.
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Unlike queryPicturesInFolder, this returns null when the query gives no cursor, and it does
     * not check that the files still exist on disk.
     */
    public static ArrayList queryRecentPictures(ContentResolver resolver) {
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "mime_type=? or mime_type=? or mime_type=?", new String[]{"image/jpg", "image/jpeg", "image/png"}, "date_modified");

        ArrayList arrayList = null;
        if (cursor != null) {
            arrayList = new ArrayList();
            if (cursor.moveToLast()) {
                do {
                    String picture = cursor.getString(0);
                    if (!TextUtils.isEmpty(picture)) {
                        arrayList.add(picture);
                    }
                } while (arrayList.size() < 30 && cursor.moveToPrevious());
            }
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
     * The query runs only when subscribed, on the io scheduler, and its result is delivered on the
     * Android main thread.
     */
    public static Observable observePicturesInFolder(ContentResolver resolver, String str) {
        return Observable.create(new FolderPicturesOnSubscribe(resolver, str)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each subscription runs a new recent-pictures query on the io scheduler and delivers it on
     * the main thread.
     */
    public static Observable observeRecentPictures(ContentResolver resolver) {
        return Observable.create(new RecentPicturesOnSubscribe(resolver)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
