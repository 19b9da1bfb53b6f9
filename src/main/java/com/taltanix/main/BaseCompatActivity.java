/*
 * Base activity for screens that pick pictures or take photos. pickPicture sets up a
 * PictureProcess and a shared ImageLoadTask bound to this activity, then starts
 * PictureChooseActivity for up to max pictures. launchCamera creates a cache file, turns it into a
 * FileProvider URI stored in fileUri, and starts the camera with that URI as output. fileUri is
 * saved and restored with instance state, so it survives activity recreation until the capture
 * result is handled.
 */
package com.taltanix.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.garvolix.taltanix.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obdanex.PictureProcess;
import obdanex.listener.OnPicturePickListener;
import obdanex.task.DefaultImageLoadHandler;
import obdanex.task.ImageLoadTask;
import obdanex.ui.PictureChooseActivity;

public class BaseCompatActivity extends AppCompatActivity {
    /**
     * Replaced on every pickPicture call, and its activity field points back to this activity.
     */
    public PictureProcess pictureProcess;

    /**
     * Set by launchCamera before the camera starts. It may be null if no capture has been started.
     */
    public Uri fileUri;

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // Any failure here is caught and leaves fileUri as it was.
            fileUri = savedInstanceState.getParcelable("file_uri");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null fileUri is stored as null and restored as null.
        outState.putParcelable("file_uri", fileUri);
    }

    public static File createImageFile(AdNewPostActivity activity) {
        // The name has the form JPG_<yyyyMMdd_HHmmss>_.jpg, so two captures within the same second
        // get the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = activity.getCacheDir();
        return new File(storageDir,"JPG_" + timeStamp + "_" + ".jpg");
    }

    public final void pickPicture(int max, OnPicturePickListener listener) {
        pictureProcess = new PictureProcess();
        pictureProcess.aspectX = 1;
        pictureProcess.aspectY = 350;
        pictureProcess.maxSize = 
        350;
        pictureProcess.activity = this;
        // Locked on the class while the static ImageLoadTask.instance is replaced with a task
        // whose handler uses this activity as context.
        synchronized (ImageLoadTask.class) {
            ImageLoadTask task = new ImageLoadTask();
            DefaultImageLoadHandler handler = new DefaultImageLoadHandler();
            handler.context = this;
            task.imageLoadHandler = handler;
            ImageLoadTask.instance = task;
        }
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            getExternalCacheDir();
        } else {
            getCacheDir();
        } 
        // max overwrites the aspectX value set above and serves as the picture limit. When it is
        // zero or negative, nothing is launched and the listener is not stored.
        pictureProcess.aspectX = max;
        if (pictureProcess.aspectX > 0) {
            // A null listener throws only when a picker is actually launched.
            if (listener == null) 
                throw new NullPointerException("OnPicturePickListener == NULL"); 
            pictureProcess.listener = listener;
            Intent intent = new Intent(pictureProcess.activity, PictureChooseActivity.class);
            intent.putExtra("max_picture_count", pictureProcess.aspectX);
            intent.putExtra("title_bar_background", -15285539);
            // Results come back to this activity under request code 1104.
            pictureProcess.activity.startActivityForResult(intent, 1104);
        } 
    }

    public final void launchCamera(ActivityResultLauncher resultLauncher) {
        // Create the capture image intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Save the photo file to FileProvider
            File photoFile = null;
            try {
                // The cast requires this to be an AdNewPostActivity. On any other subclass the
                // exception is caught, photoFile stays null, and the method returns without
                // launching.
                photoFile = createImageFile((AdNewPostActivity) this);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (photoFile != null) {
                // Continue only if the File was successfully created
                fileUri = FileProvider.getUriForFile(this,
                        getString(R.string.file_provider_authority),
                        photoFile);
            } else {
                return;
            }

            // The camera writes the photo to fileUri, which the result handler reads after
            // capture.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            resultLauncher.launch(takePictureIntent);
        } else {
            return;
        }
    }
}
