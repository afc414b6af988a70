/*
 * Stand-in for the X5 web engine's ValueCallback (Tencent TBS; not the vendor's code): receives
 * the value the page asked for, such as the chosen files.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
