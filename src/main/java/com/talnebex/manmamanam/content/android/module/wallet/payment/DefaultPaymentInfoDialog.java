/*
 * Shows a payment summary dialog for an invoice using one gate group. The parent constructor logs
 * the checkout first. This constructor then makes the window background transparent, removes the
 * title bar and fills the layout. The group supplies the title and icon, while only the first gate
 * in the group supplies the hint text.
 */
package com.talnebex.manmamanam.content.android.module.wallet.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup.PayGate;

public class DefaultPaymentInfoDialog extends PaymentInfoDialog {
    private Invoice invoice;
    private PayGateGroup payGateGroup;
    private MediaController mediaController = MediaController.getInstance();

    public DefaultPaymentInfoDialog(Context context, final Invoice invoice, PayGateGroup payGateGroup) {
        super(context,invoice);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This must run before setContentView in init(), because Android rejects window feature
        // requests once content is set. That is why init() is called last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.invoice = invoice;
        this.payGateGroup = payGateGroup;
        init();

    }

    /**
     * Binds the inflated views to the invoice and gate group. It expects payGateGroup.PayGates to
     * hold at least one gate, since get(0) on an empty list throws IndexOutOfBoundsException.
     */
    private void init(){
        setContentView(R.layout.dialog_default_payment_info);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        ImageView methodIconView = (ImageView) findViewById(R.id.methodIcon);
        // The header view serves as the close control, and tapping it dismisses the dialog.
        View closeBtn = findViewById(R.id.optionHeader);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView paymentValueTxt = (TextView) findViewById(R.id.paymentValue);
        TextView description = (TextView) findViewById(R.id.description);
        title.setText(payGateGroup.Name);
        PayGate payGate = payGateGroup.PayGates.get(0);
        // The price text is invoice.FixedPrice turned into a string, passed through
        // Utils.persianNumbers, and then joined to a fixed unit label by the format string.
        paymentValueTxt.setText(String.format("%s‌%s", Utils.persianNumbers(String.valueOf(invoice.FixedPrice)), "تومان"));
        description.setText(payGate.HintMessage);
        mediaController.loadImage(methodIconView, payGateGroup.Icon);
    }
}
