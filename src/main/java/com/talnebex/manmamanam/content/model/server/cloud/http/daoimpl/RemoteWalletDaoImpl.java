/*
 * Wallet and payment calls over HTTP: transaction history, charge invoices, discount and voucher
 * codes, and invoice checkout. Each method builds a request with the query builder, sends it
 * through serverManager and parses the body with deserializeJson. It then either unwraps a payload
 * or copies fields into a client entity such as PaymentMethodOptions or IncreaseCreditOptions. The
 * discount and voucher methods call processResponse only for outcomes other than success or err
 * 404. The history, wallet list and checkoutInvoiceFromWallet methods return the parsed data
 * without calling processResponse.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.PaymentAction;
import com.talnebex.manmamanam.content.common.entity.CheckoutInvoiceFromWalletResponse;
import com.talnebex.manmamanam.content.common.entity.CreditCard;
import com.talnebex.manmamanam.content.common.entity.CreditTransaction;
import com.talnebex.manmamanam.content.common.entity.DiscountCodeResponse;
import com.talnebex.manmamanam.content.common.entity.IncreaseCreditOptions;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.VoucherResponse;
import com.talnebex.manmamanam.content.common.entity.Wallet;
import com.talnebex.manmamanam.content.model.dao.WalletDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

public class RemoteWalletDaoImpl extends RemoteBaseDaoImpl implements WalletDao {
    /**
     * Both ids are passed unchanged to the query. The transaction list is returned whenever a
     * reply parsed, whatever its success flag.
     */
    @Override
    public List<CreditTransaction> getTransactionHistory(Long walletId, Long lastTransactionId) {
        HttpRequest req = serverManager.getQueryBuilder().getTransactionHistoryQuery(walletId, lastTransactionId);
        String responseStr = serverManager.getResponse(req).body;
        GetTransactionHistoryResponse response = deserializeJson(responseStr, GetTransactionHistoryResponse.class);
        return response != null ? response.transactions : null;
    }

    /**
     * Gives PaymentMethodOptions with the invoice and pay gates only on success, otherwise null.
     */
    @Override
    public PaymentMethodOptions getChargeCardInvoice(Long walletId, Long chargeCardId) {
        HttpRequest req = serverManager.getQueryBuilder().getChargeCardInvoiceQuery(walletId, chargeCardId);
        String responseStr = serverManager.getResponse(req).body;
        GetChargeCardInvoiceResponse response = deserializeJson(responseStr, GetChargeCardInvoiceResponse.class);
        processResponse(response);
        if (response != null && response.isSuccessful) {
            PaymentMethodOptions options = new PaymentMethodOptions();
            options.invoice = response.invoice;
            options.payGateGroups = response.payGateGroups;
            return options;
        }
        return null;
    }

    /**
     * Unlike the other invoice methods, a parsed failure still returns an options object with
     * isSuccessful set to false, so the caller must check that flag. Null means only that nothing
     * parsed.
     */
    @Override
    public PaymentMethodOptions getCustomChargeInvoice(Long walletId, Long amount) {
        HttpRequest req = serverManager.getQueryBuilder().getCustomChargeInvoiceQuery(walletId, amount);
        String responseStr = serverManager.getResponse(req).body;
        GetChargeCardInvoiceResponse response = deserializeJson(responseStr, GetChargeCardInvoiceResponse.class);
        processResponse(response);
        if (response == null) {
            return null;
        }
        PaymentMethodOptions options = new PaymentMethodOptions();
        options.isSuccessful = response.isSuccessful;
        options.invoice = response.invoice;
        options.payGateGroups = response.payGateGroups;
        return options;
    }
    /**
     * Shares the charge card response shape, because an invoice lookup returns the same invoice
     * plus pay gate groups.
     */
    @Override
    public PaymentMethodOptions getInvoiceById(long id) {
        HttpRequest req = serverManager.getQueryBuilder().getInvoiceByIdQuery(id);
        String responseStr = this.serverManager.getResponse(req).body;
        GetChargeCardInvoiceResponse response = deserializeJson(responseStr, GetChargeCardInvoiceResponse.class);
        processResponse(response);
        if (response != null && response.isSuccessful) {
            PaymentMethodOptions options = new PaymentMethodOptions();
            options.invoice = response.invoice;
            options.payGateGroups = response.payGateGroups;
            return options;
        }
        return null;
    }


    /**
     * Returns the parsed entity itself, which can be null, with no processing step.
     */
    @Override
    public CheckoutInvoiceFromWalletResponse checkoutInvoiceFromWallet(long id) {
        HttpRequest req = serverManager.getQueryBuilder().checkoutInvoiceFromWalletQuery(id);
        String responseStr = serverManager.getResponse(req).body;
        CheckoutInvoiceFromWalletResponse checkoutInvoiceFromWalletResponse = deserializeJson(responseStr,CheckoutInvoiceFromWalletResponse.class);
        return checkoutInvoiceFromWalletResponse;
    }

    /**
     * Copies the custom charge limits and the charge cards into a new IncreaseCreditOptions for a
     * successful reply, otherwise returns null.
     */
    @Override
    public IncreaseCreditOptions getIncreaseCreditOptions(long walletId) {
        HttpRequest req = serverManager.getQueryBuilder().getIncreaseCreditOptionsQuery(walletId);
        String responseStr = serverManager.getResponse(req).body;
        GetIncreaseCreditOptionsResponse response = deserializeJson(responseStr, GetIncreaseCreditOptionsResponse.class);
        processResponse(response);
        if (response != null && response.isSuccessful) {
            IncreaseCreditOptions increaseCreditOptions = new IncreaseCreditOptions();
            increaseCreditOptions.isCustomChargeAvailable = response.isCustomChargeAvailable;
            increaseCreditOptions.isRedeemCodeAvailable = response.isRedeemCodeAvailable;
            increaseCreditOptions.minimumCustomCharge = response.minimumCustomCharge;
            increaseCreditOptions.maximumCustomCharge = response.maximumCustomCharge;
            increaseCreditOptions.chargeCards = response.chargeCards;
            return increaseCreditOptions;
        }
        return null;
    }

    /**
     * There are three outcomes. Success or err 404 returns a DiscountCodeResponse with err, msg,
     * the flag and PaymentMethodOptions built from the invoice and pay gates. A 404 therefore
     * arrives with isSuccessful false and err 404. Every other case, including a null parse, goes
     * through processResponse and returns null.
     */
    @Override
    public DiscountCodeResponse applyDiscountCode(long id, String code) {
        HttpRequest req = serverManager.getQueryBuilder().applyDiscountCodeQuery(id, code);
        String responseStr = serverManager.getResponse(req).body;
        GetApplyDiscountCodeResponse response = deserializeJson(responseStr, GetApplyDiscountCodeResponse.class);
        // a 404 result is handed back to the caller instead of being processed as an error
        if (response!=null && (response.isSuccessful || response.err == 404)){
           DiscountCodeResponse discountCodeResponse = new DiscountCodeResponse();
           discountCodeResponse.err = response.err;
           discountCodeResponse.msg = response.msg;
           discountCodeResponse.isSuccessful = response.isSuccessful;
           PaymentMethodOptions options = new PaymentMethodOptions();
           options.invoice = response.invoice;
           options.payGateGroups = response.payGateGroups;
           discountCodeResponse.options = options;
           return discountCodeResponse;
        }
        else{
            processResponse(response);
            return null;
        }
    }

    /**
     * A success or 404 reply is turned into a VoucherResponse. Because the amount, transaction id
     * and balance are primitive longs, they read as 0 unless the body supplies them. A 404 reply
     * therefore reports chargeAmount 0 and newBalance 0.
     */
    @Override
    public VoucherResponse applyCreditChargeCode(long walletId, String code) {
        HttpRequest req = serverManager.getQueryBuilder().applyCreditChargeCodeQuery(walletId, code);
        String responseStr = serverManager.getResponse(req).body;
        GetVoucherResponse response = deserializeJson(responseStr, GetVoucherResponse.class);
        // a 404 result is handed back to the caller instead of being processed as an error
        if (response != null && (response.isSuccessful || response.err==404)) {
            VoucherResponse voucherResponse = new VoucherResponse();
            voucherResponse.err = response.err;
            voucherResponse.msg = response.msg;
            voucherResponse.isSuccessful = response.isSuccessful;
            voucherResponse.chargeAmount = response.chargeAmount;
            voucherResponse.transactionId = response.transactionId;
            voucherResponse.newBalance = response.newBalance;
            return voucherResponse;
        }
        else {
            processResponse(response);
            return null;
        }
    }

    /**
     * Returns the wallet list from any parsed reply.
     */
    @Override
    public List<Wallet> getMyWallets() {
        HttpRequest req = serverManager.getQueryBuilder().getMyWalletsQuery();
        String responseStr = serverManager.getResponse(req).body;
        GetMyWalletsResponse response = deserializeJson(responseStr, GetMyWalletsResponse.class);
        return response != null ? response.wallets : null;
    }

    /**
     * Sends the chosen invoice and pay gate and returns the PaymentAction from the reply, or null
     * when nothing parsed.
     */
    @Override
    public PaymentAction checkout(long invoiceId, long payGateId) {
        HttpRequest req = serverManager.getQueryBuilder().getInvoiceCheckoutQuery(invoiceId,payGateId);
        String responseStr = serverManager.getResponse(req).body;
        InvoiceCheckoutResponse response = deserializeJson(responseStr, InvoiceCheckoutResponse.class);

        processResponse(response);
        return response != null ? response.paymentAction : null;
    }


    public static class GetTransactionHistoryResponse extends SimpleResponse {
        public List<CreditTransaction> transactions;
    }
    public static class GetMyWalletsResponse extends SimpleResponse {
        public List<Wallet> wallets;
    }

    public static class GetChargeCardInvoiceResponse extends SimpleResponse {
        public Invoice invoice;
        public List<PayGateGroup> payGateGroups;
    }

    /**
     * Same fields as GetChargeCardInvoiceResponse, read by applyDiscountCode to rebuild the
     * payment options after a code is applied.
     */
    public static class GetApplyDiscountCodeResponse extends SimpleResponse {
        public Invoice invoice;
        public List<PayGateGroup> payGateGroups;
    }
    public static class GetVoucherResponse extends SimpleResponse {
        public long chargeAmount;
        public long transactionId;
        public long newBalance;
    }

    /**
     * The primitive fields keep Java's default false or 0 unless the body sets them.
     * getIncreaseCreditOptions copies them as they are.
     */
    public static class GetIncreaseCreditOptionsResponse extends SimpleResponse {
        public boolean isCustomChargeAvailable;
        public boolean isRedeemCodeAvailable;
        public long minimumCustomCharge;
        public long maximumCustomCharge;
        public List<CreditCard> chargeCards;
    }
    public static class InvoiceCheckoutResponse extends SimpleResponse {
        public PaymentAction paymentAction;
    }

}
