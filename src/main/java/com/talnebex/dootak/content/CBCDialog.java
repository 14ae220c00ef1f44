/*
 * A dialog that asks for a one-time code, fills it in automatically when an SMS code arrives, and
 * submits it together with the data string passed in. Showing the dialog sets a waiting-for-SMS
 * flag and registers an observer with CallbackCenter; detaching from the window clears both.
 * Submitting starts a background task that shows a blocking progress dialog, sends data and code
 * through DynamoCaseService.commitCBC, and then shows a success or failure alert with the server's
 * message. Confirming that alert sends academyItemClicked with the response action and a bundle
 * carrying the action's data.
 */
package com.talnebex.dootak.content;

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
import android.widget.TextView;
import android.widget.Toast;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.CBCInfo;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteDynamoCaseDaoImpl;
import com.talnebex.manmamanam.content.service.DynamoCaseService;
import com.soroushmehr.GhadamBeGhadam.R;

public class CBCDialog extends Dialog {
    private String otpCode;
    private EditText txtOtpCode;
    private TextView sendOTPBtn;
    private CBCInfo cbcInfo;
    private String data;

    /**
     * The observer only reacts to didReceiveSmsCode. The first parameter is turned into a string
     * and set through the application handler, so the field is changed on that handler's thread
     * whatever thread delivered the callback.
     */
    private CallbackObserver observer = new CallbackObserver() {
        @Override
        public void callback(int key, Object... params) {
            if (key == CallbackCenter.didReceiveSmsCode) {
                // The null check covers a callback arriving before onCreate has bound the views.
                if (AndroidUtilities.isWaitingForSms() && txtOtpCode != null) {

                    final String verificationCode = String.valueOf(params[0]);
                    ApplicationContext.applicationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtOtpCode.setText(verificationCode);
                        }
                    });
                }
            }
        }
    };


    /**
     * A transparent window background (color 0) lets the layout draw its own shape. The title
     * feature must be requested before any content is set.
     */
    public CBCDialog(Context context, CBCInfo cbcInfo, String data) {
        super(context);
        this.data=data;
        this.cbcInfo = cbcInfo;
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title request is repeated before setContentView, which is the last point where a
        // window feature can be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cbc_dialog);

        sendOTPBtn = findViewById(R.id.sendOTPBtn);
        txtOtpCode = findViewById(R.id.txtOtpCode);

        findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The title view is looked up by the design library's title id. If the layout lacks a view
        // with that id, titleView is null and setText throws whenever cbcInfo is given.
        TextView titleView=findViewById(android.support.design.R.id.title);
        TextView descView=findViewById(R.id.hint);
        // Without cbcInfo, the layout's own texts and hint stay in place.
        if (cbcInfo!=null){
            titleView.setText(cbcInfo.title);
            descView.setText(cbcInfo.description);
            txtOtpCode.setHint(cbcInfo.placeholderStr);
            sendOTPBtn.setText(cbcInfo.buttonTitle);
        }

        // The flag and the registration are paired with the teardown in onDetachedFromWindow, so
        // SMS codes are only accepted while this dialog is attached.
        AndroidUtilities.setWaitingForSms(true);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.didReceiveSmsCode, observer);

        txtOtpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only while the field holds text; before the first edit,
                // its state comes from the layout.
                if (s.length() > 0) {
                    sendOTPBtn.setEnabled(true);
                } else {
                    sendOTPBtn.setEnabled(false);
                }
            }
        });


        sendOTPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpCode = txtOtpCode.getText().toString();
                // The empty check still guards a click made while the button was enabled with no
                // text entered.
                if (otpCode.isEmpty()) {
                    Toast.makeText(v.getContext(), "لطفا کد فعالسازی خود را به دقت وارد نمایید!", Toast.LENGTH_SHORT).show();
                } else {
                    // hide keypad
                    Context context = v.getContext();
                    if (context != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // The dialog's own context is passed rather than the clicked view's. The
                    // task's onPreExecute dismisses the dialog again, which does nothing once it
                    // is already hidden.
                    sendVoucher(getContext(),data, otpCode);
                    dismiss();
                }
            }
        });


    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AndroidUtilities.setWaitingForSms(false);
        // Unregistering stops SMS callbacks from writing into a field whose dialog is gone.
        CallbackCenter.getInstance().unregisterAll(observer);
    }

    private void sendVoucher(Context context,String data, String txt) {
        if (context != null) {
            new SendOTPTask(context, this).execute(data,txt);
        }
    }

    /**
     * The static nested class holds explicit references to the context and the dialog instead of
     * an implicit reference to the outer dialog.
     */
    private static class SendOTPTask extends CAsyncTask<String, Void, RemoteDynamoCaseDaoImpl.CommitCBCResponse> {
        ProgressDialog progressDialog;
        Context context;
        Dialog dialog;
        private DynamoCaseService dynamoCaseService = ApplicationContext.getInstance().getService(DynamoCaseService.class);

        SendOTPTask(Context context, Dialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            // Each task is new, so the progress dialog is always null here and is always created.
            // Making it non-cancelable keeps it up until onPostExecute.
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
        protected RemoteDynamoCaseDaoImpl.CommitCBCResponse doInBackground(String... params) {
            // params[0] is the data string and params[1] the entered code, in the order
            // sendVoucher passes them.
            return dynamoCaseService.commitCBC(params[0],params[1]);
        }

        @Override
        protected void onPostExecute(final RemoteDynamoCaseDaoImpl.CommitCBCResponse response) {
            // The progress dialog is only dismissed inside the context check.
            if (context != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // A null response produces only a generic error toast and no alert.
                if (response == null) {
                    Toast.makeText(context, "خطا!", Toast.LENGTH_SHORT).show();
                } else {
                    String dialogTitle;
                    Drawable dialogIcon;
                    if (response.isSuccessful) {
                        dialogTitle = "عملیات موفق";
                        dialogIcon = ContextCompat.getDrawable(context, R.drawable.ic_success_24dp);
                        // On success, updateSideDrawer observers are also notified.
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
                                    Bundle bundle = new Bundle();
                                    // A null action leaves the bundle empty, but notifySync still
                                    // receives the null action.
                                    if (response.action != null)
                                        bundle.putString("ACTION_DATA", response.action.Data);
                                    CallbackCenter.getInstance().notifySync(CallbackCenter.academyItemClicked, response.action, bundle);
                                }
                            })
                            .setIcon(dialogIcon)
                            .show();
                }
            }
        }
    }


}
