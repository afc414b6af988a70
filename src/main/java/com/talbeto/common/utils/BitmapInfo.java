/*
 * A compressed photo as BaseActivity hands it to the page: the encoded bytes and the pixel size
 * of the bitmap they were made from.
 */
package com.talbeto.common.utils;

public class BitmapInfo {
    private byte[] byteArray;
    private int width;
    private int height;

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
