/*
 * A plain value holder for a wallet's id and balance.
 */
package com.talnebex.manmamanam.content.common.entity;

/**
 * A user's wallet and its balance.
 */
public class Wallet extends StandardEntity
{
    public long Id;
    public long Balance;
}
