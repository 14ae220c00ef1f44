/*
 * Serves as the base dialog for the payment-info screens. Its constructor records an analytics
 * checkout-start event for the invoice and stores the invoice id in preferences, all before any
 * subclass sets fields or builds its layout. Subclasses pass in the same invoice and set up their
 * own views afterwards.
 */
package com.talnebex.manmamanam.content.android.module.wallet.payment;

import android.app.Dialog;
import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;

import java.math.BigDecimal;
import java.util.Currency;

public abstract class PaymentInfoDialog extends Dialog {

    public PaymentInfoDialog(Context context, Invoice invoice) {
        super(context);
        // All steps share one try block, so a failure at any step skips the steps after it,
        // including the preference save. A null Items list is one example. Such a failure never
        // stops the dialog from being built.
        try {
            StartCheckoutEvent event = new StartCheckoutEvent();
            event.putTotalPrice(BigDecimal.valueOf(invoice.FixedPrice))
                    .putCurrency(Currency.getInstance("IRR"))
                    .putItemCount(invoice.Items.size())
                    .putCustomAttribute("UnitName", invoice.PriceUnit);
            // Each MoreInfo pair becomes a custom attribute, and a null or empty list adds none.
            if(invoice.MoreInfo != null && !invoice.MoreInfo.isEmpty()) {
                for (Invoice.InfoPair p : invoice.MoreInfo) {
                    event.putCustomAttribute(p.Key, p.Value);
                }
            }
            Answers.getInstance().logStartCheckout(event);
            ApplicationContext.getInstance().saveInPreferences("PREF_INVOICE_TO_CHECKOUT", String.valueOf(invoice.Id), false);
        } catch (Exception e) {
            if (UserConfig.DEBUG_MODE)
                e.printStackTrace();
            Log.w("PaymentCheckout", "Unable to log checkout event.");
        }
    }
}
