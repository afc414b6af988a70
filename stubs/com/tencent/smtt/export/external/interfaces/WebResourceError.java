/*
 * Stand-in for the X5 web engine's WebResourceError (Tencent TBS; not the vendor's code): the
 * error passed with a failed request. Its callers only pass it on.
 */
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
}
