/*
 * Adds no members to SimpleLinkListItem, so it carries exactly the inherited data under its own
 * type.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.talnebex.manmamanam.content.common.widget.SimpleLinkListItem;

public class Hierarchy extends SimpleLinkListItem {
}
