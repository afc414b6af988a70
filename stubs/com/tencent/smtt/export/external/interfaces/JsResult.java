/*
 * Stand-in for the X5 web engine's JsResult (Tencent TBS; not the vendor's code): the answer to
 * a page's alert.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();
}
