/*
 * Shows a title-less, full-width dialog that lists purchase options from a PurchaseInfo: the media
 * image first, then an optional single-issue section and an optional subscription section, each
 * under a header from createHeader. Every option is a coloured button from createItem that shows
 * its title and price, dispatches the option's action through ActionPerformer and then closes the
 * dialog. The constructor only configures the window and stores the context and info; all views
 * are built in onCreate.
 */
package com.talnebex.dootak.content;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.common.entity.PurchaseInfo;
import com.soroushmehr.GhadamBeGhadam.R;

import java.util.List;

public class MagazinePurchaseInfoDialog extends Dialog {
    private PurchaseInfo purchaseInfo;
    private Context context;

    /**
     * Before any content is set, the window is made transparent, given the screen width and
     * content height, and set to resize for the soft keyboard.
     */
    public MagazinePurchaseInfoDialog(Context context, PurchaseInfo info) {
        super(context);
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

        this.context = context;
        purchaseInfo = info;
    }

    /**
     * Headers span the full width, are right-aligned and vertically centred, and use one line of
     * bold 16dp light text.
     */
    private static View createHeader(Context context, String text) {
        final int padding = AndroidUtilities.dp(8f);

        TextView headerView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        headerView.setPadding(padding, padding, padding, padding);
        headerView.setLayoutParams(layoutParams);
        headerView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        headerView.setMaxLines(1);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerView.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace, Typeface.BOLD);
        headerView.setTextColor(0xfff5f5f5);
        headerView.setText(text);

        return headerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_magazine_purchase_info);

        ImageView pageProfilePic = (ImageView) findViewById(R.id.pageProfilePic);
        LinearLayout infoContainer = (LinearLayout) findViewById(R.id.infoContainer);

        // Tapping optionHeader closes the dialog without dispatching any action.
        findViewById(R.id.optionHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        MediaController.getInstance().loadImage(pageProfilePic, purchaseInfo.Media,
                ApplicationContext.getInstance().profilePicPlaceholder);

        // The single-issue option is passed index -1, which makes createItem use its fixed colour
        // instead of an index-based one.
        if (purchaseInfo.IssueModel != null) {
            infoContainer.addView(createHeader(context, "خرید این شماره"));
            infoContainer.addView(createItem(context, purchaseInfo.IssueModel, -1));
        }

        // Subscriptions get indexes 0, 1, 2 and so on in list order, and createItem turns each
        // index into a button colour. A null or empty list adds neither the header nor any
        // buttons.
        if (purchaseInfo.MagazineModels != null && !purchaseInfo.MagazineModels.isEmpty()) {
            infoContainer.addView(createHeader(context, "خرید اشتراک"));

            List<PurchaseInfo.SubscriptionModel> models = purchaseInfo.MagazineModels;
            for (int i = 0; i < models.size(); ++i) {
                PurchaseInfo.SubscriptionModel model = models.get(i);
                infoContainer.addView(createItem(context, model, i));
            }
        }
    }

    /**
     * Builds one purchase button; index is -1 for the issue and the list position for a
     * subscription. The method is not static because the click handler calls this dialog's
     * dismiss.
     */
    private View createItem(final Context context, final PurchaseInfo.SubscriptionModel model, int index) {
        String priceString;
        // A positive price is shown as its digits, converted by Utils.persianNumbers, followed by
        // UnitName (for example, 5000 and its unit). A zero or negative price shows a fixed label
        // instead.
        if (model.Price.Price > 0) {
            priceString = String.format("%s %s", Utils.persianNumbers(String.valueOf(model.Price.Price)), model.Price.UnitName);
        } else {
            priceString = "رایگان";
        }

        final int padding = AndroidUtilities.dp(8f);
        // The margin is half the padding in pixels, using integer division of the dp(8) result.
        int margin = padding / 2;

        TextView purchaseBtn = new TextView(context);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);

        purchaseBtn.setPadding(padding, padding, padding, padding);
        purchaseBtn.setLayoutParams(layoutParams);
        purchaseBtn.setGravity(Gravity.CENTER);
        purchaseBtn.setTextColor(0xfff5f5f5);
        purchaseBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        purchaseBtn.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace, Typeface.BOLD);
        purchaseBtn.setText(model.Title + " " + priceString);

        int color, pressedColor;
        if (index == -1) {
            color = 0xff3387c2;
            pressedColor = Utils.shadowColor(color, 0.75f);
        } else {
            // Subscription colours come from text built around the doubled index. Index 0 gives
            // "#FF9E0D24" and index 1 gives "#FF9E2D24", which Color.parseColor reads as ARGB.
            String hexColor = "#FF9E" + String.valueOf(index * 2) + "D24";
            color = Color.parseColor(hexColor);
            pressedColor = Utils.shadowColor(color, 0.75f);
        }
        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable. Both get the same state-list drawable, built from the normal and
        // pressed colours with a 5dp value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            purchaseBtn.setBackground(AndroidUtilities.convertColorIntoStateListDrawable(color, pressedColor, AndroidUtilities.dp(5)));
        } else {
            purchaseBtn.setBackgroundDrawable(AndroidUtilities.convertColorIntoStateListDrawable(color, pressedColor, AndroidUtilities.dp(5)));
        }

        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option's action is dispatched with an empty Bundle before the dialog is
                // dismissed.
                ActionPerformer.dispatchAction(context, model.Action, new Bundle());

                dismiss();
            }
        });

        return purchaseBtn;
    }
}
