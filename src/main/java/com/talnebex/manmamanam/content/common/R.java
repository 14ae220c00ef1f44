package com.talnebex.manmamanam.content.common;

public final class R
{
    public static final class string
    {
        /**
         *  The name of the application
         */
        public static final int app_name                                = 0x7f09004d;
    }

}
