/*
 * Vertical list for one product specification. bind adds an optional grey title bar, then one row
 * for each entry of the Details map, and generateTextView builds each row as a horizontal pair of
 * value and bold key. Rows alternate between two translucent grey backgrounds. Each call to bind
 * appends to the children already present, and nothing here removes earlier ones.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.entity.Product;

import java.util.Map;

public class SpecsView extends LinearLayout {

    public SpecsView(Context context) {
        this(context, null);
    }

    public SpecsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void bind(Product.Specification specification) {

        // A null Title skips the bar. Details must not be null, since it is iterated below.
        if (specification.Title != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            AppCompatTextView titleView = new AppCompatTextView(getContext());
            titleView.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
            titleView.setMaxLines(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            int padding = AndroidUtilities.dp(4);
            int margin = AndroidUtilities.dp(8);
            // Padding is 4dp on the left, top and bottom and 8dp on the right; the 8dp bottom
            // margin separates the bar from the rows.
            titleView.setPadding(padding, padding, 2 * padding, padding);

            lp.setMargins(0, 0, 0, margin);
            titleView.setText(specification.Title);
            titleView.setBackgroundColor(0xffcccccc);
            titleView.setTextColor(0xff000000);
            addView(titleView, lp);
        }

        LayoutParams innerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // One params object is shared by every row, giving each a 4dp inset on both sides.
        innerLP.setMargins(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), 0);

        View textView = null;
        int i = 0;
        // Rows follow the map's entrySet order. i is counted before the test, so the first row
        // gets 0x55dddddd and the second gets 0x55eeeeee.
        for (Map.Entry<String, String> entry : specification.Details.entrySet()) {
            i++;
            textView = generateTextView(getContext(), entry.getKey(), entry.getValue());
            // alternate row backgrounds
            if (i % 2 == 0) {
                textView.setBackgroundColor(0x55eeeeee);
            } else {
                textView.setBackgroundColor(0x55dddddd);
            }
            addView(textView, innerLP);
        }
    }

    private View generateTextView(Context context, String key, String value) {

        // Only the value passes through Utils.persianNumbers; the key is shown as given.
        value = Utils.persianNumbers(value);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Right gravity packs the children against the row's right edge.
        container.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lp);

        TextView textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
        int padding = AndroidUtilities.dp(4);
        textView.setText(value);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(0xff666666);
        textView.setPadding(2 * padding, padding, 2 * padding, padding);
        // The value is added first with weight 1 and the key after it with weight 2.5, so in a
        // left-to-right layout the key sits to the right of the value.
        LinearLayout.LayoutParams p = new LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        container.addView(textView, p);

        textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The key uses the bold typeface, unlike the normal-weight value.
        textView.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace);
        textView.setText(key);
        textView.setPadding(2 * padding, padding, 2 * padding, padding);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(0xff79a9c9);
        p = new LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2.5f);
        container.addView(textView, p);
        return container;
    }
}
