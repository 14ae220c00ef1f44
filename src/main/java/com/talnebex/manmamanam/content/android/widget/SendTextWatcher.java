/*
 * A text watcher that keeps a send button enabled only while its field holds non-blank text. The
 * constructor sets the first state directly. After that, every edit calls onNotEmpty or onEmpty,
 * not only when the state flips.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Enables a send button while its text field holds more than blanks; onNotEmpty and onEmpty tell
 * a subclass of the change.
 */
public class SendTextWatcher implements TextWatcher
{
    private final View sendButton;
    private final EditText text;

    public SendTextWatcher(View sendButton, EditText text)
    {
        this.sendButton = sendButton;
        this.text = text;
        // Blank text such as three spaces trims to nothing and leaves the button disabled. The
        // hooks are not called here.
        sendButton.setEnabled(text.getText().toString().trim().length() > 0);
    }

    /**
     * Overrides that keep the button in step must call super, since the default body is what
     * enables it.
     */
    protected void onNotEmpty()
    {
        sendButton.setEnabled(true);
    }

    protected void onEmpty()
    {
        sendButton.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (s.toString().trim().length() > 0)
            onNotEmpty();
        else
            onEmpty();
    }
}
