/*
 * Jackson target for a wallet checkout result: error code, message, success flag and follow-up
 * action.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;
import com.talnebex.manmamanam.content.common.widget.ClickAction;

public class CheckoutInvoiceFromWalletResponse extends StandardEntity
{
    public int err;
    public String msg;
    public boolean isSuccessful;
    /**
     * Parsed by the custom deserializer in EntityUtils, not by default mapping.
     */
    @JsonDeserialize(using = EntityUtils.CustomJsonClickActionDeserializer.class)
    public ClickAction action;
}
