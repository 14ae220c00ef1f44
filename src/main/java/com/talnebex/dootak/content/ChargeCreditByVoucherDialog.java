/*
 * A dialog that takes a voucher code and applies it as credit to a wallet. If no wallet was given,
 * it first fetches the user's wallets in the background, stores the first one and calls
 * sendVoucher again, so the charge itself always runs with a wallet id. The charge task shows a
 * blocking progress dialog, calls WalletService.applyCreditChargeCode with the id parsed back to a
 * long, and shows a success or failure alert. On success, it also notifies balanceDidChanged with
 * the new balance, then updateSideDrawer.
 */
package com.talnebex.dootak.content;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.VoucherResponse;
import com.talnebex.manmamanam.content.common.entity.Wallet;
import com.talnebex.manmamanam.content.service.WalletService;
import com.soroushmehr.GhadamBeGhadam.R;

import java.util.List;

public class ChargeCreditByVoucherDialog extends Dialog {
    private Wallet wallet;
    /**
     * Holds the last submitted code, so GetMyWalletsTask can resend it after it has found a
     * wallet.
     */
    private String voucher;

    public ChargeCreditByVoucherDialog(Activity activity, Wallet wallet) {
        super(activity);
        this.wallet = wallet;
        // A transparent background lets the layout draw its own shape; the title request must come
        // before content is set.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.charge_credit_by_voucher_dialog);

        // The final locals are captured by the listeners below.
        final View sendVoucherBtn = findViewById(R.id.sendVoucherBtn);
        final EditText voucherTxt = findViewById(R.id.voucherTxt);

        findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        voucherTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    sendVoucherBtn.setEnabled(true);
                } else {
                    sendVoucherBtn.setEnabled(false);
                }
            }
        });


        sendVoucherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voucher = voucherTxt.getText().toString();
                if (voucher.isEmpty()) {
                    Toast.makeText(v.getContext(), "لطفا کد شارژ خود را به دقت وارد نمایید!", Toast.LENGTH_SHORT).show();
                } else {
                    // hide keypad
                    Context context = v.getContext();
                    if (context != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // The dialog is dismissed straight away. When a wallet still has to be
                    // fetched, the follow-up call runs after the dismissal, and the inner task
                    // reaches this dialog's context and fields.
                    sendVoucher(getContext(), voucher);
                    dismiss();
                }
            }
        });


    }


    /**
     * The result is true in every case. A null context does nothing. For example, with wallet
     * null, GetMyWalletsTask runs, stores the first wallet and calls this method again, which then
     * starts SendVoucherTask with String.valueOf(wallet.Id).
     */
    public boolean sendVoucher(Context context, String txt) {
        if (context != null) {
            if (wallet != null) {
                new SendVoucherTask(context, this).execute(String.valueOf(wallet.Id), txt);
            } else {
                new GetMyWalletsTask().execute();
            }
        }
        return true;
    }

    /**
     * This is a non-static inner class, so it can assign wallet and call dismiss, getContext and
     * sendVoucher on the enclosing dialog.
     */
    private class GetMyWalletsTask extends CAsyncTask<Void, Void, List<Wallet>> {
        private WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Wallet> doInBackground(Void... params) {
            return walletService.getMywWallets();
        }

        @Override
        protected void onPostExecute(List<Wallet> wallets) {
            Context context = getContext();
            // A null or empty result ends the flow with a dismissal and an error toast; no retry
            // is made.
            if (wallets == null || wallets.isEmpty()) {
                if (context != null) {
                    dismiss();
                    Toast.makeText(context, "خطا!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Only the first wallet in the list is charged, however many are returned.
                wallet = wallets.get(0);
                if (context != null) {
                    sendVoucher(getContext(), voucher);
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * The public static task takes any context and dialog, dismissing that dialog once the
     * progress dialog is shown.
     */
    public static class SendVoucherTask extends CAsyncTask<String, Void, VoucherResponse> {
        ProgressDialog progressDialog;
        Context context;
        Dialog dialog;
        private WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);

        public SendVoucherTask(Context context, Dialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("لطفا شکیبا باشید ...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            dialog.dismiss();
        }

        @Override
        protected VoucherResponse doInBackground(String... params) {
            // The id arrives as text and is parsed back to a long; a non-numeric value would throw
            // NumberFormatException. From sendVoucher, it is always String.valueOf(wallet.Id).
            return walletService.applyCreditChargeCode(Long.parseLong(params[0]), params[1]);
        }

        @Override
        protected void onPostExecute(final VoucherResponse response) {
            // The progress dialog is dismissed before the context check, so it closes even when no
            // result is shown.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (context != null) {
                if (response == null) {
                    Toast.makeText(context, "خطا!", Toast.LENGTH_SHORT).show();
                } else {
                    String dialogTitle;
                    Drawable dialogIcon;
                    if (response.isSuccessful) {
                        dialogTitle = "عملیات موفق";
                        dialogIcon = ContextCompat.getDrawable(context, R.drawable.ic_success_24dp);
                        // balanceDidChanged carries newBalance, so observers receive the updated
                        // amount with the notification.
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.balanceDidChanged, response.newBalance);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.updateSideDrawer);
                    } else {
                        dialogTitle = "عملیات ناموفق";
                        dialogIcon = ContextCompat.getDrawable(context, R.drawable.ic_failed_24dp);
                    }
                    new AlertDialog.Builder(context)
                            .setTitle(dialogTitle)
                            .setMessage(response.msg)
                            .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setIcon(dialogIcon)
                            .show();
                }
            }
        }
    }

}
