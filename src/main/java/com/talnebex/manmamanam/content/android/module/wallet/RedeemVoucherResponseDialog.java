/*
 * Shows the outcome of redeeming a voucher in a dialog with no title bar and a transparent window
 * background. On success it shows the server message, or a default text when the message is empty,
 * plus the charged amount and the new balance, and tells observers to refresh the side drawer. On
 * failure it shows only the message and hides the amount rows.
 */
package com.talnebex.manmamanam.content.android.module.wallet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.VoucherResponse;

public class RedeemVoucherResponseDialog extends Dialog
{
    public RedeemVoucherResponseDialog(Context context, VoucherResponse response)
    {
        super(context);
        // With a transparent window, only the background drawn by the layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, which runs in init(); Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(response);
    }

    private void init(VoucherResponse response)
    {
        setContentView(R.layout.dialog_redeem_voucher_info);
        TextView title = findViewById(R.id.dialog_title);
        TextView valueTxt = findViewById(R.id.valueTxt);
        TextView info = findViewById(R.id.info);
        TextView value = findViewById(R.id.value);
        TextView newBalance = findViewById(R.id.newBalance);
        TextView newBalanceTxt = findViewById(R.id.newBalanceTxt);
        final ImageView icon = (ImageView)this.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);

        if (response.isSuccessful)
        {
            title.setText("عملیات موفق");
            // A null or empty message is replaced by a fixed success text.
            if (response.msg == null || response.msg.isEmpty())
                info.setText("شارژ حساب شما با موفقیت انجام شد.");
            else
                info.setText(response.msg);

            valueTxt.setText("مبلغ شارژ:");
            value.setText(String.valueOf(response.chargeAmount));
            newBalanceTxt.setText("موجودی جدید:");
            newBalance.setText(String.valueOf(response.newBalance));
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.updateSideDrawer);
        }
        else
        {
            title.setText("عملیات ناموفق");
            info.setText(response.msg);
            // In the failure branch all four amount and balance views are hidden, so only the
            // title and message remain.
            valueTxt.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
            newBalanceTxt.setVisibility(View.GONE);
            newBalance.setVisibility(View.GONE);
        }
    }
}
