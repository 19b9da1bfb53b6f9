package obdanex.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the picture files of a folder.
 */
public class PictureFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isFile() && Utils.isPicture(file.getName());
    }
}
