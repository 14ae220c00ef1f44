/*
 * Handles wallet operations (transaction history, payment-method and invoice lookups, discount and
 * charge codes, wallet lists, checkout) by forwarding each public call's arguments unchanged to a
 * remote WalletDao and returning its result as is. The DAO is fetched once in the constructor.
 * Private builders create in-memory sample data instead. The transaction builder keeps its
 * position in the count and time fields, so each call continues the previous page until a lastId
 * of -1 restarts it.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.PaymentAction;
import com.talnebex.manmamanam.content.common.entity.CheckoutInvoiceFromWalletResponse;
import com.talnebex.manmamanam.content.common.entity.CreditCard;
import com.talnebex.manmamanam.content.common.entity.CreditTransaction;
import com.talnebex.manmamanam.content.common.entity.DiscountCodeResponse;
import com.talnebex.manmamanam.content.common.entity.IncreaseCreditOptions;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.VoucherResponse;
import com.talnebex.manmamanam.content.common.entity.Wallet;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.WalletDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteWalletDaoImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class  WalletService extends AbsService {

    /**
     * Set once in the constructor; every public method delegates to it.
     */
    private WalletDao remoteDao;

    /**
     * Id of the next sample transaction; each call to getSampleCreditTransactions advances it by
     * 10.
     */
    int count = 0;
    /**
     * Millisecond timestamp for the next sample transaction; it only moves forward.
     */
    private long time = 1480000000000L;

    public WalletService()
    {
        // daoManager comes from AbsService; the remote server type selects the network-backed
        // implementation.
        remoteDao = daoManager.getDao(RemoteWalletDaoImpl.class, ServerType.REMOTE);
    }
    public List<CreditTransaction> getTransactionHistory(Long walletId, Long lastId) {
        return remoteDao.getTransactionHistory(walletId, lastId);
    }

    /**
     * A charge card id is resolved through the charge-card invoice call, while getPaymentMethods
     * below sends a free amount to the custom-charge call.
     */
    public PaymentMethodOptions getChargeCardPaymentMethods(Long walletId, Long chargeCardId) {
        return remoteDao.getChargeCardInvoice(walletId, chargeCardId);
    }

    public PaymentMethodOptions getPaymentMethods(Long walletId, Long amount) {
        return remoteDao.getCustomChargeInvoice(walletId, amount);
    }

    public IncreaseCreditOptions getIncreaseCreditOptions(long walletId)
    {
        return remoteDao.getIncreaseCreditOptions(walletId);
    }

    public PaymentMethodOptions getInvoiceById(long invoiceId)
    {
        return remoteDao.getInvoiceById(invoiceId);
    }

    /**
     * Unlike checkout, no payment gateway id is sent, only the invoice.
     */
    public CheckoutInvoiceFromWalletResponse checkoutInvoiceFromWallet(long invoiceId)
    {
        return remoteDao.checkoutInvoiceFromWallet(invoiceId);
    }

    /**
     * Builds three cards with ids 0, 1 and 2, each with a 482 by 290 banner and media ids -1, -2
     * and -3. Both custom charge and redeem code are enabled.
     */
    private IncreaseCreditOptions getSampleIncreaseCreditOptions() {
        IncreaseCreditOptions increaseCreditOptions = new IncreaseCreditOptions();
        List<CreditCard> creditCardList = new ArrayList<>();
        for (int i =0; i< 3; i++)
        {
            CreditCard creditCard = new CreditCard();
            creditCard.Id = i;
            creditCard.Banner = new Media();
            creditCard.Banner.Info.height = 290;
            creditCard.Banner.Info.width = 482;
            creditCardList.add(creditCard);
        }
        creditCardList.get(0).Banner.mediaUrl = "http://media.example/file/5.jpg";
        creditCardList.get(0).Banner.MediaId = -1L;
        creditCardList.get(1).Banner.mediaUrl = "http://media.example/file/10.jpg";
        creditCardList.get(1).Banner.MediaId = -2L;
        creditCardList.get(2).Banner.mediaUrl = "http://media.example/file/20.jpg";
        creditCardList.get(2).Banner.MediaId = -3L;
        increaseCreditOptions.isCustomChargeAvailable = true;
        increaseCreditOptions.isRedeemCodeAvailable = true;
        increaseCreditOptions.chargeCards = creditCardList;
        return increaseCreditOptions;
    }

    public DiscountCodeResponse applyDiscountCode(long invoiceId, String discountCode)
    {
        return remoteDao.applyDiscountCode(invoiceId, discountCode);
    }

    public VoucherResponse applyCreditChargeCode(long walletId, String chargeCode)
    {
        return remoteDao.applyCreditChargeCode(walletId, chargeCode);
    }

    public List<Wallet> getMywWallets() {
        return remoteDao.getMyWallets();
    }

    /**
     * Seeding Random with lastId makes the same lastId give the same deposit pattern and date
     * gaps. Example: a call with -1 yields ids 0 to 9 and sets count to 10, and the next call
     * yields 10 to 19.
     */
    private List<CreditTransaction> getSampleCreditTransactions(Long lastId) {
        if (lastId == -1)
        {
            count = 0;
            time = 1480000000000L;
        }
        Random rnd = new Random(lastId);
        ArrayList<CreditTransaction> transactions = new ArrayList<>();
        for (int i = count; i < count + 10; i = i + 1) {
            CreditTransaction transaction = new CreditTransaction();
            transaction.Amount = 10000L;
            boolean deposit;
            // nextInt() can be negative, so the remainder is 0, 1 or -1, and only even values
            // become deposits.
            if ((rnd.nextInt() % 2) == 0)
                deposit = true;
            else
                deposit = false;
            if (deposit) {
                transaction.Description = "خرید کارت اعتباری 10000 تومانی";
                // The flag is ORed into the Type the new transaction already holds: 1 for deposits
                // and 2 otherwise.
                transaction.Type |= 1;
            } else {
                transaction.Description = "درخواست مشاوره از سارا محمدی به مدت 10 دقیقه و 30 ثانیه";
                transaction.Type |= 2;
            }
            transaction.PayDate = new Date(time);
            // The gap is 0 to 49 whole days, so two transactions can share a date. The 24L keeps
            // the product in long: 49 days is 4,233,600,000 ms, which is past the int maximum.
            time = time + (rnd.nextInt(50) * 24L * 60 * 60 * 1000);
            transaction.Id = i;
            transactions.add(transaction);
        }
        count = count + 10;

        return transactions;
    }

    private List<Wallet> getSampleWallets() {
        List<Wallet> wallets = new ArrayList<>();
        Wallet wallet = new Wallet();
        // The balance falls between -30000 and 29999, so negative balances occur.
        wallet.Balance = new Random(System.currentTimeMillis()).nextInt(60000) - 30000;
        wallets.add(wallet);
        return wallets;
    }

    public PaymentAction checkout(long invoiceId, long payGateId) {
        return remoteDao.checkout(invoiceId, payGateId);
    }
}
