/*
 * Holds a price with unit, rounding and unit name; PriceNoDiscount is boxed so it can be null when
 * absent.
 */
package com.talnebex.manmamanam.content.common.entity;

/**
 * Pojo Class
 */
public class Price extends StandardEntity
{
    public long Id;
    public long Unit;
    public long Rounding;
    public int Price;
    public String UnitName;
    public Long PriceNoDiscount;

}
