/*
 * Reports whether an item is purchased and offers SubscriptionModel choices for post, issue,
 * magazines and subscription, each a title, Price and ClickAction.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.talnebex.manmamanam.content.common.widget.ClickAction;

import java.util.List;

public class PurchaseInfo extends StandardEntity
{
    public boolean IsPurchased;

    public SubscriptionModel PostModel;

    /**
     * MagazineModels is a list, while the other models are single objects.
     */
    public List<SubscriptionModel> MagazineModels;

    public SubscriptionModel IssueModel;

    public SubscriptionModel SubscriptionModel;

    public Media Media;

    public static class SubscriptionModel extends StandardEntity
    {
        public String Title;

        public Price Price;

        public ClickAction Action;



    }
}
