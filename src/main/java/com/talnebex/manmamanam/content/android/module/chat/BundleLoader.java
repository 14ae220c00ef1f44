/*
 * Loads a SectionBundle for a key and is Serializable, so a loader can travel inside fragment
 * arguments.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import com.talnebex.manmamanam.content.common.widget.SectionBundle;

import java.io.Serializable;

public interface BundleLoader extends Serializable{
    SectionBundle loadBundle(String key);
}
