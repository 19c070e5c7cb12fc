// Stand-in for the multipicker library's ChosenFile (CategoryDetailsActivity, BannerAddActivity): a
// picked file as a file on the device.
package com.kbeanie.multipicker.api.entity;

public class ChosenFile {
    private String originalPath;
    private String mimeType;

    /** The file's path. */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The file's mime type, such as image/png. */
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
