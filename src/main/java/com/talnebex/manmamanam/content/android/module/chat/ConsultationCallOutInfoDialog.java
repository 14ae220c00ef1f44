/*
 * Shows a dialog for a consultation reached by dialling the consultant's number through the system
 * dialer. It fills the title, distinct id, readable phone number, price and credit-time text from
 * a PhoneCallInfo, and wires the charge and time-table actions to a CallInfoElementClickListener.
 * When calling is allowed, a number exists and a dialer can handle it, the call button opens the
 * dialer prefilled with the number and closes the dialog. Otherwise the number rows are hidden and
 * the hint takes their place. A final credit check can hide more rows and disable calling, and the
 * hint toast is posted on construction and on each info press.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.ctoast.CToast;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.CallInfoElementClickListener;
import com.talnebex.manmamanam.content.common.entity.CallInfo;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;

class ConsultationCallOutInfoDialog extends Dialog
{
    private CallInfoElementClickListener onItemElementClickListener;
    private PhoneCallInfo callInfo;
    private Context context;

    ConsultationCallOutInfoDialog(Context context, CallInfo callInfo, CallInfoElementClickListener onItemElementClickListener)
    {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requested before init, because setContentView inside init would make later
        // window-feature requests fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        // Throws ClassCastException unless the caller passes a PhoneCallInfo.
        this.callInfo = (PhoneCallInfo) callInfo;
        this.onItemElementClickListener = onItemElementClickListener;
        init();
    }

    private void init()
    {
        setContentView(R.layout.dialog_consultation_call_info);
        final TextView title = (TextView) findViewById(R.id.consultation_title);
        final View callInfoView = findViewById(R.id.cardView);
        final View closeButton = findViewById(R.id.optionHeader);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        TextView txtMaxCallTime = (TextView) findViewById(R.id.txtMaxCallTime);
        TextView distinctIdView = (TextView) findViewById(R.id.distinctId);
        TextView itemPriceView = (TextView) findViewById(R.id.itemPrice);
        TextView phoneNumberView = (TextView) findViewById(R.id.phoneNumber);
        final View phoneNumberTitle = findViewById(R.id.phoneNumberTitle);
        final View distinctIdTitle = findViewById(R.id.distinctIdTitle);
        final View infoBtn = findViewById(R.id.infoBtn);
        final View btnCall = findViewById(R.id.btnCall);
        final TextView btnCallTxt = (TextView) findViewById(R.id.btnCallTxt);
        TextView chargeAccountBtn = (TextView) findViewById(R.id.chargeAccountBtn);


        title.setText(callInfo.Title);
        // The else branch below may overwrite this text with the hint.
        distinctIdView.setText(Utils.persianNumbers(callInfo.DistinctId));
        phoneNumberView.setText(callInfo.HumanPhoneNumber);

        // This uses the same price scheme as the call-in dialog: a positive amount plus a
        // zero-width non-joiner plus the unit, a fixed label for zero or less, and a dimmed fixed
        // label for a null Price.
        if (callInfo.Price != null)
        {
            if (callInfo.Price.Price > 0)
                itemPriceView.setText(String.format("%s\u200c%s", Utils.persianNumbers(String.valueOf(callInfo.Price.Price)), callInfo.Price.UnitName));
            else
                itemPriceView.setText("رایگان");
        }
        else
        {
            itemPriceView.setText("نامشخص");
            itemPriceView.setTextColor(0xFFEEEEEE);
        }
        infoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInfo();
            }
        });
        // This is the default charge action; it is replaced by the time-table action below when
        // calling is not possible and the schedule is closed.
        chargeAccountBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemElementClickListener.requestToChargeButtonClicked();
                dismiss();
            }
        });
        // A null PhoneNumber falls into the else branch even when CanCall is true.
        if (callInfo.CanCall && callInfo.PhoneNumber != null)
        {
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not
            // place the call. A null resolveActivity result means no app handles it, so the button
            // is hidden instead of letting startActivity throw.
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + callInfo.PhoneNumber));
            if (intent.resolveActivity(context.getPackageManager()) != null)
            {
                btnCall.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        context.startActivity(intent);
                        dismiss();
                    }
                });
            }
            else
                btnCall.setVisibility(View.GONE);
        }
        else
        {
            // This intent carries no number, so the check only asks whether any dialer exists: if
            // one does, the button is shown disabled with dim text; if not, it is hidden.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            if (intent.resolveActivity(context.getPackageManager()) != null)
            {
                btnCall.setEnabled(false);
                btnCallTxt.setTextColor(0xFFCCCCCC);
            }
            else
                btnCall.setVisibility(View.GONE);
            // Without a callable number, the number and id rows are removed and the id view is
            // reused, up to four lines, to show the hint.
            phoneNumberTitle.setVisibility(View.GONE);
            distinctIdTitle.setVisibility(View.GONE);
            phoneNumberView.setVisibility(View.GONE);
            distinctIdView.setMaxLines(4);
            infoBtn.setVisibility(View.GONE);
            distinctIdView.setText(callInfo.Hint);

            // When the schedule is closed at NTP time, the charge button becomes a time-table
            // button that notifies the listener and closes the dialog.
            if (!callInfo.TimeTable.isOpen(ApplicationContext.getInstance().getNTPTime()))
            {
                chargeAccountBtn.setText("مشاهده جدول زمانی");
                chargeAccountBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onItemElementClickListener.showTimeTableButtonClicked();
                        dismiss();
                    }
                });
            }
        }

        callInfoView.setVisibility(View.VISIBLE);
        // MaxCallTime is in minutes: above 60 gives a fixed sentence, and 1 to 60 inserts the
        // value, so 30 builds the sentence around 30 before persianNumbers converts it.
        if (callInfo.MaxCallTime > 0)
        {
            if (callInfo.MaxCallTime > 60)
                txtMaxCallTime.setText(Utils.persianNumbers("با اعتبار فعلی می\u200cتوانید بیش از ۱ ساعت مشاوره بگیرید."));
            else
                txtMaxCallTime.setText(Utils.persianNumbers("با اعتبار فعلی می\u200cتوانید " + callInfo.MaxCallTime + "دقیقه مشاوره بگیرید."));
        }
        else
        {
            // Insufficient credit overrides the branches above: even the hint placed in
            // distinctIdView is hidden, and the call button is disabled whatever the dialer check
            // decided.
            phoneNumberTitle.setVisibility(View.GONE);
            distinctIdTitle.setVisibility(View.GONE);
            phoneNumberView.setVisibility(View.GONE);
            distinctIdView.setMaxLines(4);
            distinctIdView.setVisibility(View.GONE);
            txtMaxCallTime.setText("اعتبار شما برای دریافت مشاوره کافی نیست، لطفا حساب خود را شارژ کنید.");
            btnCall.setEnabled(false);
            btnCallTxt.setTextColor(0xFFCCCCCC);
        }
        showInfo();
    }

    /**
     * Posts to the shared application handler, so the hint toast appears only when that handler
     * processes the message.
     */
    private void showInfo()
    {
        ApplicationContext.applicationHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CToast.makeText(context, callInfo.Hint, Toast.LENGTH_LONG).show();
            }
        });
    }
}
