/*
 * Annotation carrying a single required int, the database version number.
 */
package com.talnebex.manmamanam.content.common;

public @interface DatabaseVersion {
    public int version();
}
