package com.taltanix.main.inbox;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;

/** Lataa PDF-liitteet ja piirtää niiden ensimmäisen sivun esikatseluksi. */
public final class PdfPreviewHelper {
    /** One client for every PDF download, so connections are shared. */
    public static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Renders page one at the page's own size in points, on white, as PDFs may be transparent.
     */
    public static Bitmap renderFirstPage(File file) throws IOException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = null;
        try {
            renderer = new PdfRenderer(descriptor);
            PdfRenderer.Page page = renderer.openPage(0);
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            return bitmap;
        } finally {
            if (renderer != null) {
                renderer.close();
            }
            descriptor.close();
        }
    }
}
