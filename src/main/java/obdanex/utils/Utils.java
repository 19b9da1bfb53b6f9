package obdanex.utils;

import java.util.Locale;

public class Utils {

    /**
     * True for a jpg, jpeg or png file name or path, the types the picture queries ask for.
     */
    public static boolean isPicture(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }
}
