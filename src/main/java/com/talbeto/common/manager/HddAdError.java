/*
 * A video ad load or playback error, carrying the SDK's message, as its toString shows it.
 */
package com.talbeto.common.manager;

public class HddAdError {
    private String message;

    public HddAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "HddAdError{" + message + "}";
    }
}
