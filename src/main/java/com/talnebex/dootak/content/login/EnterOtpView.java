/*
 * Runs the one-time-code step of login: a code that is typed, or filled in from an SMS, is checked
 * by the login service, and the result goes to a listener. setLoginInfo arms the view. It enables
 * the view, flags that an SMS is awaited and subscribes to SMS callbacks. It also wires the
 * submit, keyboard Done, change-number and resend actions, and starts a countdown that keeps
 * resend disabled until it ends. A successful resend calls setLoginInfo again with the new
 * response. Detaching from the window clears the SMS wait and drops the subscription.
 */
package com.talnebex.dootak.content.login;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.animation.RotateAnimationSet;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.resource.ResourceLoader;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.service.LoginService;
import com.soroushmehr.GhadamBeGhadam.R;

import java.text.MessageFormat;

public class EnterOtpView extends FrameLayout
{
    EditText txtOtpCode;
    private TextView txtSendOtpInfo;
    private View enterOtpBtn;
    private Loading loading;
    private OnLoginResponseListener onLoginResponseListener;
    private ImageView resendBtn;
    private ResendTimerView countDownTimerView;
    private boolean initiated=false;
    /**
     * Acts only on didReceiveSmsCode while an SMS is awaited and the field exists, taking args[0]
     * as the code. Filling the field and clicking submit are posted to the application handler
     * rather than run inline.
     */
    private CallbackObserver observer = new CallbackObserver()
    {
        @Override
        public void callback(int id, Object... args)
        {
            if (id == CallbackCenter.didReceiveSmsCode)
            {
                if (AndroidUtilities.isWaitingForSms() && txtOtpCode != null) {
                    final String text = String.valueOf(args[0]);
                    ApplicationContext.applicationHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            txtOtpCode.setText(text);
                            // callOnClick is only used from API 15 on; older versions fall back to
                            // performClick. Either runs the submit handler that setLoginInfo
                            // installed.
                            if (Build.VERSION.SDK_INT >= 15)
                            {
                                enterOtpBtn.callOnClick();
                            }
                            else
                                {
                                enterOtpBtn.performClick();
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Sent unchanged with every resend request, together with lang below.
     */
    private String verificationType = "sms";
    private String lang = "en";
    private LoginService loginService;

    public EnterOtpView(@NonNull Context context) {
        super(context);
        // Fetched before init so the service is ready for any task this view starts.
        loginService = ApplicationContext.getInstance().getService(LoginService.class);
        init();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        AndroidUtilities.setWaitingForSms(false);
        // Undoes the SMS wait and the subscription made by setLoginInfo, so a code arriving later
        // no longer fills or submits this view.
        CallbackCenter.getInstance().unregisterAll(observer);
    }

    private void init()
    {
        if(!initiated)
        {
            initiated=true;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.fragment_verification_dialog, this, true);
            txtOtpCode = (EditText) view.findViewById(R.id.txtOtpCode);
            txtSendOtpInfo = (TextView) view.findViewById(R.id.txtSendOtpInfo);
            resendBtn = (ImageView) view.findViewById(R.id.resendBtn);

            // One 40 dp size is used both for the countdown drawable and for the resend button it
            // backs.
            int size = AndroidUtilities.dp(40);

            countDownTimerView = new ResendTimerView(size);
            resendBtn.getLayoutParams().width = size;
            resendBtn.getLayoutParams().height = size;

            // The countdown is drawn as the button's background, behind whatever icon the button
            // shows.
            ViewCompat.setBackground(resendBtn, countDownTimerView);

            enterOtpBtn = view.findViewById(R.id.enterOtpBtn);


            // Stays disabled until the watcher below sees at least two characters.
            enterOtpBtn.setEnabled(false);

            txtOtpCode.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Lengths 0 and 1 disable submit; length 2 or more enables it, e.g. "12"
                    // enables and deleting back to "1" disables again.
                    if (s.length() <=1)
                    {
                        enterOtpBtn.setEnabled(false);
                    }
                    else
                    {
                        enterOtpBtn.setEnabled(true);
                    }
                }
            });

            loading = new Loading(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            this.addView(loading,lp);

            // Only the inflated form is shifted 2000 px left; the loading overlay was added
            // separately and keeps its place.
            view.setTranslationX(-2000);
            this.setEnabled(false);
        }
    }

    /**
     * May run several times, since a successful resend calls it again. Each call replaces every
     * listener so they capture the newest response, and it restarts the countdown.
     */
    public  void setLoginInfo(final LoginResponse loginResponse, final String phonePrefix, final String phoneNumber)
    {
        this.setEnabled(true);
        AndroidUtilities.setWaitingForSms(true);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.didReceiveSmsCode,observer);
        enterOtpBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                performRequestVerification(loginResponse, phonePrefix, phoneNumber, txtOtpCode.getText().toString());
            }
        });
        txtOtpCode.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
            {
                // Only the Done action submits; returning false for other actions leaves them to
                // default handling.
                boolean handeled=false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    performRequestVerification(loginResponse, phonePrefix, phoneNumber, txtOtpCode.getText().toString());
                    handeled=true;
                }
                return handeled;
            }
        });
        txtSendOtpInfo.setText(MessageFormat.format("کد ارسال شده به شماره {0} را وارد نمایید. تغییر شماره",phoneNumber+"("+phonePrefix+"+)" ));
        // The phrase given here has to appear verbatim in the message set above, because clickify
        // makes that phrase the change-number link.
        AndroidUtilities.clickify(txtSendOtpInfo, "تغییر شماره", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling first means a resend reply that comes back later fails its isEnabled
                // check and leaves the view alone.
                EnterOtpView.this.setEnabled(false);
                onLoginResponseListener.editNumber();
                cancelResend();
            }
        });

        setupResendView();

        resendBtn.setOnClickListener(new OnClickListener()
        {
            private RotateAnimationSet animSet;

            @Override
            public void onClick(View v)
            {
                // The running countdown is stopped and the button disabled so it cannot be pressed
                // again while this request runs.
                countDownTimerView.cancel();
                resendBtn.setEnabled(false);

                animSet = new RotateAnimationSet();
                resendBtn.startAnimation(animSet);

                // Taken on the UI thread before the task starts, so the measured time includes the
                // task's startup.
                final long startTime = System.currentTimeMillis();
                loading.start();
                new CAsyncTask<Void, Void , LoginResponse>()
                {
                    @Override
                    protected LoginResponse doInBackground(Void... voids)
                    {
                        LoginResponse response = loginService.resend(phonePrefix, phoneNumber, verificationType, lang);

                        // keep the resend animation visible for at least 1.5 seconds
                        long reqTime = System.currentTimeMillis() - startTime;
                        // Pads the request to 1.5 s: a reply after 400 ms sleeps 1100 ms more, one
                        // after 2000 ms returns at once. An interrupt just ends the wait early.
                        if(reqTime<=1500)
                        {
                            try
                            {
                                Thread.sleep(1500 - reqTime);
                            }
                            catch (InterruptedException e){}
                        }
                        return response;
                    }

                    @Override
                    protected void onPostExecute(LoginResponse loginResponse)
                    {
                        // All follow-up, including stopping the overlay, is skipped once the view
                        // has been disabled, for example by the change-number link.
                        if (isEnabled())
                        {
                            cancelResend();
                            animSet.cancel();
                            animSet = null;
                            resendBtn.clearAnimation();
                            // A new response re-runs the whole setup, which starts a fresh
                            // countdown; on failure only the countdown is restarted.
                            if(loginResponse!=null)
                                setLoginInfo(loginResponse, phonePrefix, phoneNumber);
                            else
                            {
                                Toast.makeText(getContext(), R.string.serverConnectionFailed, Toast.LENGTH_SHORT).show();
                                setupResendView();
                            }
                            loading.stop();
                        }
                    }
                }.execute();

            }
        });
    }

    /**
     * Stops the countdown and leaves the button blank and disabled; only setupResendView arms it
     * again.
     */
    private void cancelResend()
    {
        countDownTimerView.cancel();
        resendBtn.setImageDrawable(null);
        resendBtn.setEnabled(false);
    }

    private void setupResendView()
    {

        resendBtn.setImageDrawable(null);
        resendBtn.setEnabled(false);
        // 5 dp padding on every side keeps the refresh icon inside the 40 dp countdown background.
        int p = AndroidUtilities.dp(5);
        resendBtn.setPadding(p,p,p,p);

        // The listener acts only when remain reaches exactly 0: it shows the refresh icon, enables
        // the button and stops the timer.
        countDownTimerView.set(90, new ResendTimerView.OnCountDownStateChangedListener()
        {
            @Override
            public void countDown(float all, float remain)
            {
                if (remain == 0)
                {
                    resendBtn.setImageDrawable(ResourceLoader.getInstance().getDrawable(R.drawable.ic_refresh_white_24dp));
                    resendBtn.setEnabled(true);
                    countDownTimerView.cancel();
                }
            }
        });
        countDownTimerView.start();
    }

    /**
     * An empty code only shows a toast. Otherwise SMS waiting is switched off first, so an SMS
     * arriving during verification cannot fill in and submit the code a second time.
     */
    private void performRequestVerification(LoginResponse loginResponse, String phonePrefix, String phoneNumber, String verificationCode)
    {
        if(verificationCode!=null && !verificationCode.isEmpty())
        {
            AndroidUtilities.setWaitingForSms(false);

            UserVerifyTask userVerifyTask = new UserVerifyTask(loginResponse,phonePrefix,phoneNumber,verificationCode);
            userVerifyTask.execute();
        }
        else
        {
            Toast.makeText(getContext(), "لطفا کد فعال سازی را وارد نمایید.", Toast.LENGTH_SHORT).show();
        }
    }
    public void setOnLoginResponseListener(OnLoginResponseListener onLoginResponseListener)
    {
        this.onLoginResponseListener = onLoginResponseListener;
    }

    /**
     * Shows the loading overlay from its constructor, so the overlay appears as soon as the task
     * is created, before execute runs.
     */
    private class UserVerifyTask extends CAsyncTask<Void, Void , LoginResponse>
    {
        private final LoginResponse loginResponse;
        private final String phonePrefix;
        private final String phoneNumber;
        private final String verificationCode;

        UserVerifyTask(LoginResponse loginResponse, String phonePrefix, String phoneNumber, String verificationCode)
        {
            this.loginResponse = loginResponse;
            this.phonePrefix = phonePrefix;
            this.phoneNumber = phoneNumber;
            this.verificationCode = verificationCode;
            loading.start();
        }

        @Override
        protected LoginResponse doInBackground(Void... voids)
        {
            // Only the hash code of the registration ID is saved, as text. A null ID skips the
            // save but is still passed to verify as null.
            String registrationID = ApplicationContext.getInstance().getRegistrationID();
            if(registrationID!=null)
                ApplicationContext.getInstance().saveInPreferences("PREF_LAST_REGISTRATION_TOKEN", String.valueOf(registrationID.hashCode()),false);
           return loginService.verify(loginResponse, phonePrefix, phoneNumber, verificationCode
                                               ,AndroidUtilities.getCMC(),registrationID, String.valueOf(ApplicationContext.getInstance().getVersionCode()));



        }

        @Override
        protected void onPostExecute(LoginResponse response)
        {
            // The context is fetched once and checked for null before any toast is shown.
            Context context = getContext();
            loading.stop();
            if(response!=null)
            {
                if (response.isSuccessful())
                {
                    // The successful response is saved before the listener runs, so the saved data
                    // is already there when the listener gets it.
                    StandardActivity.saveInPreferences(response, Constants.ENCRYPT_SHARED_PREFERENCES);
                    onLoginResponseListener.successfulVerify(response);
                }
                else if (context!=null)
                {
                    // A rejected code turns SMS waiting back on so a later SMS can still
                    // auto-submit. The server's message is shown if there is one, otherwise a
                    // fixed fallback text.
                    AndroidUtilities.setWaitingForSms(true);

                    if(response.getMessage()!=null)
                    {
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();;
                    }
                    else
                    {
                        Toast.makeText(context, "یک بار گذرواژه وارد شده غلط است.", Toast.LENGTH_LONG).show();;
                    }

                }
            }
            else if (context!=null)
            {
                // A null response means no usable reply came back, so the generic
                // connection-failure text is shown instead of a rejection.
                Toast.makeText(context, R.string.serverConnectionFailed, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
