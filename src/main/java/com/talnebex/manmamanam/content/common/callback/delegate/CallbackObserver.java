/*
 * Receives an event id from CallbackCenter plus the poster's arguments.
 */
package com.talnebex.manmamanam.content.common.callback.delegate;

public interface CallbackObserver
{
    public void callback(int key, Object... params);
}
