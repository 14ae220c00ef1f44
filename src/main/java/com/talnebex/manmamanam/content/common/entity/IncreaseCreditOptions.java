/*
 * Options for adding credit: preset charge cards, whether redeem codes and custom amounts are
 * allowed, the custom amount's bounds, and two action strings.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

public class IncreaseCreditOptions extends StandardEntity {
    public List<CreditCard> chargeCards;
    public boolean isRedeemCodeAvailable;
    public boolean isCustomChargeAvailable;
    public long minimumCustomCharge;
    public long maximumCustomCharge;
    public String DCCAction;
    public String CCCAction;
}
