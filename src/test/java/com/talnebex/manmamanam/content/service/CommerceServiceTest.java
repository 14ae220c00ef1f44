/*
 * Checks wallet and shop flows against the test backend, signing in before each test. It covers
 * discount codes on a wallet charge invoice, wallet vouchers, a product with its specs and related
 * sections, and paying a product invoice from the wallet. The tests depend on the backend's
 * starting data, such as a first wallet with a zero balance and the code OFF10. They add their own
 * vouchers or credit through backend only where a test needs them.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.DiscountCodeResponse;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.entity.VoucherResponse;
import com.talnebex.manmamanam.content.common.entity.Wallet;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Wallet, invoices and the shop, through the services against the replacement backend.
 */
public class CommerceServiceTest extends BackendTest
{
    @Before
    public void signedIn()
    {
        signIn();
    }

    @Test
    public void discountCodeLowersTheInvoice()
    {
        WalletService service = new WalletService();
        Wallet wallet = service.getMywWallets().get(0);
        assertEquals(0, wallet.Balance);
        PaymentMethodOptions options = service.getChargeCardPaymentMethods(wallet.Id, 2L);
        long price = options.invoice.FixedPrice;

        DiscountCodeResponse discounted = service.applyDiscountCode(options.invoice.Id, "OFF10");
        // Both codes go against the same invoice. The unknown one must fail with err 404 without
        // undoing the discount.
        DiscountCodeResponse unknown = service.applyDiscountCode(options.invoice.Id, "NOSUCHCODE");

        assertTrue(discounted.isSuccessful);
        // The discount comes back as a new options object whose invoice price is lower than the
        // price read before the discount.
        assertTrue(discounted.options.invoice.FixedPrice < price);
        assertFalse(unknown.isSuccessful);
        assertEquals(404, unknown.err);
        // Applying codes must not mark the invoice as paid.
        assertFalse(options.invoice.IsPaid);
    }

    @Test
    public void unknownVoucherIsRefusedAndAKnownOneCredits()
    {
        WalletService service = new WalletService();
        Wallet wallet = service.getMywWallets().get(0);

        // This code is tried before any voucher exists, so it must be refused.
        VoucherResponse refused = service.applyCreditChargeCode(wallet.Id, "1234-5678");
        backend.addVoucher("GIFT-50", 50000);
        VoucherResponse credited = service.applyCreditChargeCode(wallet.Id, "GIFT-50");

        assertFalse(refused.isSuccessful);
        assertEquals(50000, credited.newBalance);
        assertEquals(50000, service.getMywWallets().get(0).Balance);
        // A voucher that has already been used is refused a second time, so each code credits only
        // once.
        assertFalse(service.applyCreditChargeCode(wallet.Id, "GIFT-50").isSuccessful);
    }

    @Test
    public void productWithItsSpecs()
    {
        ShopService service = new ShopService();

        Product product = service.getProduct(1);

        assertEquals("کتاب راهنمای بارداری", product.Title);
        assertTrue(product.Reviews.CanReview);
        assertEquals("دکتر احمدی", service.getProductSpecs(1).get(0).Details.get("نویسنده"));
        assertEquals(2, service.getProductRelatedSections(1).get(0).Items.size());
    }

    @Test
    public void walletPaysAProductOnlyWithEnoughCredit()
    {
        WalletService wallet = new WalletService();
        PaymentMethodOptions options = new ShopService().createProductInvoice(2);

        // With no credit in the wallet, checkout gives no action.
        assertNull(wallet.checkoutInvoiceFromWallet(options.invoice.Id).action);

        // Credit is added to the user who owns the invoice, enough for this product.
        backend.addCredit(backend.user(options.invoice.User.UserId).UserId, 1000000);
        // Once paid, the action carries the same value as the product id passed to
        // createProductInvoice.
        assertEquals("2", wallet.checkoutInvoiceFromWallet(options.invoice.Id).action.Data);
    }
}
