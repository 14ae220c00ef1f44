/*
 * Callbacks that report whether billing setup, a purchase or a consume succeeded.
 */
package com.talnebex.manmamanam.billing;

public interface IABResponseListener {
    void onSetupFinished(boolean success);

    void onPurchaseFinished(boolean success);

    void onConsumeFinished(boolean success);
}
