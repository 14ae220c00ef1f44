/*
 * Adds a mutable isSelected flag to Media for use in the picker.
 */
package com.talnebex.manmamanam.content.android.widget.picker;

import com.talnebex.manmamanam.content.common.entity.Media;

public class SelectableMedia extends Media {
    public boolean isSelected = false;
}
