/*
 * Declares four click callbacks for a host to implement; two of them carry a chat id, and one of
 * those also carries text.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

public interface CallInfoElementClickListener
{
    void enterButtonClicked(long chatId);
    void showTimeTableButtonClicked();
    void requestToChargeButtonClicked();
    void requestToCallButtonClicked(Long chatId, String text);
}
