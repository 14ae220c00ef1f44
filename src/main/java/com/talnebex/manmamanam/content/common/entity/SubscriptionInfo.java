/*
 * Holds a subscribed flag with free-text details and a hint string.
 */
package com.talnebex.manmamanam.content.common.entity;

public class SubscriptionInfo extends StandardEntity
{

    public boolean IsSubscribed;

    public String SubscriptionDetails;

    public String Hint;

}
