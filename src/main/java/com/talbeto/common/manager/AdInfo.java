/*
 * What a video ad event carries: the kind of source that played it and its placement code.
 */
package com.talbeto.common.manager;

public class AdInfo {
    private int type;
    private String code;

    public AdInfo(int type, String code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AdInfo{type=" + type + ", code=" + code + "}";
    }
}
