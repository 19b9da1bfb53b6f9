package obdanex.model;

/**
 * One gallery folder: its path, the number of pictures in it and the path of its thumbnail.
 */
public class GalleryListModel {
    public String path;
    public int count;
    public String thumbnail;
}
