/*
 * While a screen is waiting for a code, joins the bodies of a received SMS and sends the first 4
 * to 8 digit number in it to CallbackCenter observers.
 */
package com.talnebex.manmamanam.content.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.talnebex.manmamanam.content.common.callback.CallbackCenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands the one-time code of an incoming SMS to the screen that waits for it
 * (AndroidUtilities.setWaitingForSms) through CallbackCenter.didReceiveSmsCode.
 */
public class SmsReceiver extends BroadcastReceiver
{
    /**
     * Matches a run of 4 to 8 digits standing alone: "Your code is 482913." gives 482913, while a
     * 10-digit run does not match.
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{4,8})\\b");

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!AndroidUtilities.isWaitingForSms() || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
            return;
        StringBuilder body = new StringBuilder();
        // A long message arrives in parts, which are joined before matching so that a code split
        // across parts is still found.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent))
            body.append(message.getMessageBody());
        Matcher code = CODE.matcher(body);
        if (code.find())
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.didReceiveSmsCode, code.group(1));
    }
}
