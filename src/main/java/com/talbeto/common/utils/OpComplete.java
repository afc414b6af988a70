/*
 * Callback that receives one result value of type T when an operation finishes.
 */
package com.talbeto.common.utils;

public interface OpComplete<T> {
   void complete(T data);
}
