/*
 * Plain data holder with an id, credit, type, value and banner media.
 */
package com.talnebex.manmamanam.content.common.entity;

public class CreditCard extends StandardEntity {
    public long Id;
    public int Credit;
    public int Type;
    public int Value;
    public Media Banner;
}
