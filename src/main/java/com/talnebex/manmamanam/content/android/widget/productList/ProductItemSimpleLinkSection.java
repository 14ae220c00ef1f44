/*
 * Describes a tappable link row: linkType picks what a tap does, and link holds the given id as
 * decimal text, so id 42 gives "42".
 */
package com.talnebex.manmamanam.content.android.widget.productList;

public class ProductItemSimpleLinkSection extends ProductListSection {

    public static final int TYPE_LINK_FULL_DESCRIPTION = 1;

    public String link;
    int linkType;

    @Override
    public int getType() {
        return TYPE_SIMPLE_LINK;
    }

    public ProductItemSimpleLinkSection(int linkType, long id){
        this.link = String.valueOf(id);
        this.linkType = linkType;
    }
}
