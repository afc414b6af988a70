/*
 * Stand-in for the DSBridge library's CompletionHandler (not the vendor's code): an asynchronous
 * bridge method hands its result to the page through complete.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T data);
}
