/*
 * Lazily creates one shared instance that serves as the monitor for parameter signing.
 */
package com.minenix.http;

public class RequestLocker {
    private static RequestLocker _inst;

    public static synchronized RequestLocker inst() {
        if (_inst == null) {
            _inst = new RequestLocker();
        }
        return _inst;
    }
}
