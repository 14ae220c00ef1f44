/*
 * A simple list item subtype with no added fields, inheriting SimpleListItem's equality.
 */
package com.talnebex.manmamanam.content.common.widget;

public class BannerListItem extends SimpleListItem {}
