/*
 * Runnable whose kind selects among three UI outcomes. Kinds 0 and 1 dismiss a dialog, show a
 * fixed failure toast and give null to a one-argument callback: 0 reports a failed download, and 1
 * a file that could not be saved. Any other kind treats payload as the thumbnail Bitmap, context
 * as a PDFMessageViewHolder and callback as the PDF File. It shows the preview and tags the
 * preview view with the file. All fields are Object and cast in run, so each caller must supply
 * the types its kind expects.
 */
package com.taltanix.main.inbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.imageview.ShapeableImageView;
import com.taltanix.main.inbox.adapter.ConversationDiscussionAdapter;

import java.io.File;

import kotlin.jvm.functions.Function1;

/** Näyttää latausvirheet tai asettaa PDF-esikatselukuvan ja skaalaa näkymän sen kokoiseksi. */
public final class PdfPreviewRunnable implements Runnable {
    public final Object payload;
    public final Object context;
    public final Object callback;
    public final int kind;

    public PdfPreviewRunnable(Object payload, Object context, Object callback, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.context = context;
        this.callback = callback;
    }

    public void run() {
        switch (kind) {
            case 0: {
                AlertDialog alertDialog = (AlertDialog) payload;
                Context context = (Context) this.context;
                Function1 callback = (Function1) this.callback;

                alertDialog.dismiss();
                Toast.makeText(context, "Download failed!", Toast.LENGTH_LONG).show();
                callback.invoke(null);
                return;
            }
            case 1: {
                AlertDialog alertDialog = (AlertDialog) payload;
                Context context = (Context) this.context;
                Function1 callback = (Function1) this.callback;

                alertDialog.dismiss();
                Toast.makeText(context, "Unable to save file!", Toast.LENGTH_LONG).show();
                callback.invoke(null);
                return;
            }
            default: {
                Bitmap thumbBitmap = (Bitmap) payload;
                ConversationDiscussionAdapter.PDFMessageViewHolder holder =
                        (ConversationDiscussionAdapter.PDFMessageViewHolder) context;

                // A null bitmap leaves the layouts and the preview image as they were. The file
                // tag below is still set when the file exists.
                if (thumbBitmap != null) {
                    holder.getLoadAttachmentLayout().setVisibility(View.VISIBLE);
                    holder.getUnloadAttachmentLayout().setVisibility(View.GONE);
                    holder.getTimeText().setVisibility(View.GONE);
                    ShapeableImageView pdfPreview = holder.getPdfPreview();
                    pdfPreview.setImageBitmap(thumbBitmap);
                    // The preview view takes the bitmap's size in pixels. Example: a 300 by 420
                    // bitmap makes the view 300 wide and 420 high, whatever the screen density.
                    ViewGroup.LayoutParams layoutParams = pdfPreview.getLayoutParams();
                    layoutParams.width = thumbBitmap.getWidth();
                    layoutParams.height = thumbBitmap.getHeight();
                    pdfPreview.setLayoutParams(layoutParams);
                }

                File pdfFile = (File) callback;
                // Storing the file as the view's tag keeps it with the preview. A null or missing
                // file leaves any earlier tag in place.
                if (pdfFile != null && pdfFile.exists()) {
                    holder.getPdfPreview().setTag(pdfFile);
                    pdfFile.getAbsolutePath();
                    pdfFile.length();
                }
                return;
            }

        }
    }
}
