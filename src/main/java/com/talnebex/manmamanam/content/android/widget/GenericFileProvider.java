/*
 * Subclasses FileProvider unchanged, giving it a class name in this package.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
