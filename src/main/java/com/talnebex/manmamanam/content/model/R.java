package com.talnebex.manmamanam.content.model;

/**
 * Resource ids used by this module, such as the app name
 */
public final class R {
    public static final class string {
        public static final int app_name = 0x7f09004d;
    }
}
