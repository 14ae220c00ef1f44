/*
 * Builds the login dialog and moves the user through three step views: phone number, code entry
 * and profile info. All three sit in one container and are kept apart by horizontal translation.
 * The OnLoginResponseListener callbacks slide them in and out. After verification the current user
 * is set on a background task. An incomplete profile brings up the info step; otherwise a device
 * account is created when none exists, user settings are loaded from preferences and the dialog is
 * cancelled.
 */
package com.talnebex.dootak.content.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.belvotix.core.android.widget.animation.AnimatorListenerAdapter;
import com.crashlytics.android.Crashlytics;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.CacheSettings;
import com.talnebex.manmamanam.content.model.ChatSettings;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.UserService;
import com.soroushmehr.GhadamBeGhadam.R;

public class LoginDialog extends AlertDialog.Builder implements OnLoginResponseListener {

    private final EnterPhoneView enterPhoneView;
    private final EnterOtpView enterOtpView;
    private final EnterInfoView enterInfoView;
    private AlertDialog dialog;
    private Activity activity;


    public LoginDialog(FragmentActivity fragmentActivity) {
        // Themed builder; the AlertDialog is created once, at the end of this constructor, and
        // getDialog returns it.
        super(fragmentActivity, R.style.LoginDialogTheme);
        activity = fragmentActivity;

        // Inflate Layout
        @SuppressLint("InflateParams") View view = LayoutInflater.from(fragmentActivity).inflate(R.layout.login_dialog, null);

        // Each step view reports back to this dialog so it can navigate between
        // the views in the login view pager

        // Get login view pager from inflated login_dialog.xml
        ViewGroup loginViewPager = (ViewGroup) view.findViewById(R.id.loginViewPager);

        enterPhoneView = new EnterPhoneView(activity);
        enterPhoneView.setOnLoginResponseListener(this);
        loginViewPager.addView(enterPhoneView);
        // Starting positions: the phone view at 0, the code view 2000px to the left and the info
        // view 4000px to the left. Navigation only animates translationX, so these offsets are
        // what keep the hidden steps out of view.
        enterPhoneView.setTranslationX(0);

        enterOtpView = new EnterOtpView(activity);
        enterOtpView.setOnLoginResponseListener(this);
        enterOtpView.setTranslationX(-2000);
        loginViewPager.addView(enterOtpView);

        enterInfoView = new EnterInfoView(activity);
        enterInfoView.setOnLoginResponseListener(this);
        enterInfoView.setTranslationX(-4000);
        loginViewPager.addView(enterInfoView);


        // build dialog and set inflated view as content view
        setView(view);
        dialog = create();
        // Focus goes to the number field, and SOFT_INPUT_ADJUST_RESIZE lets the window shrink for
        // the keyboard rather than be covered by it.
        enterPhoneView.txtMobileNumber.requestFocus();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // A touch outside the dialog does not close it; the flow ends through dismiss.
        dialog.setCanceledOnTouchOutside(false);


    }

    public AlertDialog getDialog() {
        return dialog;
    }

