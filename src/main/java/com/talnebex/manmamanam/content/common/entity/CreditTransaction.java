/*
 * Plain data holder for one credit transaction: pay date, amount, type, resulting balance and
 * description. Two instances are equal when their Ids match.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.Date;

public class CreditTransaction extends StandardEntity {
    public long Id;
    public Date PayDate;
    public long Amount;
    public int Type;
    public long NewBalance;
    public String Description;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreditTransaction that = (CreditTransaction) o;

        if (Id != that.Id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit Id into an int by XORing its halves, which keeps the hash consistent
        // with equals.
        return (int) (Id ^ (Id >>> 32));
    }

    public static class FlagType {
        public static final int DEPOSIT = 1;
        public static final int WITHDRAW = 2;
    }
}
