/*
 * Stand-in for the Xiaomi game-center SDK sign-in callback; not the vendor's code. Code 0 means
 * signed in, with the account in info.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo info);
}
