/*
 * A share picture description as the page sends it (JSON): the background image URL, the size
 * the finished picture is scaled to, and the items drawn on the background in list order.
 */
package com.talbeto.common.manager.share;

import java.util.List;

public class ShareCtl {
    private String backgroundUrl;
    private int size;
    private List<ShareCtlItem> list;

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<ShareCtlItem> getList() {
        return list;
    }

    public void setList(List<ShareCtlItem> list) {
        this.list = list;
    }
}
