package com.taltanix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The saved searches list as last received from the server, kept in one file so the screen can
 * show it before the server answers.
 */
public class SavedSrchCache {

    public static File getCacheFile(Context context) {
        return new File(context.getCacheDir(), "savedsearches.json");
    }

    public static JSONArray readCache(File file) throws IOException, JSONException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            return new JSONArray(new String(bytes, 0, read, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    public static void writeCache(Context context, String json) throws IOException {
        FileOutputStream out = new FileOutputStream(getCacheFile(context));
        try {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
