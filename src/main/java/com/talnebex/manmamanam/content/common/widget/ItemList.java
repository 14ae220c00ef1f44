/*
 * A list of list items that also carries one layout code, Type, for the whole list. It extends
 * ArrayList, so the items are its own elements and there is no wrapped field. ListSection fills
 * its Items through EntityUtils' custom item-list deserializer rather than Jackson's default list
 * handling. The static constants name the layout codes.
 */
package com.talnebex.manmamanam.content.common.widget;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T extends ListItem> extends ArrayList<T>{

    @JsonIgnore
    public static final int TYPE_HEADER = 0;
    @JsonIgnore
    public static final int TYPE_BANNER = 1;
    @JsonIgnore
    public static final int TYPE_LARGE_IMAGE = 2;
    @JsonIgnore
    public static final int TYPE_SMALL_DETAILED = 3;
    @JsonIgnore
    public static final int TYPE_SMALL_TOPIC = 4;
    @JsonIgnore
    public static final int TYPE_SIMPLE = 5;
    @JsonIgnore
    public static final int TYPE_GRID = 6;
    @JsonIgnore
    public static final int TYPE_ROW_TOPIC = 7;
    /**
     * Each code above 1000 is a base code plus 1000: 1021 pairs with TYPE_LARGE_POST 21, 1009 with
     * LARGE_BANNER 9, 1023 with 23, 1001 with TYPE_BANNER 1, and 1012 with 12.
     */
    @JsonIgnore
    public static final int TYPE_SINGLE_LARGE_POST = 1021;
    @JsonIgnore
    public static final int LARGE_BANNER_SINGLE = 1009;
    @JsonIgnore
    public static final int TYPE_MEDIA_POST = 23;
    @JsonIgnore
    public static final int TYPE_SINGLE_MEDIA_POST = 1023;
    @JsonIgnore
    public static final int TYPE_SMALL_POST = 22;
    @JsonIgnore
    public static final int TYPE_BANNER_SINGLE = 1001;
    @JsonIgnore
    public static final int ADVERTISE = 8;
    @JsonIgnore
    public static final int TYPE_HIERARCHY = 11;
    @JsonIgnore
    public static final int TYPE_COVER = 15;
    @JsonIgnore
    public static final int LARGE_BANNER = 9;
    @JsonIgnore
    public static final int TYPE_TRANS_PROMOTE_SINGLE = 1012;
    @JsonIgnore
    public static final int TYPE_SMALL_CATEGORY = 10;
    @JsonIgnore
    public static final int TYPE_LARGE_POST = 21;
    @JsonIgnore
    public static final int TYPE_TRANS_PROMOTE = 12;
    @JsonIgnore
    public static final int TYPE_TOPIC_ITEM = 20;
    @JsonIgnore
    public static final int TYPE_CATEGORY_ITEM = 24;
    @JsonIgnore
    public static final int TYPE_PURCHASE_ITEM = 25;
    /**
     * The only negative layout code among these constants.
     */
    @JsonIgnore
    public static final int TYPE_SINGLE_PRODUCT = -3;
    @JsonIgnore
    public static final int TYPE_SINGLE_GRID_TOPIC_ITEM = 26;
    @JsonIgnore
    public static final int TYPE_SINGLE_GRID_CATEGORY_ITEM = 27;



    /**
     * The layout code for the whole list. With the no-argument constructor it stays 0, which
     * equals TYPE_HEADER.
     */
    public int Type;

    /**
     * Leaves the list empty and Type at 0.
     */
    public ItemList()
    {

    }

    /**
     * ArrayList's copy constructor copies the given elements into this list and throws
     * NullPointerException if the list is null. Type is set only after the copy.
     */
    public ItemList(int type, List<T> elements){
        super(elements);
        Type = type;
    }


}
