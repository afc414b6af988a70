/*
 * Stand-in for the Xiaomi game-center SDK billing callback; not the vendor's code. Code 0 means
 * paid, any other code not paid.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
