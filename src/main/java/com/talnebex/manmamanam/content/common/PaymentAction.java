/*
 * Entity adding public type, parameter and hint fields to StandardEntity.
 */
package com.talnebex.manmamanam.content.common;

import com.talnebex.manmamanam.content.common.entity.StandardEntity;

public class PaymentAction extends StandardEntity
{
    public int Type;
    public String Parameter;
    public String Hint;
}
