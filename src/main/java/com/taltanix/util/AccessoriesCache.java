package com.taltanix.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The accessory groups from the options service, kept as JSON text in the app's files directory.
 */
public class AccessoriesCache {

    public static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), "accessories.json");
    }

    /** Writes the text as the new cache; false when it could not be written. */
    public static boolean saveCache(Context context, String json) {
        try (FileOutputStream out = new FileOutputStream(getCacheFile(context))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void save(Context context, String json) {
        saveCache(context, json);
    }
}
