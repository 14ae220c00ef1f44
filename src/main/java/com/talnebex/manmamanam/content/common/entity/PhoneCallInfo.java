package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

public class PhoneCallInfo extends CallInfo
{

    public String PhoneNumber;

    /**
     * Per the note, show this to users rather than PhoneNumber.
     */
    public String HumanPhoneNumber; // USE IN CLIENT INSTEAD OF ORIGINAL PHONE NUMBER

    public String DistinctId;

    public int MaxCallTime;

    public boolean CanCall;

    public TimeTable TimeTable;

    public List<String> UserPhoneNumbers;

    public int Method; //1 = Call out/ 2 = Call in

    /**
     * Values for Method.
     */
    public static final int METHOD_CALL_OUT = 1;
    public static final int METHOD_CALL_IN = 2;

}
