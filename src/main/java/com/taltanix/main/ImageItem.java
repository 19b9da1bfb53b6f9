/*
 * Holds one image's full and thumbnail URLs and title, and derives fileName as the text after the
 * last '/' in imageUrl. For example, "img/cars/b.jpg" gives "b.jpg", and a string with no slash is
 * kept whole because lastIndexOf returns -1. A null imageUrl throws inside the try, is caught and
 * printed, and fileName stays null. The width argument is not stored.
 */
package com.taltanix.main;

public class ImageItem {
    public String imageUrl;
    public String thumbnailUrl;
    public String title;
    public String fileName;

    public ImageItem(int width, String imageUrl, String thumbnailUrl, String title) {
        this.imageUrl = imageUrl;
        this.title = title;
        try {
            this.thumbnailUrl = thumbnailUrl;
            fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageItem() {
    }
}
