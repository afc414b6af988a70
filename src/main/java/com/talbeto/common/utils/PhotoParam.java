/*
 * Options of the page's take / select photo call, parsed by JSApi from
 * {"crop", "compressSize", "compressQuality", "format": "png"|"jpg"}: crop asks for a crop step,
 * compressSize is the shorter side the photo is shrunk to, compressQuality the 0-100 encoder
 * quality, format the encoding (png when absent). camera is set by BaseActivity to the source.
 */
package com.talbeto.common.utils;

public class PhotoParam {
    private Boolean crop;
    private Integer compressSize;
    private Integer compressQuality;
    private String format;
    private boolean camera;

    public Boolean getCrop() {
        return crop;
    }

    public Integer getCompressSize() {
        return compressSize;
    }

    public Integer getCompressQuality() {
        return compressQuality;
    }

    public String getFormat() {
        return format;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }
}
