/*
 * Stand-in for the X5 web engine's WebResourceRequest (Tencent TBS; not the vendor's code): the
 * request a load error or HTTP error is about.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
