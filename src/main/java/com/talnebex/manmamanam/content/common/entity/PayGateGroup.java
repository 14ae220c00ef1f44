/*
 * Groups payment gateways of one kind; the group's Type is meant to match one of the TYPE_
 * constants at the bottom.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.talnebex.manmamanam.content.common.PaymentAction;

import java.util.List;

/**
 * Pojo Class
 */
public class PayGateGroup extends StandardEntity
{
    public String Name;
    public int Type;
    public List<PayGate> PayGates;
    public Media Icon;
    public long Id;

    //  DTO Class
    public static class PayGate extends StandardEntity
    {
        public Media Icon;
        /**
         * Boxed Long, unlike the group's primitive Id, so it is null when a payload omits it.
         */
        public Long Id;
        public String Name;
        public String HintMessage;
        public boolean IsAvailable;
        public PaymentAction Action;
    }

    /**
     * Values for the group's Type field; any Type outside 1 to 5 matches none of them.
     */
    public static final  int TYPE_BANK = 1;
    public static final int TYPE_USSD=2;
    public static final int TYPE_SMS=3;
    public static final int TYPE_TRANSFER=4;
    public static final int TYPE_CHARKHONEH_SDK=5;

}
