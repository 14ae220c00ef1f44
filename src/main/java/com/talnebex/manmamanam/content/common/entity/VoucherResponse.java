/*
 * Holds a success flag, message text, error code, transaction id, charge amount and new balance as
 * plain fields.
 */
package com.talnebex.manmamanam.content.common.entity;

public class VoucherResponse extends StandardEntity
{
    public boolean isSuccessful;
    public String msg;
    public int err;
    public long transactionId;
    public long chargeAmount;
    public long newBalance;
}
