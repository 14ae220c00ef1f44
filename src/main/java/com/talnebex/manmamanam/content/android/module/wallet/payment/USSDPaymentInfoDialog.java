/*
 * Shows a payment dialog for USSD gates chosen from a grid. Each gate is wrapped with a selected
 * flag. Clicking an item selects one wrapper and shows its Action.Parameter as the USSD code,
 * along with its HintMessage. If that code is non-null and some activity can handle a dial intent
 * for it, the pay button is wired to open the dialer and close the dialog. Otherwise the pay
 * button is hidden and its container is made invisible. Construction ends by clicking position 0,
 * so the first gate starts out selected.
 */
package com.talnebex.manmamanam.content.android.module.wallet.payment;

import android.content.Context;
import android.content.Intent;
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

public class USSDPaymentInfoDialog extends PaymentInfoDialog {
    private Invoice invoice;
    private PayGateGroup payGateGroup;
    private MediaController mediaController = MediaController.getInstance();
    /**
     * Kept so the click listeners can resolve and start the dial intent.
     */
    private Context context;
    private PayGate selectedPayGate = null;

    public USSDPaymentInfoDialog(Context context, final Invoice invoice, PayGateGroup payGateGroup) {
        super(context, invoice);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This must precede setContentView in init(), since Android refuses window features after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.invoice = invoice;
        this.payGateGroup = payGateGroup;
        this.context = context;
        init();

    }

    /**
     * Builds the views and wires up the grid. It needs at least one gate, because the closing
     * preselection reads PayGates.get(0). That simulated click passes a null view, which the
     * listener never reads.
     */
    private void init(){
        setContentView(R.layout.dialog_ussd_payment_info);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        TextView hintMessage = (TextView) findViewById(R.id.hintMessage);
        ImageView methodIconView = (ImageView) findViewById(R.id.methodIcon);
        View closeBtn = findViewById(R.id.optionHeader);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView paymentValueTxt = (TextView) findViewById(R.id.paymentValue);
        TextView ussdCodeView = (TextView) findViewById(R.id.ussdCode);
        final View btnPay = findViewById(R.id.btnPay);
        final View btnPayLayout = findViewById(R.id.payBtnLayout);
        title.setText(payGateGroup.Name);
        paymentValueTxt.setText(String.format("%s‌%s", Utils.persianNumbers(String.valueOf(invoice.FixedPrice)), "تومان"));
        // Unlike the SMS dialog, this loads the icon without checking it for null.
        mediaController.loadImage(methodIconView, payGateGroup.Icon);

        final List<PayGateWrapper> payGateWrappers = new ArrayList<>();
        for (final PayGate payGate : payGateGroup.PayGates) {
            payGateWrappers.add(new PayGateWrapper(false, payGate));
        }
        final ImageAdapter adapter = new ImageAdapter(getContext(), payGateWrappers);
        GridView payGatesLayout = (GridView) findViewById(R.id.payGatesLayout);
        payGatesLayout.setAdapter(adapter);
        payGatesLayout.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id)
            {

                // A single pass marks only the clicked position as selected and clears all others.
                // Only the clicked gate updates the code, the hint and the pay button.
                for (int i = 0; i < payGateWrappers.size(); i++) {
                    PayGateWrapper payGate = payGateWrappers.get(i);
                    if (i == position) {
                        selectedPayGate = payGate.payGate;
                        ussdCodeView.setText(payGate.payGate.Action.Parameter);
                        hintMessage.setText(payGate.payGate.HintMessage);
                        payGate.selected = true;
                        // A null code leaves nothing to dial, so the pay button is hidden instead.
                        if (payGate.payGate.Action.Parameter != null) {
                            // Utils.ussdToCallableUri converts the code into a URI for
                            // ACTION_DIAL. That action opens the dialer with the number filled in
                            // and does not place the call.
                            final Intent intent = new Intent(Intent.ACTION_DIAL)
                                    .setData(Utils.ussdToCallableUri(payGate.payGate.Action.Parameter));

                            // resolveActivity returns null when no installed app handles the
                            // intent. In that case the button is hidden, so startActivity is never
                            // called with an unhandled intent.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                // Each later selection that reaches this branch replaces the
                                // listener, so the button dials the code of the gate selected in
                                // that click.
                                btnPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(intent);
                                        dismiss();
                                    }
                                });
                            } else {
                                btnPay.setVisibility(View.GONE);
                                // INVISIBLE keeps the container's space in the layout, while GONE
                                // takes the button itself out of the layout.
                                btnPayLayout.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            btnPay.setVisibility(View.GONE);
                            btnPayLayout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        payGate.selected = false;
                    }
                }
                // Makes the grid rebind every item so that the changed selected flags are drawn.
                adapter.notifyDataSetChanged();
            }
        });
        // Preselect the first gate
        payGatesLayout.performItemClick(null, 0, payGateGroup.PayGates.get(0).Id);
    }
}
