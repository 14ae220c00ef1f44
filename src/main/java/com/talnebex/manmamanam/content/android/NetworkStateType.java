/*
 * Lists three connection states: connected, disconnected and connecting.
 */
package com.talnebex.manmamanam.content.android;

/**
 * The connection state a screen shows.
 */
public enum NetworkStateType
{
    CONNECTED, DISCONNECTED, CONNECTING
}
