/*
 * Shares one image from ImageViewPager in three steps: a blocking loading dialog on the main
 * thread, then a background download of the full-size bitmap that is written as a JPEG into the
 * app cache and turned into a FileProvider content URI, then a share chooser or, with no URI, a
 * toast. Both callers pass the URL read from the share button's tag.
 */
package com.dalvoto.widgets.imagepager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.garvolix.taltanix.R;

import java.io.File;
import java.io.FileOutputStream;

// Lataa kuvan, tallentaa sen välimuistiin ja avaa jakovalinnan.
class ShareImageTask extends AsyncTask<Void, Void, Uri> {

    public Dialog progressDialog;
    public Bitmap bitmap;
    public final ImageViewPager pager;
    public final String imageUrl;

    public ShareImageTask(ImageViewPager imageViewPager, String imageUrl) {
        this.pager = imageViewPager;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new Dialog(pager, com.rey.material.R.style.Material_App);
        progressDialog.setContentView(R.layout.transloading);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so the user cannot dismiss it before onPostExecute does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public final Uri doInBackground(Void... params) {
        Uri uri = null;
        // Glide's blocking get is allowed here because doInBackground runs off the main thread;
        // any failure in download, file write or URI lookup lands in the catch, leaving uri null.
        try {
            // Ladataan kuva samalla Glide-kirjastolla, jota käytetään selaimessa.
            bitmap = Glide.with(pager)
                    .asBitmap()
                    .load(imageUrl)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();

            if (bitmap != null) {
                // Tallennetaan kuva väliaikaisesti sovelluksen cache-hakemistoon.
                File imagePath = new File(pager.getCacheDir(), System.currentTimeMillis() + ".jpg");
                // try-with-resources closes the stream even if compress fails; quality 100 is the
                // highest JPEG setting.
                try (FileOutputStream stream = new FileOutputStream(imagePath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
                // Hankitaan sisältötietojen URI väliaikaisen tiedoston jakamista varten.
                uri = FileProvider.getUriForFile(pager,
                        pager.getString(R.string.file_provider_authority),
                        imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    @Override
    public final void onPostExecute(Uri uri) {
        // When the activity is already finishing the dialog is left undismissed.
        if (progressDialog != null && !pager.isFinishing()) {
            progressDialog.dismiss();
        }

        if (uri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            // The read grant lets the chosen app open the FileProvider URI without access to the
            // cache directory.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pager.startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } else {
            Toast.makeText(pager, pager.getString(R.string.imagenotavail), Toast.LENGTH_SHORT).show();
        }
    }
}
