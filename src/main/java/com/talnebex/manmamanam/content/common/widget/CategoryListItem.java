/*
 * A detailed list item subtype with no added fields, inheriting DetailedListItem's equality.
 */
package com.talnebex.manmamanam.content.common.widget;

public class CategoryListItem extends DetailedListItem {}
