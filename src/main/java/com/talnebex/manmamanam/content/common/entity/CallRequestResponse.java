/*
 * Carries a call request's outcome as a success flag plus message.
 */
package com.talnebex.manmamanam.content.common.entity;

public class CallRequestResponse extends StandardEntity{
    public boolean isSuccessful;
    public String msg;
}
