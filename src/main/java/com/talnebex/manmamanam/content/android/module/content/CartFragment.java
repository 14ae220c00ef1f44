/*
 * Shows the purchase summary for one charge-card option and loads its payment options in the
 * background. onCreateView reads the chosen CreditCard and a wallet id from the fragment
 * arguments, inflates the cart layout and starts GetPaymentMethodsTask with both ids. The task
 * hides the scroll view and runs the spinner, asks WalletService for the options off the main
 * thread, then shows the view again and binds the result. The invoice's first item becomes rows of
 * text in the item-details layout.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.entity.CreditCard;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.service.WalletService;

import java.util.List;

public class CartFragment extends StandardFragment
{

    private RotateLoading rotateLoading;
    private View mainListView;
    private LinearLayout itemPaymentDetailsLayout;

    /**
     * Resolved once, when the fragment is constructed, from the application-wide service registry.
     */
    private WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
    private MediaController mediaController = MediaController.getInstance();


    private List<PayGateGroup> payGateGroups;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments must hold a CreditCard under "option_item", because its Id is read below to
        // start the task.
        CreditCard chargeOption = (CreditCard) getArguments().getSerializable("option_item");
        // Falls back to wallet id 0 when the argument is absent.
        long walletId = getArguments().getLong("wallet_id", 0);
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        mainListView = rootView.findViewById(R.id.scrollView);
        View voucherLayout = rootView.findViewById(R.id.voucher_layout);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        itemPaymentDetailsLayout = (LinearLayout) rootView.findViewById(R.id.itemDetails);
        LinearLayout paymentMethodList = (LinearLayout) rootView.findViewById(R.id.methodList);

        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        mainListView.setVisibility(View.VISIBLE);
        // Argument order matters: the wallet id arrives as params[0] and the card Id as params[1]
        // in doInBackground.
        new GetPaymentMethodsTask().execute(walletId, chargeOption.Id);

        return rootView;
    }


    /**
     * Binds the invoice rows first, then passes the groups list to the other bind overload.
     */
    private void bind(PaymentMethodOptions options)
    {
        Invoice invoice = options.invoice;
        bind(invoice);
        List<PayGateGroup> payGateGroups = options.payGateGroups;
        bind(payGateGroups);
        bindPaymentMethodsList(this.payGateGroups);

    }

    private void bind(List<PayGateGroup> payGateGroups)
    {

    }

    private void bind(Invoice invoice)
    {
        LinearLayout.LayoutParams layoutParams;

        TextView myTxtView = new TextView(getContext());
        myTxtView.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
        myTxtView.setEllipsize(TextUtils.TruncateAt.END);

        // Clears earlier rows so a repeated bind replaces the details instead of appending to
        // them.
        itemPaymentDetailsLayout.removeAllViews();
        myTxtView.setMaxLines(1);
        myTxtView.setTextColor(Color.BLACK);
        myTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        myTxtView.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace);
        // Only the first invoice item is displayed, so Items must hold at least one entry.
        Invoice.Item item = invoice.Items.get(0);
        // A fixed literal title is shown when the item has no Title.
        myTxtView.setText(item.Title != null ? item.Title : "کارت شارژ ۵۰۰۰ تومانی");
        layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemPaymentDetailsLayout.addView(myTxtView, layoutParams);
        int smallFontSize = 14;


        // The same LayoutParams instance is used for both of the following rows.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The amount becomes a string here and generateTextView passes it through
        // Utils.persianNumbers. Key and value both use size 14.
        TextView invoiceValue = generateTextView("اعتبار: ", String.valueOf(item.Amount), Color.BLACK, smallFontSize, smallFontSize);
        itemPaymentDetailsLayout.addView(invoiceValue, layoutParams);

        invoiceValue = generateTextView("مبلغ قابل پرداخت: ", String.valueOf(invoice.FixedPrice), Color.BLACK, smallFontSize, smallFontSize);
        itemPaymentDetailsLayout.addView(invoiceValue, layoutParams);

    }

    private void bindPaymentMethodsList(List<PayGateGroup> payGateGroups)
    {
    }

    /**
     * Builds a single-line, end-ellipsized TextView that holds a styled "key: value" pair.
     */
    private TextView generateTextView(String key, String value, int textColor, int fontSizeKey, int fontSizeValue)
    {

        value = Utils.persianNumbers(value);

        // The key always gets a colon appended and is drawn in black at fontSizeKey. The value
        // uses the caller's textColor and fontSizeValue.
        CharSequence text = AndroidUtilities.concatStringsWithSpan(String.format("%s:", key), Color.BLACK, fontSizeKey, value, textColor, fontSizeValue);
        TextView myTxtView = new TextView(getContext());
        myTxtView.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
        myTxtView.setEllipsize(TextUtils.TruncateAt.END);
        myTxtView.setMaxLines(1);
        myTxtView.setText(text);

        return myTxtView;
    }

    class GetPaymentMethodsTask extends CAsyncTask<Long, Void, PaymentMethodOptions>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Keeps the content hidden while the spinner runs, until a result arrives.
            mainListView.setVisibility(View.INVISIBLE);
            rotateLoading.start();
        }

        @Override
        protected PaymentMethodOptions doInBackground(Long... params)
        {
            // Runs off the main thread, so it must not touch views. It returns whatever the
            // service yields, which may be null.
            return walletService.getChargeCardPaymentMethods(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(PaymentMethodOptions paymentMethodOptions)
        {
            // On a null result the scroll view stays invisible and nothing is bound.
            if(paymentMethodOptions != null)
            {
                mainListView.setVisibility(View.VISIBLE);
                bind(paymentMethodOptions);
            }
            // The spinner is stopped whether or not options were returned.
            rotateLoading.stop();
        }
    }
}
