/*
 * Bundles PayGateGroup lists with an Invoice; isSuccessful starts true unless the payload sets it
 * false.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

/**
 * Pojo Class
 */
public class PaymentMethodOptions extends StandardEntity
{
    public boolean isSuccessful=true;
    public List<PayGateGroup> payGateGroups;
    public Invoice invoice;
}
