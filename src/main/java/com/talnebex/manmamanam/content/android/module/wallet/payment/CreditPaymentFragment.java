/*
 * Shows an invoice and its payment options, loading the data from WalletService in background
 * tasks. onCreateView either binds a PaymentMethodOptions passed in the arguments or starts one of
 * three GetPaymentMethodsTask subclasses, chosen by invoice id, credit card option or charge
 * amount. The task's onPostExecute calls bind, which fills the invoice header, the item cards and
 * the price rows and, for an unpaid invoice, one button per payment method. Applying a discount
 * code rebinds the screen with the returned options and locks the code field. Paying from wallet
 * credit goes through a confirm dialog and CheckoutInvoiceFromWalletTask, whose result dialog
 * leaves the screen and, on success, dispatches the response's action.
 */
package com.talnebex.manmamanam.content.android.module.wallet.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.loading.RotateLoading;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.talnebex.manmamanam.billing.IABResponseListener;
import com.talnebex.manmamanam.billing.IABUtil;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.content.ContentActivity;
import com.talnebex.manmamanam.content.android.widget.ConfirmAlertDialogBuilder;
import com.talnebex.manmamanam.content.android.widget.PairDotAutoFillTextView;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.CheckoutInvoiceFromWalletResponse;
import com.talnebex.manmamanam.content.common.entity.CreditCard;
import com.talnebex.manmamanam.content.common.entity.DiscountCodeResponse;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.WalletService;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * invoiceId, option and amount are kept in fields so the retry button on the empty view can repeat
 * the same request. bind(Invoice) also overwrites invoiceId, so after any invoice has been bound,
 * a retry or a discount request uses that invoice's id.
 */
public class CreditPaymentFragment extends StandardFragment {

