/*
 * Contract for a video ad that is loaded, checked and shown.
 */
package com.talbeto.common.manager;

public interface HddVideo {
    String getCode();

    String getSub_type();

    boolean isReady();

    void load();

    void destroy();

    void show();
}
