/*
 * Base for the product page sections, each of which reports a type code through getType. The codes
 * run from -1024 to -1019 and are all distinct, so each section kind has its own value.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import com.talnebex.manmamanam.content.common.widget.ListSection;

public abstract class ProductListSection extends ListSection {

    public static final int TYPE_ITEM_TITLE = -1023;

    public static final int TYPE_SIMPLE_LINK = -1022;

    public static final int TYPE_ITEM_DESCRIPTION = -1021;

    public static final int TYPE_ITEM_RATING = -1020;

    public static final int TYPE_ITEM_SPECIFICATION = -1019;

    public static final int TYPE_MEDIA_LIST_COVER = -1024;

    public abstract int getType();
}
