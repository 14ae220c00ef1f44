/*
 * Dialog that shows an invoice's price and the payment gates of one gate group, lets the user pick
 * a gate and starts checkout through the wallet service. The constructor sets the window options,
 * stores invoice and group, then calls init, which builds the whole view from those fields. The
 * chosen gate is kept in selectedPayGate and mirrored into the wrappers' selected flags that the
 * grid adapter draws, and the pay button reads selectedPayGate. Checkout runs on a CAsyncTask and,
 * depending on the returned action's Type, either opens its Parameter as a URI or shows its Hint.
 */
package com.talnebex.manmamanam.content.android.module.wallet.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.ImageAdapter;
import com.talnebex.manmamanam.content.common.PaymentAction;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.service.WalletService;

import java.util.ArrayList;
import java.util.List;

public class BankPaymentInfoDialog extends PaymentInfoDialog
{

    /**
     * Kept for the toasts and the activity start that happen later in click and task callbacks.
     */
    private Context context;
    private PayGateGroup payGateGroup;
    private MediaController mediaController = MediaController.getInstance();
    private Invoice invoice;
    private WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
    /**
     * Null until a gate is chosen; init preselects the first gate, so it requires
     * payGateGroup.PayGates to hold at least one gate.
     */
    private PayGateGroup.PayGate selectedPayGate = null;

    public BankPaymentInfoDialog(Context context, Invoice invoice, PayGateGroup payGateGroup)
    {
        super(context, invoice);
        this.invoice = invoice;
        // A fully transparent background, so only the layout's own drawing is visible around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // requestWindowFeature has to come before setContentView, which is why init runs only
        // after this call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.payGateGroup = payGateGroup;
        init();
    }

    private void init()
    {
        setContentView(R.layout.dialog_bank_payment_info);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        ImageView methodIconView = (ImageView) findViewById(R.id.methodIcon);
        View headerView = findViewById(R.id.optionHeader);
        // Tapping the header row closes the dialog.
        headerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BankPaymentInfoDialog.this.dismiss();
            }
        });
        TextView paymentValueTxt = (TextView) findViewById(R.id.paymentValue);
        // The invoice's FixedPrice is the amount shown; its digits pass through
        // Utils.persianNumbers and are joined to a fixed unit string.
        long paymentValue = this.invoice.FixedPrice;
        View btnPay = findViewById(R.id.btnPay);
        title.setText(payGateGroup.Name);
        paymentValueTxt.setText(String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(paymentValue)),
                "\u062a\u0648\u0645\u0627\u0646"));
        btnPay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checkout starts only once a gate is selected; otherwise the user gets the
                // select_pay_gate message.
                if (selectedPayGate != null)
                {
                    new CAsyncTask<Void, Void, PaymentAction>()
                    {
                        @Override
                        protected PaymentAction doInBackground(Void... params)
                        {
                            // Runs in the background with the invoice Id and the selected gate's
                            // Id, as read when the task runs.
                            return walletService.checkout(invoice.Id, selectedPayGate.Id);
                        }

                        @Override
                        protected void onPostExecute(PaymentAction paymentAction)
                        {
                            // A null action produces a short fixed error toast and nothing else.
                            if (paymentAction == null)
                                Toast.makeText(context, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u062a\u0635\u0627\u0644 " +
                                        "\u0628\u0647 " +
                                        "\u0633\u0631\u0648\u0631!", Toast.LENGTH_SHORT).show();
                            else
                            {
                                switch (paymentAction.Type)
                                {
                                    // Type 1 carries a URI in Parameter, opened with an
                                    // ACTION_VIEW intent; any other type only shows the Hint text
                                    // in a long toast.
                                    case 1:
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentAction
                                                .Parameter));
                                        context.startActivity(intent);
                                        break;
                                    default:
                                        Toast.makeText(context, paymentAction.Hint, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }.execute();
                } else Toast.makeText(context, context.getString(R.string.select_pay_gate), Toast.LENGTH_SHORT).show();
            }
        });

        mediaController.loadImage(methodIconView, payGateGroup.Icon);

        // Every gate starts unselected; the preselection at the end of init marks the first one.
        final List<ImageAdapter.PayGateWrapper> payGateWrappers = new ArrayList<ImageAdapter.PayGateWrapper>();
        for (PayGateGroup.PayGate payGate : payGateGroup.PayGates)
            payGateWrappers.add(new ImageAdapter.PayGateWrapper(false, payGate));
        final ImageAdapter adapter = new ImageAdapter(getContext(), payGateWrappers);
        GridView payGatesLayout = (GridView) findViewById(R.id.payGatesLayout);
        // Column count is the screen width divided by dp(80), minus one and capped at 4, then
        // capped again by the number of gates. Example: a width of 1080 with dp(80) of 240 gives 4
        // by integer division, minus 1 gives 3, and with 2 gates the grid gets 2 columns.
        int maxWidthCol = Math.min(AndroidUtilities.getScreenWidth() / AndroidUtilities.dp(80) - 1, 4);
        int numCol = Math.min(payGateWrappers.size(), maxWidthCol);
        payGatesLayout.setNumColumns(numCol);

        payGatesLayout.setAdapter(adapter);
        payGatesLayout.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Single selection: the clicked index is marked and stored, every other wrapper is
                // cleared, then the grid redraws.
                for (int j = 0; j < payGateWrappers.size(); j++)
                {
                    ImageAdapter.PayGateWrapper payGate = payGateWrappers.get(j);
                    if (j == i)
                    {
                        selectedPayGate = payGate.payGate;
                        payGate.selected = true;
                    } else
                        payGate.selected = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // A simulated click on position 0 preselects the first gate through the listener above,
        // which ignores the null view and the id argument.
        payGatesLayout.performItemClick(null, 0, payGateGroup.PayGates.get(0).Id);
    }
}
