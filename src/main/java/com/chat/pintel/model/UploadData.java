/*
 * Pairs an image file path with its Bitmap. Both start null and are set independently, so either
 * one may be present without the other.
 */
package com.chat.pintel.model;

import android.graphics.Bitmap;

public class UploadData {

    private String pathofImage;
    private Bitmap bitmap;

    public String getPathofImage() {
        return pathofImage;
    }

    public void setPathofImage(String pathofImage) {
        this.pathofImage = pathofImage;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


}