    @Override
    public void editNumber() {
        // Reverses loadVerificationView: the phone view slides back to 0 after a 200ms delay while
        // the code view returns to its -2000 start. Focus goes back to the number field once the
        // phone view lands.
        enterPhoneView.animate().translationX(0).setStartDelay(200).setInterpolator(new DecelerateInterpolator(2)).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                enterPhoneView.txtMobileNumber.requestFocus();
            }
        });
        enterOtpView.animate().translationX(-2000).setInterpolator(new AccelerateInterpolator(0.3f)).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
            }
        });
    }

    @Override
    public void successfulLogin(LoginResponse loginResponse, String phonePrefix, String phoneNumber) {
        // A user id of -1 means the number still needs a code; any other id skips the OTP step and
        // completes the login at once, saved as the code step saves it.
        if (loginResponse.getUserId() == -1) {
            loadVerificationView(loginResponse, phonePrefix, phoneNumber);
        } else {
            StandardActivity.saveInPreferences(loginResponse, Constants.ENCRYPT_SHARED_PREFERENCES);
            successfulVerify(loginResponse);
        }
    }

    @Override
    public void successfulVerify(LoginResponse loginResponse) {
        // This field is set in doInBackground and read in onPostExecute, which always runs after
        // it, so onPostExecute sees the response that was passed to execute.
        new CAsyncTask<LoginResponse, Void, User>() {
            LoginResponse loginResponse;

            @Override
            protected User doInBackground(LoginResponse... params) {
                loginResponse = params[0];
                UserService userService = ApplicationContext.getInstance().getService(UserService.class);
                // setCurrentUser runs off the main thread. A null result is treated by
                // isProfileFilled as an incomplete profile.
                User user = userService.setCurrentUser(loginResponse, AndroidUtilities.getCMC());
                return user;
            }

            @Override
            protected void onPostExecute(User user) {
                try {
                    // Wrapped so that a failure while building the crash-report identifier cannot
                    // stop the login flow.
                    Crashlytics.setUserIdentifier("" + user + " & SID=" + (UserConfig.currentUserSession == null ? "NA" : UserConfig.currentUserSession.getSessionID()));
                } catch (Exception ignored) {

                }
                if (!isProfileFilled(user, loginResponse)) {
                    loadEnterInfoView(loginResponse);
                } else {


                    AccountManager accountManager = AccountManager.get(getContext());

                    Account[] accountByType = accountManager.getAccountsByType(getContext().getString(R.string.account_type));


                    // An account is added only when none of the app's account type exists, named
                    // from the user's first and last names. A failed add is only logged, and the
                    // login still continues.
                    if (accountByType.length == 0) {
                        Account account = new Account(user.getFirstName() + " " + user.getLastName(), getContext().getString(R.string.account_type));
                        boolean result = accountManager.addAccountExplicitly(account, "NA", null);
                        if (result)
                            Log.d(LoginDialog.this.getClass().getSimpleName(), "Account created");
                        else
                            Log.d(LoginDialog.this.getClass().getSimpleName(), "Account creation failed. Look at previous logs to investigate");
                    }
                    // Settings are rebuilt from preferences with these defaults: content caching
                    // on, chat auto-scroll on, media auto-download off. Boolean.valueOf returns
                    // true only for the text "true" in any letter case, so any other stored value
                    // reads as false.
                    UserConfig.cacheSettings = new CacheSettings();
                    String isCacheContentsEnabled = ApplicationContext.getInstance().getFromPreferences("PREF_CACHE_CONTENTS", String.valueOf(true), false);
                    UserConfig.cacheSettings.contentCacheEnabled = Boolean.valueOf(isCacheContentsEnabled);

                    UserConfig.chatSettings = new ChatSettings();
                    String isChatAutoScrollEnabled = ApplicationContext.getInstance().getFromPreferences("PREF_CHAT_AUTO_SCROLL", String.valueOf(true), false);
                    UserConfig.chatSettings.isAutoScrollEnable = Boolean.valueOf(isChatAutoScrollEnabled);


                    String isChatAutoDownloadMediaEnabled = ApplicationContext.getInstance().getFromPreferences("PREF_CHAT_AUTO_DOWNLOAD_MEDIA", String.valueOf(false), false);
                    UserConfig.chatSettings.isAutoDownloadEnabled = Boolean.valueOf(isChatAutoDownloadMediaEnabled);

                    ApplicationContext.getInstance().loadNTPTimeFromSharedPreferences();
                    // Runs last, after the account and settings are in place.
                    dismiss();
                }
            }
        }.execute(loginResponse);
    }

    /**
     * Slides the phone view out to the right (to 2000) while the code view moves from its left
     * start to 0. The old code is cleared first, and setLoginInfo hands the response and number to
     * the code step.
     */
    private void loadVerificationView(LoginResponse loginResponse, String phonePrefix, String phoneNumber) {
        enterPhoneView.animate().translationX(2000).setInterpolator(new AccelerateInterpolator(0.3f)).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {

            }
        });

        enterOtpView.txtOtpCode.setText("");
        enterOtpView.animate().translationX(0).setStartDelay(100).setInterpolator(new DecelerateInterpolator(2)).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                enterOtpView.txtOtpCode.requestFocus();
            }
        });

        enterOtpView.setLoginInfo(loginResponse, phonePrefix, phoneNumber);
    }

    /**
     * This View Will show when verifying successful And user not filled he/she profile
     */
    private void loadEnterInfoView(LoginResponse loginResponse) {
        // Moves the code view out to the right and brings the info view in from -4000 to 0. Both
        // name fields are cleared first, and focus goes to the first name once the view arrives.
        enterOtpView.animate().translationX(4000).setInterpolator(new AccelerateInterpolator(0.3f)).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {

            }
        });
        enterOtpView.animate().translationX(2000).setInterpolator(new AccelerateInterpolator(0.3f)).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {

            }
        });

        enterInfoView.txtFirstName.setText("");
        enterInfoView.txtLastName.setText("");
        enterInfoView.animate().translationX(0).setStartDelay(100).setInterpolator(new DecelerateInterpolator(2)).setDuration(400).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                enterInfoView.txtFirstName.requestFocus();
            }
        });

        enterInfoView.setLoginInfo(loginResponse);
    }

    private void dismiss() {
        // Closes the built dialog by cancelling it.
        getDialog().cancel();
    }

    /**
     * Complete only when the user exists, both names are non-null and not blank after trimming,
     * and the server's filledProfile flag is true; a last name made only of spaces counts as
     * missing.
     */
    private boolean isProfileFilled(User user, LoginResponse loginResponse) {
        return user != null &&
                user.getFirstName() != null &&
                !user.getFirstName().trim().isEmpty() &&
                user.getLastName() != null &&
                !user.getLastName().trim().isEmpty() &&
                loginResponse.filledProfile;
    }

    public Activity getActivity() {
        return activity;
    }
}
