/*
 * Shows a dialog for requesting a consultation call to a phone number the user picks or types. It
 * takes a CallInfo that must be a PhoneCallInfo, fills in the title, price, credit-time text and a
 * phone-number field, and wires the buttons to a CallInfoElementClickListener. Pressing call sends
 * the RefId and a digits-only number to the listener and puts the button into an animated calling
 * state. The owner then calls performCallFailed to restore the button, or performCallSucceeded to
 * swap the action area for the info area. The hint toast is posted once on construction and again
 * on each info-button press.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.ctoast.CToast;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.CallInfoElementClickListener;
import com.talnebex.manmamanam.content.android.module.chat.widgets.TypingDotsDrawable;
import com.talnebex.manmamanam.content.android.widget.EditSpinner;
import com.talnebex.manmamanam.content.common.entity.CallInfo;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;

class ConsultationCallInInfoDialog extends Dialog
{
    private CallInfoElementClickListener onItemElementClickListener;
    private PhoneCallInfo callInfo;
    private Context context;
    /**
     * Animated drawable shown to the left of the call button text while a request is pending,
     * tinted with the app's main colour; the call click starts it and performCallFailed stops it.
     */
    private final TypingDotsDrawable typingDotsDrawable;
    /**
     * Hidden during init; only performCallSucceeded shows it, hiding callActionsLayout at the same
     * time.
     */
    private TextView callInfoLayout;
    private ViewGroup callActionsLayout;
    private TextView btnCallTxt;

    ConsultationCallInInfoDialog(Context context, CallInfo callInfo, CallInfoElementClickListener onItemElementClickListener)
    {
        super(context);
        // A transparent window background means only the inflated layout draws, not the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run before init, because Android rejects window features requested after
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        // Throws ClassCastException unless the caller passes a PhoneCallInfo.
        this.callInfo = (PhoneCallInfo) callInfo;
        this.onItemElementClickListener = onItemElementClickListener;
        init();
        // Built after init, but it is only read by the call click listener and performCallFailed,
        // and both run after construction.
        typingDotsDrawable = new TypingDotsDrawable(ContextCompat.getColor(getContext(), R.color.appMainColor));
    }

    private void init()
    {
        setContentView(R.layout.dialog_consultation_call_in_info);
        final TextView title = (TextView) findViewById(R.id.consultation_title);
        final View callInfoView = findViewById(R.id.cardView);
        callInfoLayout = (TextView) findViewById(R.id.callInfoLayout);
        callActionsLayout = (ViewGroup) findViewById(R.id.callActionsLayout);

        // Start with the actions visible and the post-call info hidden; performCallSucceeded later
        // flips both.
        callInfoLayout.setVisibility(View.GONE);
        callActionsLayout.setVisibility(View.VISIBLE);
        View closeButton = findViewById(R.id.optionHeader);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        final View infoBtn = findViewById(R.id.infoBtn);
        TextView txtMaxCallTime = (TextView) findViewById(R.id.txtMaxCallTime);
        TextView itemPriceView = (TextView) findViewById(R.id.itemPrice);
        final EditSpinner editPhoneNumberView = (EditSpinner) findViewById(R.id.editPhoneNumber);
        final View btnCall = findViewById(R.id.btnCall);
        btnCallTxt = (TextView) findViewById(R.id.btnCallTxt);
        TextView chargeAccountBtn = (TextView) findViewById(R.id.chargeAccountBtn);


        title.setText(callInfo.Title);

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
        // The first stored number prefills the field with the cursor at its end, and all the
        // numbers become the dropdown choices. With fewer than two numbers, or none at all, the
        // dropdown is disabled. If the first entry is null or empty, the field stays blank and no
        // adapter is set.
        if (callInfo.UserPhoneNumbers != null && !callInfo.UserPhoneNumbers.isEmpty())
        {
            String defaultPhoneNumber = callInfo.UserPhoneNumbers.get(0);
            if (defaultPhoneNumber != null && !defaultPhoneNumber.isEmpty())
            {
                editPhoneNumberView.setText(defaultPhoneNumber);
                editPhoneNumberView.setSelection(defaultPhoneNumber.length());
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, callInfo.UserPhoneNumbers);
                editPhoneNumberView.setAdapter(adapter);
            }
            if (callInfo.UserPhoneNumbers.size() < 2)
                editPhoneNumberView.disableDropDown();
        }
        else
            editPhoneNumberView.disableDropDown();

        chargeAccountBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemElementClickListener.requestToChargeButtonClicked();
                dismiss();
            }
        });

        // When calling is allowed the button sends the request. Otherwise no click listener is
        // set, and if the time table is closed, the charge button is repurposed below.
        if (callInfo.CanCall)
            btnCall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // keep digits only
                    String phoneNumber = editPhoneNumberView.getText().toString().trim().replaceAll("[^\\d]", "");
                    if (phoneNumber != null && !phoneNumber.isEmpty())
                    {
                        onItemElementClickListener.requestToCallButtonClicked(callInfo.RefId, phoneNumber);

                        // The button stays in this calling state until performCallFailed restores
                        // it or performCallSucceeded hides the whole actions area.
                        btnCallTxt.setText(R.string.isCalling);
                        btnCallTxt.setCompoundDrawablesWithIntrinsicBounds(typingDotsDrawable, null, null, null);
                        typingDotsDrawable.start();
                    }
                    else
                        Toast.makeText(context, "شماره تماس را وارد نمایید.", Toast.LENGTH_SHORT).show();
                }
            });
        else
        {
            // The schedule is checked against ApplicationContext's NTP time. This replaces the
            // charge listener set above, so in this state the button opens the time table instead
            // of requesting a charge.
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
        infoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInfo();
            }
        });
        // MaxCallTime is in minutes. Above 60 shows a fixed sentence; from 1 to 60 inserts the
        // number, so 45 builds the sentence with 45 before persianNumbers runs over the whole
        // text. Zero or less shows a fixed message, disables the call button and dims its text.
        if (callInfo.MaxCallTime > 0)
        {
            if (callInfo.MaxCallTime > 60)
                txtMaxCallTime.setText(Utils.persianNumbers("با اعتبار فعلی می\u200cتوانید بیش از ۱ ساعت مشاوره بگیرید."));
            else
                txtMaxCallTime.setText(Utils.persianNumbers("با اعتبار فعلی می\u200cتوانید " + callInfo.MaxCallTime + "دقیقه مشاوره بگیرید."));
        }
        else
        {
            txtMaxCallTime.setText("اعتبار شما برای دریافت مشاوره کافی نیست، لطفا حساب خود را شارژ کنید.");
            btnCall.setEnabled(false);
            btnCallTxt.setTextColor(0xFFCCCCCC);
        }
        // Shows the hint once, as soon as the dialog is built.
        showInfo();
    }

    /**
     * Posts to the shared application handler instead of showing directly, so the toast appears
     * only when that handler processes the message.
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

    /**
     * Called by the owner when the call request fails: it stops the animation, removes it from the
     * button and restores the request text so the user can try again.
     */
    public void performCallFailed()
    {
        typingDotsDrawable.stop();
        btnCallTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        btnCallTxt.setText(R.string.requestToCall);
    }

    /**
     * Called by the owner on success: it hides the phone field and buttons and shows the call-info
     * area that init left hidden.
     */
    public void performCallSucceeded()
    {
        callInfoLayout.setVisibility(View.VISIBLE);
        callActionsLayout.setVisibility(View.GONE);
    }
}
