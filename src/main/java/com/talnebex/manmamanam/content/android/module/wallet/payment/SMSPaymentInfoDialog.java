/*
 * Shows a payment dialog whose gates are chosen from a grid. Each gate is wrapped in a
 * PayGateWrapper with a selected flag. Clicking an item marks exactly one wrapper as selected,
 * shows that gate's Action.Parameter as the phone number and its HintMessage as the description,
 * and redraws the grid. The pay button and its layout are hidden, so the dialog only shows
 * details. Construction ends by simulating a click on position 0, which makes the first gate the
 * chosen one.
 */
package com.talnebex.manmamanam.content.android.module.wallet.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.ImageAdapter;
import com.talnebex.manmamanam.content.android.module.content.ImageAdapter.PayGateWrapper;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup.PayGate;

import java.util.ArrayList;
import java.util.List;

public class SMSPaymentInfoDialog extends PaymentInfoDialog {
    private Invoice invoice;
    private PayGateGroup payGateGroup;
    private MediaController mediaController = MediaController.getInstance();
    /**
     * Holds the gate picked most recently in the grid. It stays null until the preselection click
     * at the end of init() runs.
     */
    private PayGate selectedPayGate = null;

    public SMSPaymentInfoDialog(Context context, final Invoice invoice, PayGateGroup payGateGroup) {
        super(context, invoice);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This has to come before setContentView in init(), because Android refuses window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.invoice = invoice;
        this.payGateGroup = payGateGroup;
        init();

    }

    /**
     * Builds the views and wires up the grid. It needs at least one gate, because the closing
     * preselection reads PayGates.get(0). Passing a null view with that click works only because
     * the listener never reads itemClicked.
     */
    private void init() {
        setContentView(R.layout.dialog_sms_payment_info);
        final TextView title = (TextView) findViewById(R.id.dialog_title);
        final TextView phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        final ImageView methodIconView = (ImageView) findViewById(R.id.methodIcon);
        View closeBtn = findViewById(R.id.optionHeader);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        final TextView paymentValueTxt = (TextView) findViewById(R.id.paymentValue);
        final TextView description = (TextView) findViewById(R.id.description);
        final View btnPay = findViewById(R.id.btnPay);
        View btnPayLayout = findViewById(R.id.payBtnLayout);
        // This screen has no pay action, so the button and its container are removed from the
        // layout.
        btnPayLayout.setVisibility(View.GONE);
        btnPay.setVisibility(View.GONE);
        title.setText(payGateGroup.Name);
        paymentValueTxt.setText(String.format("%s‌%s", Utils.persianNumbers(String.valueOf(invoice.FixedPrice)), "تومان"));

        // A null icon hides the image view rather than loading nothing into it.
        if (payGateGroup.Icon == null) {
            methodIconView.setVisibility(View.GONE);
        } else {
            methodIconView.setVisibility(View.VISIBLE);
            mediaController.loadImage(methodIconView, payGateGroup.Icon);
        }
        // The adapter and the click listener share this list. The listener changes the selected
        // flags, and the adapter reads them when the grid rebinds.
        final List<PayGateWrapper> payGateWrappers = new ArrayList<>();
        for (final PayGate payGate : payGateGroup.PayGates) {
            payGateWrappers.add(new PayGateWrapper(false, payGate));
        }
        final ImageAdapter adapter = new ImageAdapter(getContext(), payGateWrappers);
        GridView payGatesLayout = (GridView) findViewById(R.id.payGatesLayout);
        payGatesLayout.setAdapter(adapter);
        payGatesLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                    long id) {

                // A single pass sets the flag on the clicked position and clears it everywhere
                // else. For example, clicking position 2 of 3 leaves only wrapper 2 true.
                // notifyDataSetChanged then makes the grid redraw with the new flags.
                for (int i = 0; i < payGateWrappers.size(); i++) {
                    PayGateWrapper payGate = payGateWrappers.get(i);
                    if (i == position) {
                        selectedPayGate = payGate.payGate;
                        phoneNumber.setText(payGate.payGate.Action.Parameter);
                        description.setText(payGate.payGate.HintMessage);
                        payGate.selected = true;

                    } else {
                        payGate.selected = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Preselect the first gate
        payGatesLayout.performItemClick(null, 0, payGateGroup.PayGates.get(0).Id);
    }


}
