package com.talnebex.manmamanam.content.common.widget;

/**
 * Adds no fields; compares as a DetailedListItem.
 */
public class SingleGridListItem extends DetailedListItem {}
