/*
 * What a video ad event carries: the kind of source that played it and its placement code, as
 * its toString shows them.
 */
package com.talbeto.common.manager;

public class AdInfo {
    private int type;
    private String code;

    public AdInfo(int type, String code) {
        this.type = type;
        this.code = code;
    }

    @Override
    public String toString() {
        return "AdInfo{type=" + type + ", code=" + code + "}";
    }
}
