/*
 * Stand-in for the Xiaomi game-center SDK exit callback; not the vendor's code. Code 10001 means
 * the user confirmed leaving the game.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
