/*
 * A detailed list item that also carries a background color string.
 */
package com.talnebex.manmamanam.content.common.widget;

public class PurchaseListItem extends DetailedListItem {
    public String bgColor;
}
