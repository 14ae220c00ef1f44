/*
 * Describes a call offer by reference id, price, title and hint.
 */
package com.talnebex.manmamanam.content.common.entity;

public class CallInfo extends StandardEntity {
    public long RefId;
    public Price Price;
    public String Title;
    public String Hint;
}
