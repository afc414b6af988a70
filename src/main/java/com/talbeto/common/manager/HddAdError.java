/*
 * A video ad load or playback error, carrying the SDK's message.
 */
package com.talbeto.common.manager;

public class HddAdError {
    private String message;

    public HddAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HddAdError{" + message + "}";
    }
}
