/*
 * Declares a generic one-method callback that hands back an operation's result.
 */
package com.talbeto.common.db;

public class DbHelper {
    private static final String TAG = "DbHelper";

    public interface OpComplete<T> {
        public void complete(final T obj);
    }
}
