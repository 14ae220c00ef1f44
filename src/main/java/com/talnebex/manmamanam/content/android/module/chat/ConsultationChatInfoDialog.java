/*
 * Shows a dialog for a chat consultation. It takes a CallInfo that must be a ChatInfo, shows its
 * title, hint and price, and gives one enter button one of two fixed labels depending on
 * IsPurchased. The enter button reports the chat's RefId to the CallInfoElementClickListener
 * whether or not chatting is allowed, and it leaves the dialog open. The hint is also shown as a
 * toast on construction and on each info press.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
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
import com.talnebex.manmamanam.content.common.entity.ChatInfo;

class ConsultationChatInfoDialog extends Dialog
{
    private CallInfoElementClickListener onItemElementClickListener;
    private ChatInfo callInfo;
    private Context context;

    ConsultationChatInfoDialog(Context context, CallInfo callInfo, CallInfoElementClickListener onItemElementClickListener)
    {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requested before init, because the setContentView inside init would make a later feature
        // request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        // Throws ClassCastException unless the caller passes a ChatInfo.
        this.callInfo = (ChatInfo) callInfo;
        this.onItemElementClickListener = onItemElementClickListener;
        init();
    }

    private void init()
    {
        setContentView(R.layout.consultation_chat_info_layout);
        final TextView title = (TextView) findViewById(R.id.consultation_title);
        final View callInfoView = findViewById(R.id.cardView);
        // The expand icon is hidden and the header is forced visible, because the header acts as
        // the close button here.
        findViewById(R.id.expandIcon).setVisibility(View.GONE);
        View closeButton = findViewById(R.id.optionHeader);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        TextView hint = (TextView) findViewById(R.id.hint);
        final View infoBtn = findViewById(R.id.infoBtn);
        TextView itemPriceView = (TextView) findViewById(R.id.itemPrice);

        hint.setText(callInfo.Hint);
        TextView enterBtn = (TextView) findViewById(R.id.enterBtn);
        title.setText(callInfo.Title);
        // A positive amount shows as persianNumbers of the price, a zero-width non-joiner and the
        // unit; zero or less shows a fixed label, and a null Price shows a dimmed fixed label.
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
        // Appends a fixed suffix in parentheses to whatever price text was just set, so a free or
        // unknown label also gets the suffix.
        if (callInfo.IsPurchased)
        {
            final String priceViewString = itemPriceView.getText().toString();
            itemPriceView.setText(String.format("%s (خریداری شده)", priceViewString));
            enterBtn.setText("ورود");
        }
        else
            enterBtn.setText("خرید");

        // CanChat only changes the text colour; the click listener below is attached in both
        // cases.
        if (!callInfo.CanChat)
            enterBtn.setTextColor(0xFFCCCCCC);
        else
            enterBtn.setTextColor(ContextCompat.getColor(context, R.color.settingsMainColor));

        enterBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is not dismissed here, unlike the charge and close actions in these
                // dialogs, so it stays open after the listener is told.
                onItemElementClickListener.enterButtonClicked(callInfo.RefId);
            }
        });

        callInfoView.setVisibility(View.VISIBLE);
        infoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInfo();
            }
        });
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
