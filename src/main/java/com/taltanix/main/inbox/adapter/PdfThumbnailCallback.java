/*
 * A Kotlin two-argument callback that takes a rendered Bitmap and its File and passes both, with
 * the PDF message view holder, to a PdfPreviewRunnable.
 */
package com.taltanix.main.inbox.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.taltanix.main.inbox.PdfPreviewRunnable;

public final class PdfThumbnailCallback implements Function2 {
    public final ConversationDiscussionAdapter.PDFMessageViewHolder viewHolder;

    public PdfThumbnailCallback(ConversationDiscussionAdapter.PDFMessageViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The casts expect a Bitmap first and a File second; any other type throws
        // ClassCastException.
        Bitmap bitmap = (Bitmap) p1;
        File file = (File) p2;
        // Posting to the main looper means the holder's views are touched on the UI thread,
        // whatever thread calls invoke.
        new Handler(Looper.getMainLooper()).post(new PdfPreviewRunnable(bitmap, viewHolder, file, 2));
        return Unit.INSTANCE;
    }
}
