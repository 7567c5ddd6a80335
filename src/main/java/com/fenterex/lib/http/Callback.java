/*
 * One-method listener that hands a single String result back.
 */
package com.fenterex.lib.http;

public interface Callback {
    void callback(String result);
}
