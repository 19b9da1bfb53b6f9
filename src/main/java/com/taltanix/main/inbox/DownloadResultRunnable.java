/*
 * Runnable with four behaviours chosen by kind. Kind 0, set by the String constructor, downloads
 * pdfUrl with a blocking OkHttp call, so it must run off the main thread. It writes the body to a
 * cache file, renders the first page, and hands bitmap and file to a two-argument callback, or
 * null and null on any failure. Kinds 1 to 3 dismiss a dialog, may show a toast, and report to a
 * one-argument callback: 1 reports an HTTP error response, 2 a saved Uri, and 3 an IOException.
 */
package com.taltanix.main.inbox;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.taltanix.main.inbox.adapter.PdfThumbnailCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Lataa PDF:n välimuistiin ja käsittelee latauksen tulokset dialogissa. */
public final class DownloadResultRunnable implements Runnable {
	public final Object data;
	public final Object callback;
	public final Object context;
	public final Object target;
	public final int kind;

	/**
	 * Used for kinds 1 and 3, where data is the failing Response or the IOException. The kind
	 * passed in must match the data, since run casts without checking.
	 */
	public DownloadResultRunnable(AlertDialog dialog, Context context, Object data, Function1 callback, int kind) {
		this.kind = kind;
		this.target = dialog;
		this.context = context;
		this.data = data;
		this.callback = callback;
	}

	/**
	 * Kind 0 casts the callback to Function2, so the object passed here must also be a Function2
	 * at run time.
	 */
	public DownloadResultRunnable(String target, PdfThumbnailCallback callback, Context context, String data) {
		this.kind = 0;
		this.target = target;
		this.callback = callback;
		this.context = context;
		this.data = data;
	}

	/**
	 * Always yields kind 2. A null uri is allowed and is reported with a toast in run.
	 */
	public DownloadResultRunnable(AlertDialog dialog, Uri uri, Context context, Function1 callback) {
		this.kind = 2;
		this.target = dialog;
		this.data = uri;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() { // Runnable
		switch (this.kind) {
			case 0: {
					String pdfUrl = (String)this.target;
				Function2 callback = (Function2)this.callback;
				Context context = (Context)this.context;
				String fileName = (String)this.data;

				OkHttpClient client = PdfPreviewHelper.httpClient;
				Response response = null;
				File outputFile;
				FileOutputStream outputStream;
				try {
					Log.d("PDF URl", pdfUrl);

	                Request request = new Request.Builder()
                            .url(pdfUrl)
                            .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
                            .build();

					response = PdfPreviewHelper.httpClient.newCall(request).execute();
					// A status outside 200 to 299 closes the response and reports null, null
					// before any file is created.
					if ((!response.isSuccessful())) {
						String errorMessage = response.message();
						Log.e("PdfPreviewHelper", "Failed to download PDF: " + errorMessage);
						response.close();
						callback.invoke(null, null);
						return;
					}

					// Creates the file in the cache directory under fileName, and opening the
					// stream replaces any earlier file with that name.
					outputFile = new File(context.getCacheDir(), fileName);
					outputStream = new FileOutputStream(outputFile);
				} catch (Exception e) {
					e.printStackTrace();
					if (response != null) {
						response.close();
					}
					callback.invoke(null, null);
					return;
				}

				// The whole body is read into memory before writing. A null body makes write
				// throw, which sends control into the failure path below.
				try {
					ResponseBody responseBody = response.body();
					byte[] byteArray = responseBody != null ? responseBody.bytes() : null;
					outputStream.write(byteArray);
				} catch (Throwable th) {
					// Suljetaan virta ja välitetään alkuperäinen virhe eteenpäin
					try {
						// closeFinally closes the stream and attaches any close failure to th as
						// suppressed. Rethrowing then reaches the catch below only when th is an
						// Exception; other throwables leave run.
						CloseableKt.closeFinally(outputStream, th);
						throw th;
					} catch (Exception e) {
						e.printStackTrace();
						callback.invoke(null, null);
						return;
					}
				}
				try {
					// The stream is closed before rendering so the full file is on disk. A
					// rendering failure also ends in null, null.
					CloseableKt.closeFinally(outputStream, null);
					callback.invoke(PdfPreviewHelper.renderFirstPage(outputFile), outputFile);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					callback.invoke(null, null);
					return;
				}
			}
			// Kinds 1 to 3 dismiss a dialog and show toasts, so they must run on the main thread.
			case 1: {
					AlertDialog alertDialog = (AlertDialog)this.target;
				Context context = (Context)this.context;
				Response response = (Response)this.data;
				Function1 callback = (Function1)this.callback;

				alertDialog.dismiss();
				// Example: a 404 response shows "Download error: 404" and passes null to the
				// callback.
				Toast.makeText(context, "Download error: " + response.code(), Toast.LENGTH_LONG).show();
				callback.invoke(null);
				return;
			}
			case 2: {
					AlertDialog alertDialog = (AlertDialog)this.target;
				Context context = (Context)this.context;
				Uri savedUri = (Uri)this.data;
				Function1 callback = (Function1)this.callback;

				alertDialog.dismiss();
				// A null Uri still reaches the callback, but only after the toast.
				if (savedUri == null) {
					Toast.makeText(context, "Failed to get file URI", Toast.LENGTH_LONG).show();
				}

				callback.invoke(savedUri);
				return;
			}
			case 3: {
					AlertDialog alertDialog = (AlertDialog)this.target;
				Context context = (Context)this.context;
				IOException exception = (IOException)this.data;
				Function1 callback = (Function1)this.callback;

				alertDialog.dismiss();
				Toast.makeText(context, "Download error: " + exception.getMessage(), Toast.LENGTH_LONG).show();
				callback.invoke(null);
				return;
			}
			// Any other kind does nothing.
			default:
				return;
		}
	}
}
