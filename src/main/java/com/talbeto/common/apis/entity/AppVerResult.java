/*
 * The backend's newest app version for the channel.
 */
package com.talbeto.common.apis.entity;

public class AppVerResult {
    private String ver;
    private String url;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
