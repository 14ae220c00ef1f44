/*
 * Plain holder for an invoice: a key, line items, extra key/value info, a paid flag, a generation
 * date as a long, the user, and fixed-price details. Each Item carries its type, reference id,
 * amount, pricing, final price, tax and discount. InfoPair is the string key/value pair used both
 * on the invoice and on its items.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

public class Invoice extends StandardEntity {
    public String InvoiceKey;
    public List<Item> Items;
    public List<InfoPair> MoreInfo;
    public boolean IsPaid;
    public long Id;
    public long GenerationDate;
    public User User;
    public long FixedPriceValidUntil;
    /**
     * This is a boxed Long, so unlike the primitive price fields it can be null when no value is
     * given.
     */
    public Long WalletFixPrice;
    public String PriceUnit;
    public long FixedPrice;

    public static class Item extends StandardEntity {
        public long Id;
        public int ItemType;
        public long ItemRefId;
        public long Amount;
        public String Title;
        public List<InfoPair> MoreInfo;
        public Media Icon;
        public Price Pricing;
        public long FinalPrice;
        public long Tax;
        public long Discount;
    }

    public static class InfoPair extends StandardEntity {
        public String Key;
        public String Value;
    }
}
