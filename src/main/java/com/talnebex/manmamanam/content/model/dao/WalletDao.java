/*
 * Declares wallet calls: listing wallets, applying charge and discount codes, fetching credit
 * options, and building invoices by id, charge card or custom amount. It also covers checkout from
 * the wallet or through a gateway id, and paged transaction history. Invoice calls return
 * PaymentMethodOptions, which the checkout calls then act on by invoice id.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.PaymentAction;
import com.talnebex.manmamanam.content.common.entity.CheckoutInvoiceFromWalletResponse;
import com.talnebex.manmamanam.content.common.entity.CreditTransaction;
import com.talnebex.manmamanam.content.common.entity.DiscountCodeResponse;
import com.talnebex.manmamanam.content.common.entity.IncreaseCreditOptions;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.VoucherResponse;
import com.talnebex.manmamanam.content.common.entity.Wallet;

import java.util.List;

public interface WalletDao {

    List<Wallet> getMyWallets();

    VoucherResponse applyCreditChargeCode(long walletId, String voucherCode);

    DiscountCodeResponse applyDiscountCode(long invoiceId, String discountCode);

    IncreaseCreditOptions getIncreaseCreditOptions(long walletId);

    PaymentMethodOptions getInvoiceById(long invoiceId);

    /**
     * Wallet id and amount are boxed Long values here and in getCustomChargeInvoice, so null can
     * be passed.
     */
    PaymentMethodOptions getChargeCardInvoice(Long walletId,Long amount);

    PaymentMethodOptions getCustomChargeInvoice(Long walletId,Long amount);

    CheckoutInvoiceFromWalletResponse checkoutInvoiceFromWallet(long invoiceId);

    /**
     * Takes both the invoice id and a gateway id, unlike checkoutInvoiceFromWallet, which takes
     * only the invoice id.
     */
    PaymentAction checkout(long invoiceId, long gatewayId);

    /**
     * Takes a boxed wallet id and lastId, so either can be null.
     */
    List<CreditTransaction> getTransactionHistory(Long walletId,Long lastId);
}
