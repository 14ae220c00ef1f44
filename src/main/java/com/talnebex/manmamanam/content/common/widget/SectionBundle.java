/*
 * An ordered list of list sections that also carries a bundle-wide title, description, cover media
 * and share text. Its constructors match ArrayList's.
 */
package com.talnebex.manmamanam.content.common.widget;

import com.talnebex.manmamanam.content.common.entity.Media;

import java.util.ArrayList;
import java.util.Collection;

public class SectionBundle extends ArrayList<ListSection>{

    public String title;
    public String description;
    public Media cover;
    public String shareInfo;

    /**
     * Sets the starting capacity only; the bundle still starts empty.
     */
    public SectionBundle(int capacity) {
        super(capacity);
    }

    public SectionBundle() {
    }

    public SectionBundle(Collection<? extends ListSection> collection) {
        super(collection);
    }
}
