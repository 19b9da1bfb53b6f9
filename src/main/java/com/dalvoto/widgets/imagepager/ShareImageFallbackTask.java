package com.dalvoto.widgets.imagepager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.garvolix.taltanix.R;

// Jakotehtävä ilman aktiviteettia; lataus ja jako eivät voi onnistua.
class ShareImageFallbackTask extends AsyncTask<Void, Void, Uri> {
    /**
     * The dialog is kept in a field so onPostExecute can reach it after the background step.
     */
    public Dialog progressDialog;
    public Bitmap bitmap;

    @Override
    public final Uri doInBackground(Void... params) {
        try {
            bitmap = Glide.with((FragmentActivity) null).asBitmap().load((String) null).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            if (bitmap != null) {
                throw null;
            }
        } catch (Exception e) {
            // Any exception in the fetch is printed and the task returns a null URI.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new Dialog((FragmentActivity) null, com.rey.material.R.style.Material_App);
        progressDialog.setContentView(R.layout.transloading);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses cannot close the dialog while the task runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public final void onPostExecute(Uri uri) {
        if (this.progressDialog != null) {
            throw null;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        // Lets the receiving app read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent.createChooser(shareIntent, "Share Image");
        throw null;
    }
}
