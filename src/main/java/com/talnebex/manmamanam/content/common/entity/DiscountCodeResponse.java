/*
 * Payment options, an error code, a message and a success flag returned for a discount code.
 */
package com.talnebex.manmamanam.content.common.entity;

public class DiscountCodeResponse extends StandardEntity
{
    public PaymentMethodOptions options;
    public int err;
    public String msg;
    public boolean isSuccessful;
}
