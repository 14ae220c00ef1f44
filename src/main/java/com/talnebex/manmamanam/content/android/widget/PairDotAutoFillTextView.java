/*
 * Single-line key and value pair laid out in a RelativeLayout. The value sits at the left edge,
 * and a DotAutoFillTextView holding the key fills the rest of the row up to the right edge. Every
 * constructor runs init to build both children, and bind sets their text.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.textview.DotAutoFillTextView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;

public class PairDotAutoFillTextView extends RelativeLayout {

    private TextView valueTxt;
    private DotAutoFillTextView keyTxt;

    private boolean initiated = false;

    public PairDotAutoFillTextView(Context context) {
        super(context);
        init(context);
    }

    public PairDotAutoFillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PairDotAutoFillTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PairDotAutoFillTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The flag keeps the children from being added a second time if init is reached again.
        if (!initiated) {
            initiated = true;
            valueTxt = new TextView(context);
            valueTxt.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
            valueTxt.setMaxLines(1);
            valueTxt.setTextColor(0xff000000);
            valueTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // An id is needed so that keyTxt can be placed RIGHT_OF this view.
            valueTxt.setId(R.id.valueTextId);
            LayoutParams valueLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            valueLP.addRule(ALIGN_PARENT_LEFT);
            // The 4dp right margin leaves a gap between the value and the key.
            valueLP.setMargins(0, 0, AndroidUtilities.dp(4), 0);

            keyTxt = new DotAutoFillTextView(context);
            keyTxt.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
            keyTxt.setMaxLines(1);
            keyTxt.setTextColor(0xff000000);
            keyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // MATCH_PARENT width bounded by RIGHT_OF and ALIGN_PARENT_RIGHT makes the key take all
            // the width left over after the value.
            LayoutParams keyLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            keyLP.addRule(ALIGN_PARENT_RIGHT);
            keyLP.addRule(RIGHT_OF, valueTxt.getId());

            addView(valueTxt, valueLP);
            addView(keyTxt, keyLP);
        }
    }

    /**
     * The key goes through setTitle rather than setText, so DotAutoFillTextView decides how it is
     * shown.
     */
    public void bind(String key, String value) {
        valueTxt.setText(value);
        keyTxt.setTitle(key);
    }
}
