/*
 * Empty class with no fields or methods; it does not extend StandardEntity.
 */
package com.talnebex.manmamanam.content.common.entity;

public class ShopCategory
{
}
