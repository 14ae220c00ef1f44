/*
 * Shows a modal, title-less dialog with a title, a description and a row or column of text buttons
 * built at run time from an AlertInfo. The constructor configures the window and stores the
 * context and info. onCreate inflates the layout and adds a button from createItem for each
 * Element, with a divider from createDivider between neighbours. Each button dispatches its
 * element's action through ActionPerformer and then dismisses the dialog, so any button click
 * closes it.
 */
package com.talnebex.dootak.content;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.CDivider;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.entity.AlertInfo;
import com.talnebex.manmamanam.content.common.widget.Element;
import com.soroushmehr.GhadamBeGhadam.R;

import java.util.Collections;

public class DynamicButtonAlertDialog extends Dialog {
    private AlertInfo alertInfo;
    private Context context;

    public DynamicButtonAlertDialog(Context context, AlertInfo alertInfo) {
        super(context);
        // The window is set up here, before any content view exists. It gets a transparent
        // background and the full screen width, its height follows the content, and the soft input
        // mode resizes it when a keyboard appears.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The context is kept because onCreate builds the button and divider views later and needs
        // it to create them.
        this.context = context;
        this.alertInfo = alertInfo;
    }

    private static View createDivider(Context context, boolean vertical) {
        CDivider divider = new CDivider(context);
        LinearLayout.LayoutParams layoutParams;
        if (vertical) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(1f));
        } else {
            layoutParams = new LinearLayout.LayoutParams(AndroidUtilities.dp(1f), LinearLayout.LayoutParams.MATCH_PARENT);
        }
        divider.setLayoutParams(layoutParams);

        return divider;
    }

    /**
     * Builds one single-line, centred button for an Element. The dialog is passed in so the click
     * handler can close it after dispatching.
     */
    private static View createItem(final Context context, final Dialog dialog, final Element element) {
        final int padding = AndroidUtilities.dp(12f);

        TextView ItemView = new TextView(context);

        LinearLayout.LayoutParams layoutParams;
        // Each button has weight 1 against a weightSum equal to the element count set in onCreate,
        // so buttons in a horizontal row share the width equally. The height is fixed at 55dp.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(55f));
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;

        ItemView.setPadding(padding, padding, padding, padding);
        ItemView.setLayoutParams(layoutParams);
        ItemView.setGravity(Gravity.CENTER);
        ItemView.setTextColor(context.getResources().getColor(R.color.appMainColor));
        ItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        ItemView.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace, Typeface.BOLD);
        ItemView.setEllipsize(TextUtils.TruncateAt.END);
        ItemView.setMaxLines(1);

        // Resolves the theme's selectableItemBackground to a drawable resource so the plain
        // TextView shows the standard press feedback.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground, outValue, true);
        ViewCompat.setBackground(ItemView, ContextCompat.getDrawable(context, outValue.resourceId));

        ItemView.setText(element.Title);

        ItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs first with an empty Bundle, and only then is the dialog
                // dismissed.
                ActionPerformer.dispatchAction(context, element.Action, new Bundle());

                dialog.dismiss();
            }
        });

        return ItemView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dyanmic_button_alert);

        LinearLayout infoContainer = (LinearLayout) findViewById(R.id.infoContainer);

        ((TextView) findViewById(android.support.design.R.id.title)).setText(alertInfo.Title);
        ((TextView) findViewById(R.id.desc)).setText(alertInfo.Description);

        // With no elements, only the title and description are shown and no buttons or dividers
        // are added.
        if (alertInfo.Elements == null || alertInfo.Elements.isEmpty())
            return;

        // Up to two buttons sit side by side; three or more are stacked. For example, 3 elements
        // give a vertical column with 2 dividers.
        boolean vertical = false;
        if (alertInfo.Elements.size() > 2)
            vertical = true;

        infoContainer.setWeightSum(alertInfo.Elements.size());
        if(vertical) {
            infoContainer.setOrientation(LinearLayout.VERTICAL);
        } else {
            // Collections.reverse changes the list held by alertInfo in place. With two elements A
            // and B, the row is built as B then A.
            Collections.reverse(alertInfo.Elements);
            infoContainer.setOrientation(LinearLayout.HORIZONTAL);
        }

        for (int i = 0; i < alertInfo.Elements.size(); ++i) {
            Element element = alertInfo.Elements.get(i);

            infoContainer.addView(createItem(context, this, element));

            // A divider follows every button except the last, so n buttons get n-1 dividers.
            if (i < (alertInfo.Elements.size() - 1)) {
                infoContainer.addView(createDivider(context, vertical));
            }
        }
    }
}
