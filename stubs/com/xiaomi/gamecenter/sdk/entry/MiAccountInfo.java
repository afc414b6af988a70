/*
 * Stand-in for the Xiaomi game-center SDK signed-in account; not the vendor's code. Holds the
 * store uid only.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String uid;

    public MiAccountInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