    private static final String SKU_SAMPLE = "POST100T";
    /**
     * Request code that performIAB passes to iabUtil.purchase together with the SKU.
     */
    private static final int IAB_REQUEST_CODE = 2001;
    private LinearLayout invoiceItemListLayout;
    private TextView invoiceIdTxt;
    private LinearLayout invoicePaymentDetailsLayout;
    private TextView invoiceGenerationDateTxt;
    private TextView validUntilTxt;
    private TextView txtInputCode;
    private View sendCodeBtn;
    private LinearLayout methodListView;
    private RotateLoading rotateLoading;
    private View mainListView;
    private View paymentLayout;
    private View emptyDialog;
    private View voucherLayout;
    /**
     * Holds the payment info dialog most recently opened from the method list, so onPause can
     * close it.
     */
    private Dialog currentPaymentDialog = null;
    /**
     * Zero means no invoice is known yet. getPaymentMethods treats any nonzero value as a lookup
     * by invoice id.
     */
    private long invoiceId;
    private CreditCard option;
    private long amount;
    private WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
    private MediaController mediaController = MediaController.getInstance();
    /**
     * Guards the dispose call in onDestroyView, so iabUtil is only disposed there when this flag
     * is true.
     */
    private boolean iabEnabled = false;
    private IABUtil iabUtil;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to 0 when the argument is absent. Only the credit card and amount lookups use
        // it; the invoice id lookup does not.
        final long walletId = getArguments().getLong("wallet_id", 0);
        final View view = inflater.inflate(R.layout.fragment_credit_payment, container, false);
        mainListView = view.findViewById(R.id.scrollView);
        voucherLayout = view.findViewById(R.id.voucher_layout);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        invoicePaymentDetailsLayout = (LinearLayout) view.findViewById(R.id.invoiceDetails);
        invoiceItemListLayout = (LinearLayout) view.findViewById(R.id.itemList);
        invoiceIdTxt = (TextView) view.findViewById(R.id.invoiceKeyTxt);
        invoiceGenerationDateTxt = (TextView) view.findViewById(R.id.generationDateTxt);
        validUntilTxt = (TextView) view.findViewById(R.id.validUntilTxt);
        txtInputCode = (TextView) view.findViewById(R.id.txtInputCode);
        sendCodeBtn = view.findViewById(R.id.sendCodeBtn);
        paymentLayout = view.findViewById(R.id.paymentLayout);
        // The field is disabled after a successful code, so a disabled field makes the click do
        // nothing. An empty code only shows a toast. Otherwise the invoice id and the code are
        // sent to WalletService off the main thread.
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!txtInputCode.isEnabled())
                    return;

                final String discountCode = txtInputCode.getText().toString();

                if (discountCode.isEmpty()) {
                    Toast.makeText(getContext(), "لطفا کد تخفیف را وارد نمایید!", Toast.LENGTH_SHORT).show();
                } else {
                    new CAsyncTask<Object, Void, DiscountCodeResponse>() {
                        ProgressDialog progressDialog;

                        @Override
                        protected void onPreExecute() {
                            // The dialog is created once per task instance and made
                            // non-cancelable, so the user can't close it while the request runs;
                            // onPostExecute closes it.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage("لطفا شکیبا باشید ...");
                                progressDialog.show();
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.setCancelable(false);
                            }
                        }

                        @Override
                        protected DiscountCodeResponse doInBackground(Object... params) {

                            // params arrive in the order passed to execute below, (invoiceId,
                            // discountCode). The casts depend on that order and on invoiceId being
                            // boxed as a Long.
                            return walletService.applyDiscountCode((Long) params[0], (String) params[1]);
                        }

                        @Override
                        protected void onPostExecute(final DiscountCodeResponse discountCodeResponse) {

                            // getContext() returns null once the fragment is detached. In that
                            // case the result is dropped without any dialog or rebinding.
                            final Context context = getContext();

                            // This runs before the context check, so the progress dialog closes
                            // even when the fragment has already gone.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (null != context) {

                                // A null response counts as a failed request and only produces a
                                // short error toast.
                                if (null == discountCodeResponse) {
                                    Toast.makeText(getContext(), "خطا!", Toast.LENGTH_SHORT).show();
                                } else {

                                    String title;
                                    Drawable icon;

                                    // On success the returned options replace the whole invoice
                                    // view and the method list through bind. The code field, its
                                    // border and the send button are then greyed out and disabled,
                                    // so a second code can't be sent.
                                    if (discountCodeResponse.isSuccessful) {

                                        title = "عملیات موفق";
                                        icon = ContextCompat.getDrawable(context, R.drawable.ic_success_24dp);
                                        bind(getContext(), discountCodeResponse.options);
                                        txtInputCode.setEnabled(false);
                                        txtInputCode.setBackgroundColor(Color.LTGRAY);
                                        voucherLayout.setBackgroundResource(R.drawable.rounded_border_gray);
                                        sendCodeBtn.setEnabled(false);
                                    } else {
                                        // On failure the invoice view is left as it was; only the
                                        // dialog below reports the server's message.
                                        title = "عملیات ناموفق";
                                        icon = ContextCompat.getDrawable(context, R.drawable.ic_failed_24dp);

                                    }

                                    // Both outcomes show the server's msg in a dialog with the
                                    // matching title and icon. Its single button only closes it.
                                    new android.support.v7.app.AlertDialog.Builder(context)
                                            .setTitle(title).setMessage(discountCodeResponse.msg)
                                            .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setIcon(icon)
                                            .show();
                                }
                            }
                        }
                    }.execute(invoiceId, discountCode);
                }
            }
        });
        methodListView = (LinearLayout) view.findViewById(R.id.methodList);
        emptyDialog = view.findViewById(R.id.emptyDialog);
        View emptyDialogBtn = view.findViewById(R.id.emptyDialogBtn);
        View backBtn = view.findViewById(R.id.backBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // A caller can pass ready-made options to skip the network load. Otherwise the request
        // parameters are read from the arguments and a load starts at once.
        PaymentMethodOptions methodOptions = (PaymentMethodOptions) getArguments().getSerializable("paymentMethodOption");
        if (null == methodOptions) {
            option = (CreditCard) getArguments().getSerializable("option_item");
            amount = getArguments().getLong("charge_amount", 0);
            invoiceId = getArguments().getLong("invoiceId", 0);
            getPaymentMethods(walletId, invoiceId, option, amount);
        } else {
            bind(getContext(), methodOptions);
        }

        // The retry reads the fields, not the locals above, so it reflects any invoiceId stored by
        // an earlier bind.
        emptyDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPaymentMethods(walletId, invoiceId, option, amount);
            }
        });
        return view;
    }

    /**
     * A failed purchase or a failed setup disposes iabUtil. A finished consume disposes it on both
     * outcomes. A successful purchase only shows a toast and keeps the helper.
     */
    private IABResponseListener responseListener = new IABResponseListener() {
        @Override
        public void onPurchaseFinished(boolean purchaseSuccessful) {
            if (purchaseSuccessful) {
                Toast.makeText(getContext(), "پرداخت موفق", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "پرداخت نا موفق", Toast.LENGTH_SHORT).show();
                iabUtil.dispose();
            }
        }

        @Override
        public void onSetupFinished(boolean successful) {
            if (!successful)
                iabUtil.dispose();
        }

        @Override
        public void onConsumeFinished(boolean purchaseSuccessful) {
            if (purchaseSuccessful) {
                Toast.makeText(getContext(), "خرید شما مصرف شد.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "خرید شما مصرف نشد.", Toast.LENGTH_SHORT).show();
            }
            iabUtil.dispose();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here releases the billing helper together with the view, and only when
        // iabEnabled has been set.
        if (iabEnabled)
            iabUtil.dispose();
    }

    /**
     * Rebuilds the invoice header and the detail rows. Both containers are cleared first, so
     * rebinding after a discount code doesn't duplicate item cards or price rows. It also stores
     * invoice.Id in invoiceId.
     */
    private void bind(Invoice invoice) {
        final Context context = getContext();
        TextView invoiceInfoTxt = new TextView(context);
        invoiceInfoTxt.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
        invoiceInfoTxt.setEllipsize(TextUtils.TruncateAt.END);
        invoicePaymentDetailsLayout.removeAllViews();
        invoiceItemListLayout.removeAllViews();
        invoiceInfoTxt.setMaxLines(3);
        invoiceInfoTxt.setTextColor(Color.BLACK);
        invoiceInfoTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        invoiceInfoTxt.setTypeface(ApplicationContext.getInstance().iransansBoldTypeFace);

        for (Invoice.Item item : invoice.Items) {
            invoiceItemListLayout.addView(generateInvoiceItemView(context, item));
        }

        invoiceId = invoice.Id;
        invoiceIdTxt.setText(String.format(Locale.US, "شناسه پرداخت:%s", Utils.persianNumbers(invoice.InvoiceKey)));
        // GenerationDate is multiplied by 1000 before Utils.getDate, so it is treated as seconds.
        // For example, 1500000000 becomes 1500000000000 milliseconds. The 1000L literal keeps the
        // product in long arithmetic.
        invoiceGenerationDateTxt.setText(String.format(Locale.US, "تاریخ:%s", Utils.persianNumbers(Utils.getDate(invoice.GenerationDate * 1000L))));
        validUntilTxt.setText("");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // MoreInfo may be null or empty; in that case only the payable row below is added to the
        // details.
        if (null != invoice.MoreInfo && !invoice.MoreInfo.isEmpty()) {
            for (Invoice.InfoPair infoPair : invoice.MoreInfo) {
                View view = generateDotAutoFillTextView(context, Utils.persianNumbers(infoPair.Key), Utils.persianNumbers(infoPair.Value));
                invoicePaymentDetailsLayout.addView(view, lp);
            }
        }

        // The absolute value is shown, so a negative FixedPrice appears without its sign.
        // NumberFormat with Locale.US groups thousands with commas, so 1250000 becomes 1,250,000.
        // generateDotAutoFillTextView then converts the digits with Utils.persianNumbers.
        String finalPrice = NumberFormat.getNumberInstance(Locale.US).format(Math.abs(invoice.FixedPrice));
        View view = generateDotAutoFillTextView(context, "قابل پرداخت", finalPrice + " " + invoice.PriceUnit);
        invoicePaymentDetailsLayout.addView(view, lp);
    }

    /**
     * Every successful load and every successful discount result arrives here. The invoice is
     * rebound first. The payment section is shown and rebuilt only while the invoice is unpaid;
     * for a paid invoice it is hidden and the old buttons stay in the hidden layout.
     */
    private void bind(Context context, PaymentMethodOptions methodOptions) {
        Invoice invoice = methodOptions.invoice;
        bind(invoice);
        if (!methodOptions.invoice.IsPaid) {
            paymentLayout.setVisibility(View.VISIBLE);
            bindPaymentMethodsList(context, methodOptions);
        } else {
            paymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the SKU, IAB_REQUEST_CODE and an empty developer payload to iabUtil.purchase.
     */
    public void performIAB(String SKU) {
        String payload = "";

        iabUtil.purchase(SKU, IAB_REQUEST_CODE, payload);
    }

    /**
     * Rebuilds methodListView from scratch. The wallet credit button comes first, and only when
     * WalletFixPrice is non-null. After it comes one button per PayGateGroup, in list order.
     */
    private void bindPaymentMethodsList(Context context, final PaymentMethodOptions methodOptions) {
        List<PayGateGroup> payGateGroups = methodOptions.payGateGroups;
        final Long walletFixPrice = methodOptions.invoice.WalletFixPrice;

        methodListView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (walletFixPrice != null) {
            View view = inflater.inflate(R.layout.payment_method_list_item, methodListView, false);
            TextView methodBtn = (TextView) view.findViewById(R.id.methodBtn);
            methodBtn.setText("پرداخت از اعتبار");
            methodBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (null != activity) {
                        // The message puts WalletFixPrice as a plain number directly before
                        // PriceUnit, with no space and no grouping. For example, 50000 is shown as
                        // 50000 followed at once by the unit.
                        ConfirmAlertDialogBuilder confirmAlertDialogBuilder = new ConfirmAlertDialogBuilder(activity, "پرداخت از اعتبار", "مبلغ " + String.valueOf(walletFixPrice) + methodOptions.invoice.PriceUnit + " از اعتبار شما پرداخت شود؟");
                        final AlertDialog confirmAlertDialog = confirmAlertDialogBuilder.create();
                        confirmAlertDialogBuilder.yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // CheckoutInvoiceFromWalletTask is static and receives only the
                                // activity, so its result handling doesn't go through this
                                // fragment. The confirm dialog is dismissed right after the task
                                // starts.
                                new CheckoutInvoiceFromWalletTask(activity).execute(methodOptions.invoice.Id);
                                confirmAlertDialog.dismiss();
                            }
                        });
                        confirmAlertDialogBuilder.noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmAlertDialog.cancel();
                            }
                        });
                        confirmAlertDialog.show();
                    }
                }
            });
            methodListView.addView(view);
        }


        // With an empty payGateGroups list only the wallet button remains, or no button at all
        // when WalletFixPrice is null.
        for (int i = 0; i < payGateGroups.size(); i++) {
            final PayGateGroup payGateGroup = payGateGroups.get(i);
            View view = inflater.inflate(R.layout.payment_method_list_item, methodListView, false);
            TextView methodBtn = (TextView) view.findViewById(R.id.methodBtn);
            // String.valueOf turns a null Name into the text "null" instead of throwing.
            methodBtn.setText(String.valueOf(payGateGroup.Name) + "");
            methodBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type selects the dialog class: 1, 2 and 3 each have their own dialog, 4 and
                    // 5 show nothing, and any other value falls back to DefaultPaymentInfoDialog.
                    // Each dialog that is shown is stored in currentPaymentDialog for onPause.
                    switch (payGateGroup.Type) {
                        case 1:
                            BankPaymentInfoDialog bankPaymentInfoDialog = new BankPaymentInfoDialog(context, methodOptions.invoice, payGateGroup);
                            currentPaymentDialog = bankPaymentInfoDialog;
                            Window dialogWindow = bankPaymentInfoDialog.getWindow();
                            if (null != dialogWindow) {
                                // Copying the window's current attributes first keeps its other
                                // settings. Only the width is set to full and the height to fit
                                // the content.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(dialogWindow.getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogWindow.setAttributes(lp);
                            }
                            bankPaymentInfoDialog.show();
                            break;
                        case 2:
                            USSDPaymentInfoDialog ussdPaymentInfoDialog = new USSDPaymentInfoDialog(context, methodOptions.invoice, payGateGroup);
                            currentPaymentDialog = ussdPaymentInfoDialog;
                            dialogWindow = ussdPaymentInfoDialog.getWindow();
                            if (null != dialogWindow) {
                                // Same window sizing as for type 1, applied to the USSD dialog.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(dialogWindow.getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogWindow.setAttributes(lp);
                            }
                            ussdPaymentInfoDialog.show();
                            break;
                        case 3:
                            SMSPaymentInfoDialog smsPaymentInfoDialog = new SMSPaymentInfoDialog(context, methodOptions.invoice, payGateGroup);
                            currentPaymentDialog = smsPaymentInfoDialog;
                            dialogWindow = smsPaymentInfoDialog.getWindow();
                            if (null != dialogWindow) {
                                // Same window sizing as for type 1, applied to the SMS dialog.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(dialogWindow.getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogWindow.setAttributes(lp);
                            }
                            smsPaymentInfoDialog.show();
                            break;
                        case 4:
                        case 5:
                            // no dialog is shown for these gate types
                            break;
                        default:
                            DefaultPaymentInfoDialog defaultPaymentInfoDialog = new DefaultPaymentInfoDialog(context, methodOptions.invoice, payGateGroup);
                            currentPaymentDialog = defaultPaymentInfoDialog;
                            dialogWindow = defaultPaymentInfoDialog.getWindow();
                            if (null != dialogWindow) {
                                // Same window sizing as for type 1, applied to the fallback
                                // dialog.
                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.copyFrom(dialogWindow.getAttributes());
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                dialogWindow.setAttributes(lp);
                            }
                            defaultPaymentInfoDialog.show();
                            break;
                    }
                    // The soft keyboard is hidden after every button click, including types 4 and
                    // 5, using the token of the clicked button's window.
                    if (context != null) {
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                                0);
                    }
                }
            });
            methodListView.addView(view);
        }
    }

    @Override
    public void onPause() {
        // currentPaymentDialog is not cleared, so after a pause it still refers to the dismissed
        // dialog until another method is chosen.
        if (currentPaymentDialog != null)
            currentPaymentDialog.dismiss();
        super.onPause();
    }

    private CharSequence generateText(String key, String value, int textColor, int keyTextSize, int valueTextSize) {
        // Builds "key:" in black at keyTextSize, followed by value in textColor at valueTextSize,
        // as one spanned sequence.
        return AndroidUtilities.concatStringsWithSpan(String.format("%s:", key), Color.BLACK, keyTextSize, value, textColor, valueTextSize);
    }

    private TextView generateTextView(Context context, String key, String value, int textColor, int keyTextSize, int valueTextSize) {
        // Only value has its digits converted here; key is used as given, so callers convert keys
        // themselves where needed.
        CharSequence finalString = generateText(key, Utils.persianNumbers(value), textColor, keyTextSize, valueTextSize);
        TextView p = new TextView(context);
        p.setTypeface(ApplicationContext.getInstance().iransansNormalTypeFace);
        p.setEllipsize(TextUtils.TruncateAt.END);
        // Each row is limited to one line and ellipsized at the end, so a long value is cut rather
        // than wrapped.
        p.setMaxLines(1);
        p.setText(finalString);
        return p;
    }

    private View generateDotAutoFillTextView(Context context, String key, String value) {
        // Only value is converted here; key goes to PairDotAutoFillTextView unchanged.
        value = Utils.persianNumbers(value);
        PairDotAutoFillTextView dotAutoFillTextView = new PairDotAutoFillTextView(context);
        dotAutoFillTextView.bind(key, value);
        return dotAutoFillTextView;
    }

    /**
     * Builds one card per invoice item, with its title, its icon and a column of labelled amount
     * rows in the item's own unit.
     */
    private View generateInvoiceItemView(Context context, Invoice.Item invoiceItem) {

        // Inflated without a parent, so the root's layout parameters from the XML are not applied;
        // bind adds the card with the container's defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.invoice_item_layout, null);

        TextView invoiceItemTitle = (TextView) view.findViewById(R.id.invoiceItemTitle);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
        LinearLayout itemDetails = (LinearLayout) view.findViewById(R.id.itemDetails);

        // A null Title falls back to a fixed label instead of showing nothing.
        invoiceItemTitle.setText(invoiceItem.Title != null ? Utils.persianNumbers(invoiceItem.Title) : "کارت شارژ");
        MediaController.getInstance().loadImage(itemIcon, invoiceItem.Icon);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        String unit = " " + invoiceItem.Pricing.UnitName;
        String formatted;
        TextView tv;
        final int textSize = 14;

        // The first row shows the pre-discount price when PriceNoDiscount is set, and Price
        // otherwise. For example, PriceNoDiscount 120000 and Price 100000 show 120,000 here and
        // 100,000 in the discounted row below.
        formatted = NumberFormat.getNumberInstance(Locale.US).format(
                invoiceItem.Pricing.PriceNoDiscount != null ?
                        invoiceItem.Pricing.PriceNoDiscount : invoiceItem.Pricing.Price);
        tv = generateTextView(context, "مبلغ", formatted + unit, Color.BLACK, textSize, textSize);
        itemDetails.addView(tv, lp);

        // The discount row is added in every case, so an item without a discount shows its
        // Discount value as given.
        formatted = NumberFormat.getNumberInstance(Locale.US).format(invoiceItem.Discount);
        tv = generateTextView(context, "تخفیف", formatted + unit, Color.BLACK, textSize, textSize);
        itemDetails.addView(tv, lp);

        // The discounted-price row appears only when a separate pre-discount price exists;
        // otherwise the first row already shows Price.
        if (null != invoiceItem.Pricing.PriceNoDiscount) {
            formatted = NumberFormat.getNumberInstance(Locale.US).format(invoiceItem.Pricing.Price);
            tv = generateTextView(context, "مبلغ با تخفیف", formatted + unit, Color.BLACK, textSize, textSize);
            itemDetails.addView(tv, lp);
        }

        formatted = NumberFormat.getNumberInstance(Locale.US).format(invoiceItem.Tax);
        tv = generateTextView(context, "مالیات", formatted + unit, Color.BLACK, textSize, textSize);
        itemDetails.addView(tv, lp);

        // Extra info pairs come last. Both the key and the value are converted to Persian digits,
        // and a null or empty list adds nothing.
        if (null != invoiceItem.MoreInfo && !invoiceItem.MoreInfo.isEmpty()) {
            for (Invoice.InfoPair infoPair : invoiceItem.MoreInfo) {
                tv = generateTextView(context, Utils.persianNumbers(infoPair.Key), Utils.persianNumbers(infoPair.Value), Color.BLACK, textSize, textSize);
                itemDetails.addView(tv, lp);
            }
        }
        return view;
    }

    /**
     * Picks the lookup. A nonzero invoiceId takes priority over everything. Otherwise a credit
     * card option is looked up by its Id, and otherwise the plain amount is used. For example,
     * invoiceId 0, option null and amount 20000 run GetAmountPaymentMethodsTask with (walletId,
     * 20000).
     */
    private void getPaymentMethods(long walletId, long invoiceId, CreditCard option, long amount) {
        if (invoiceId != 0) {
            new GetPaymentMethodsByInvoiceIdTask().execute(invoiceId);
        } else {
            if (option != null) {
                new GetCreditCardPaymentMethodsTask().execute(walletId, option.Id);
            } else {
                new GetAmountPaymentMethodsTask().execute(walletId, amount);
            }
        }
    }

    /**
     * Lookup by amount; params are (walletId, amount), as passed in getPaymentMethods.
     */
    private class GetAmountPaymentMethodsTask extends GetPaymentMethodsTask {
        @Override
        protected PaymentMethodOptions doInBackground(Long... params) {
            return walletService.getPaymentMethods(params[0], params[1]);
        }
    }

    /**
     * Lookup by credit card; params are (walletId, option.Id).
     */
    private class GetCreditCardPaymentMethodsTask extends GetPaymentMethodsTask {
        @Override
        protected PaymentMethodOptions doInBackground(Long... params) {
            return walletService.getChargeCardPaymentMethods(params[0], params[1]);
        }
    }


    /**
     * Lookup of an existing invoice; params hold only the invoice id, so walletId is not sent.
     */
    private class GetPaymentMethodsByInvoiceIdTask extends GetPaymentMethodsTask {
        @Override
        protected PaymentMethodOptions doInBackground(Long... params) {
            return walletService.getInvoiceById(params[0]);
        }
    }

    /**
     * Shared loading and result handling for the three lookups. Subclasses override only
     * doInBackground. This base version returns null, which onPostExecute shows as the empty view.
     */
    class GetPaymentMethodsTask extends CAsyncTask<Long, Void, PaymentMethodOptions> {

        public GetPaymentMethodsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the retry view and the content while loading. INVISIBLE keeps the content's
            // space in the layout while the spinner runs.
            emptyDialog.setVisibility(View.GONE);
            mainListView.setVisibility(View.INVISIBLE);
            rotateLoading.start();
        }

        @Override
        protected PaymentMethodOptions doInBackground(Long... params) {
            return null;
        }

        @Override
        protected void onPostExecute(final PaymentMethodOptions methodOptions) {
            final FragmentActivity activity = getActivity();
            // There are three outcomes. A null result shows the retry view. An unsuccessful
            // response leaves the screen. A successful one shows the content and binds it.
            if (null != methodOptions) {
                if (!methodOptions.isSuccessful) {
                    if (null != activity) {
                        try {
                            // onBackPressed can throw IllegalStateException when the fragment
                            // manager refuses a transaction after its state is saved. In that case
                            // the activity is finished instead.
                            activity.onBackPressed();
                        } catch (IllegalStateException e) {
                            activity.finish();
                            Log.w("CreditPaymentFragment", "request failed and activity destroyed.");
                        }
                    }
                } else {
                    mainListView.setVisibility(View.VISIBLE);
                    if (null != activity) {
                        try {
                            // The analytics event uses only the first item. Any exception in this
                            // block, such as an empty item list, is caught and logged, so the bind
                            // below still runs.
                            Invoice.Item invoiceItem = methodOptions.invoice.Items.get(0);
                            String contentType;
                            if (invoiceItem.ItemType == 3) {
                                contentType = "کارت شارژ";
                            } else {
                                contentType = "مبلغ دلخواه-" + invoiceItem.ItemType;
                            }

                            // The event id is "cc-" plus ItemRefId for ItemType 3 and "fp-" plus
                            // FinalPrice otherwise. For example, ItemRefId 42 gives cc-42.
                            String contentId = invoiceItem.ItemType == 3 ? "cc-" + String.valueOf(invoiceItem.ItemRefId) : "fp-" + invoiceItem.FinalPrice;

                            Answers.getInstance().logAddToCart(new AddToCartEvent()
                                    .putCurrency(Currency.getInstance("IRR"))
                                    .putItemPrice(BigDecimal.valueOf(methodOptions.invoice.FixedPrice))
                                    .putItemName(invoiceItem.Title)
                                    .putItemType(contentType)
                                    .putItemId(contentId));

                        } catch (Exception e) {
                            if (UserConfig.DEBUG_MODE) {
                                e.printStackTrace();
                            }
                            Log.w("CreditPayment", "Unable to log add to cart event.");
                        }

                        // When the activity is gone, binding is skipped, but the content view has
                        // already been made visible above.
                        bind(activity, methodOptions);
                    }
                }
            } else {
                emptyDialog.setVisibility(View.VISIBLE);
            }
            // The spinner stops on every path, including the failure path that has already left
            // the screen.
            rotateLoading.stop();
        }
    }

    /**
     * Charges the invoice from wallet credit and reports the outcome in a dialog. It holds only an
     * activity and its own WalletService reference, with no link to the fragment.
     */
    private static class CheckoutInvoiceFromWalletTask extends CAsyncTask<Long, Void, CheckoutInvoiceFromWalletResponse> {
        protected WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
        private Activity activity;
        private ProgressDialog progressDialog;

        public CheckoutInvoiceFromWalletTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // As in the discount task, the non-cancelable progress dialog is created once and
            // stays up until onPostExecute.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("لطفا شکیبا باشید ...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected CheckoutInvoiceFromWalletResponse doInBackground(Long[] params) {
            return walletService.checkoutInvoiceFromWallet(params[0]);
        }

        @Override
        protected void onPostExecute(final CheckoutInvoiceFromWalletResponse response) {
            super.onPostExecute(response);
            // The result UI is touched only while the activity is alive. Activity.isDestroyed
            // exists only from API 17, so older versions rely on isFinishing alone. When this
            // check fails, the progress dialog is left as it is.
            if (null != activity && !activity.isFinishing()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
                if (null != response) {
                    String title;
                    Drawable icon;
                    if (response.isSuccessful) {
                        title = "پرداخت موفق";
                        icon = ContextCompat.getDrawable(activity, R.drawable.ic_success_24dp);
                        // On success, observers registered for refreshAcademyTab are notified
                        // before the result dialog appears.
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.refreshAcademyTab);
                    } else {
                        title = "پرداخت ناموفق";
                        icon = ContextCompat.getDrawable(activity, R.drawable.ic_failed_24dp);
                    }

                    new android.support.v7.app.AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(response.msg)
                            .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a successful checkout leaves the screen and runs
                                    // response.action. The activity goes back if it is a
                                    // ContentActivity, and otherwise it is finished.
                                    if (response.isSuccessful) {
                                        if (activity instanceof ContentActivity) {
                                            try {
                                                activity.onBackPressed();
                                            } catch (IllegalStateException e) {
                                                activity.finish();
                                                Log.w("CreditPaymentFragment", "onBackPressed illegalState.");
                                            }
                                        } else {
                                            activity.finish();
                                        }
                                        Bundle args = new Bundle();
                                        // When the action's context is a PublicGroup, its icon and
                                        // name go into the extras passed to ActionPerformer;
                                        // otherwise the extras stay empty.
                                        if (null != response.action && response.action.Context instanceof PublicGroup) {
                                            PublicGroup publicGroup = ((PublicGroup) response.action.Context);
                                            args.putSerializable("media", publicGroup.Icon);
                                            args.putString("title", publicGroup.Name);
                                        }
                                        // The action is dispatched with the activity after back or
                                        // finish has been requested, so any screen it opens starts
                                        // from that activity.
                                        ActionPerformer.dispatchAction(activity, response.action, args);
                                    }
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the result dialog leaves the screen the same way on
                            // success or failure, but doesn't dispatch the action.
                            if (activity instanceof ContentActivity) {
                                try {
                                    activity.onBackPressed();
                                } catch (IllegalStateException e) {
                                    activity.finish();
                                    Log.w("CreditPaymentFragment", "onBackPressed illegalState.");
                                }
                            } else {
                                activity.finish();
                            }
                            dialog.dismiss();
                        }
                    })
                            .setIcon(icon)
                            .show();
                }

                // Dismissed only while the activity is still alive, and after the result dialog is
                // built, so the progress dialog covers the whole round trip. A null response skips
                // the result dialog but still reaches this dismiss.
                progressDialog.dismiss();
            }
        }
    }
}
