/*
 * Tests the drawer's credit screen, which @Before opens for a returning user. The activity and its
 * decor view are kept in fields for both tests. One test goes through a charge card's invoice: it
 * takes a discount code, opens the bank gateway, which leaves the invoice unpaid, and then pays by
 * a dialled code. The other tests the voucher field against codes the backend does or does not
 * know. Backend state is read back through WalletService.
 */
package com.talnebex.manmamanam.content.android.module.wallet;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.GhadamBeGhadamActivity;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.WalletService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Increasing the wallet's credit from the drawer: a charge card's invoice, a discount code, the
 * bank gateway, and a voucher.
 */
public class WalletTest extends BackendTest
{
    private GhadamBeGhadamActivity activity;
    private View window;

    @Before
    public void openIncreaseCredit() throws Exception
    {
        returningUser();
        activity = Screen.start();
        window = activity.getWindow().getDecorView();
        Screen.tap(Screen.drawer(activity), "افزایش اعتبار");
        Screen.settle(activity, 1500);
    }

    @Test
    public void cardInvoiceTakesADiscountCodeAndTheBankGatewayLeavesItUnpaid() throws Exception
    {
        // The cover view opens the charge card's invoice, worth 100000 rial by its title.
        Screen.tap(window.findViewById(R.id.coverView));
        Screen.settle(activity, 1500);
        assertNotNull(Screen.scrollTo(window, "افزایش اعتبار ۱۰۰۰۰۰ ریال"));

        ((EditText) window.findViewById(R.id.txtInputCode)).setText("OFF10");
        Screen.tap(window, "ثبت کد");
        Screen.settle(activity, 1000);
        // The code's result comes in a dialog. It is dismissed before the invoice is checked
        // again.
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(answer.getWindow().getDecorView()).contains("عملیات موفق"));
        answer.dismiss();
        // The discount shown on the invoice is written with a thousands separator.
        assertTrue(Screen.texts(window).toString().contains("۱۰,۰۰۰"));

        Screen.tap(window, "درگاه بانکی");
        Screen.settle(activity, 500);
        View bank = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screen.tap(bank.findViewById(R.id.btnPay));
        Screen.settle(activity, 1500);
        // The bank gateway opens as an ACTION_VIEW intent. Its "invoice" query parameter names the
        // invoice.
        Intent gateway = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        long invoiceId = Long.parseLong(gateway.getData().getQueryParameter("invoice"));
        // Opening the gateway alone must leave the invoice unpaid on the backend.
        assertFalse(new WalletService().getInvoiceById(invoiceId).invoice.IsPaid);

        // by a USSD code on a phone with a dialer: the dialled code names the invoice
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        // Robolectric's package manager starts with no other apps, so a dialer with an ACTION_DIAL
        // filter for tel: URIs is registered here.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        Screen.tap(window, "کد دستوری");
        Screen.settle(activity, 500);
        View ussd = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first payment gate in the grid is chosen before paying.
        Screen.tap(((GridView) ussd.findViewById(R.id.payGatesLayout)).getChildAt(0));
        Screen.tap(ussd.findViewById(R.id.btnPay));
        // The dialled URI is decoded before comparison, because '#' comes encoded in it. The
        // dialled code ends with the invoice id followed by '#'.
        assertEquals("tel:*780*1*" + invoiceId + "#", Uri.decode(shadowOf(activity).getNextStartedActivity().getDataString()));
    }

    @Test
    public void voucherCreditsOnlyWhenTheServerKnowsIt() throws Exception
    {
        RecyclerView options = window.findViewById(R.id.creditOptionsListView);
        // The voucher field sits in the last item of the RecyclerView, which is scrolled into view
        // before its EditText is looked up.
        options.scrollToPosition(options.getAdapter().getItemCount() - 1);
        Screen.settle(activity, 300);
        ((EditText) window.findViewById(R.id.codeChargeInput)).setText("NOPE-1");
        Screen.tap(window, "شارژ");
        Screen.settle(activity, 1500);
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("کد شارژ معتبر نیست."));
        // An unknown code shows the invalid-code message and leaves the first wallet's balance at
        // 0.
        assertEquals(0, new WalletService().getMywWallets().get(0).Balance);

        // The voucher is registered on the backend only now, so the same field must now credit the
        // wallet: 50000 rial in the message and in the balance.
        backend.addVoucher("GIFT-50", 50000);
        ((EditText) window.findViewById(R.id.codeChargeInput)).setText("GIFT-50");
        Screen.tap(window, "شارژ");
        Screen.settle(activity, 1500);
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("اعتبار شما 50000 ریال افزایش یافت."));
        assertEquals(50000, new WalletService().getMywWallets().get(0).Balance);
    }
}
