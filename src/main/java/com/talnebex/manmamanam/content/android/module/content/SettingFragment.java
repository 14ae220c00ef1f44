/*
 * Shows the settings screen: wallet balance, subscription state and a list of entries that open
 * other screens, web pages or dialogs. When the view is created and the user has a session,
 * bindData starts two background tasks, one for the wallet and one for subscription info. Their
 * results land in the userWallet and subscriptionInfo fields, which the click handlers then read.
 * Login and balance-change events from CallbackCenter reach callback(), which re-fetches data or
 * redraws the balance. The observers are registered in onCreateView and removed in onDestroyView,
 * so events are only handled while the view exists.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.animation.RotateAnimationSet;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.ModuleActivity;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.login.LogoutTask;
import com.talnebex.manmamanam.content.android.module.profile.ProfileActivity;
import com.talnebex.manmamanam.content.android.module.wallet.IncreaseCreditFragment;
import com.talnebex.manmamanam.content.android.module.wallet.TransactionHistoryFragment;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.SubscriptionInfo;
import com.talnebex.manmamanam.content.common.entity.Wallet;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteBaseDaoImpl;
import com.talnebex.manmamanam.content.service.SettingsService;
import com.talnebex.manmamanam.content.service.WalletService;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for most rows of the layout and as a CallbackCenter observer. The
 * inner tasks write directly into this fragment's fields and views.
 */
public class SettingFragment extends StandardFragment implements View.OnClickListener, CallbackObserver {

    /**
     * Both services are looked up once, when the fragment is constructed, and shared by all the
     * inner tasks.
     */
    private final WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);
    private final SettingsService settingsService = ApplicationContext.getInstance().getService(SettingsService.class);
    /**
     * Stays null until a GetSubscriptionInfoTask finishes, and becomes null again if the service
     * returns null. The revoke row only opens a dialog when this is non-null.
     */
    private SubscriptionInfo subscriptionInfo;

    /**
     * Holds the first wallet of the last non-empty fetch. An empty or failed fetch leaves the
     * previous value in place.
     */
    private Wallet userWallet;
    private TextView txtCredit;
    private View reloadBtn;
    private ScrollView settingsScrollView;
    private TextView txtRevokeChargeService;
    private View revokeDivider;
    /**
     * Set when the profile screen is opened, so the data is reloaded once this fragment is shown
     * again.
     */
    private boolean waitForUpdate = false;

    /**
     * Handles only two event ids; any other id is ignored.
     */
    @Override
    public void callback(int eventId, Object... arguments) {
        // After a login the wallet and subscription data are reloaded, but only when a session now
        // exists. The reload is pushed onto the UI thread because the tasks touch views in
        // onPreExecute.
        if (eventId == CallbackCenter.userLoggedIn) {
            if (UserConfig.currentUserSession != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindData();
                    }
                });
        } else if (eventId == CallbackCenter.balanceDidChanged) {
            // Balance updates go through the application handler instead of runOnUiThread, so they
            // do not depend on getActivity() being non-null.
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first argument is cast to Long and unboxed. A missing argument or a
                    // non-Long one throws inside the posted Runnable.
                    long balance = (Long) arguments[0];
                    updateBalance(balance);
                }
            });
        }
    }

    /**
     * Picks one of three text colours by the sign of the balance: zero, positive or negative. It
     * then writes the absolute value with a trailing minus when the balance is negative.
     */
    private void updateBalance(long balance) {
        final String lessThanZero;
        if (balance == 0) {
            txtCredit.setTextColor(0xFFEEBB33);
            lessThanZero = "";
        } else if (balance > 0) {
            txtCredit.setTextColor(0xFF339922);
            lessThanZero = "";
        } else {
            txtCredit.setTextColor(0xFFCC2222);
            lessThanZero = "-";
        }
        // Example: balance -12500 gives Math.abs 12500, which US grouping formats as "12,500".
        // Utils.persianNumbers converts the digits, then "-" is appended after them, followed by
        // the currency suffix.
        txtCredit.setText("موجودی فعلی: " + Utils.persianNumbers(NumberFormat.getNumberInstance(Locale.US).format(Math.abs(balance))) + lessThanZero + " تومان");
    }


    /**
     * Looks up every row and wires it to this listener. Rows that need a field outside this method
     * (credit text, reload button, revoke row and divider, scroll view) are stored. It then loads
     * data and registers for events.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        settingsScrollView = (ScrollView) rootView.findViewById(R.id.settingsScrollView);
        TextView txtPrivacy = (TextView) rootView.findViewById(R.id.txtPrivacy);
        TextView txtTerms = (TextView) rootView.findViewById(R.id.txtTerms);
        TextView txtNotification = (TextView) rootView.findViewById(R.id.txtNotification);
        TextView txtContactUs = (TextView) rootView.findViewById(R.id.txtContactUs);
        TextView txtExit = (TextView) rootView.findViewById(R.id.txtLogout);
        TextView txtCommonQuestions = (TextView) rootView.findViewById(R.id.txtCommonQuestions);
        txtCredit = (TextView) rootView.findViewById(R.id.txtCredit);
        View showBalanceLayout = rootView.findViewById(R.id.showBalanceLayout);
        reloadBtn = rootView.findViewById(R.id.reloadBtn);
        TextView txtTransactionHistory = (TextView) rootView.findViewById(R.id.txtTransactionHistory);
        txtRevokeChargeService = (TextView) rootView.findViewById(R.id.txtRevokeChargeService);
        revokeDivider = rootView.findViewById(R.id.revokeDivider);
        View layoutShowProfile = rootView.findViewById(R.id.LayoutShowProfile);
        TextView txtCacheManagement = (TextView) rootView.findViewById(R.id.txtCacheManagement);
        TextView txtChatManagement = (TextView) rootView.findViewById(R.id.txtChatManagement);
        TextView txtDeleteAccount = (TextView) rootView.findViewById(R.id.txtDeleteAccount);
        TextView txtAboutApplication = (TextView) rootView.findViewById(R.id.txtAboutApplication);
        TextView txtRateApplication = (TextView) rootView.findViewById(R.id.txtRateApplication);
        View backBtn = rootView.findViewById(R.id.backBtn);
        TextView txtApplicationVersion = (TextView) rootView.findViewById(R.id.txtApplicationVersion);
        TextView txtCompany = (TextView) rootView.findViewById(R.id.txtCompany);

        // The version label joins the string resource with the version name taken from
        // ApplicationContext.
        txtApplicationVersion.setText(String.format("%s%s", getString(R.string.versionName), ApplicationContext.getInstance().getVersionName()));
        rootView.findViewById(R.id.appVersionLayout).setOnClickListener(this);
        txtCompany.setText(Utils.persianNumbers(getString(R.string.companyName)));


        txtPrivacy.setOnClickListener(this);
        txtTerms.setOnClickListener(this);
        txtNotification.setOnClickListener(this);
        txtContactUs.setOnClickListener(this);
        txtExit.setOnClickListener(this);
        txtCommonQuestions.setOnClickListener(this);
        txtTransactionHistory.setOnClickListener(this);
        txtRevokeChargeService.setOnClickListener(this);
        rootView.findViewById(R.id.txtIncreaseCredit).setOnClickListener(this);
        layoutShowProfile.setOnClickListener(this);
        txtCacheManagement.setOnClickListener(this);
        txtChatManagement.setOnClickListener(this);
        txtDeleteAccount.setOnClickListener(this);
        txtAboutApplication.setOnClickListener(this);
        txtRateApplication.setOnClickListener(this);
        // Tapping the balance area fetches the wallets again. The reload button spins while that
        // fetch runs.
        showBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetMyWalletsTask().execute();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });


        // Data loading starts before the observers are registered, so a login event arriving in
        // between does not trigger a second load.
        bindData();
        CallbackCenter.getInstance().registerObserver(CallbackCenter.userLoggedIn, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.balanceDidChanged, this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes every registration this fragment holds, so callback() cannot touch views after
        // they are torn down.
        CallbackCenter.getInstance().unregisterAll(this);
        super.onDestroyView();
    }

    //-----------------------------------------------------------------------------------
    // Lifecycle

    @Override
    public void fragmentBecameVisible() {
        // Rebinds at most once per return from the profile screen; the flag is cleared right
        // after.
        super.fragmentBecameVisible();
        if (waitForUpdate) {
            bindData();
            waitForUpdate = false;
        }
    }


    @Override
    public void refresh() {
        if (settingsScrollView != null)
            settingsScrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Without a session nothing is fetched, and the balance and revoke row keep whatever state
     * they already show.
     */
    private void bindData() {
        if (UserConfig.currentUserSession != null) {
            new GetMyWalletsTask().execute();
            new GetSubscriptionInfoTask().execute();
        }
    }

    /**
     * Dispatches on view id. Rows that need a logged-in user fall back to initUserSession on the
     * hosting StandardActivity when there is no session.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LayoutShowProfile: {
                if (UserConfig.currentUserSession != null) {
                    // Marks that a rebind is needed when this fragment becomes visible again,
                    // since the profile screen may change user data.
                    waitForUpdate = true;
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    intent.putExtra("USER", UserConfig.currentUserSession.getUser());
                    getActivity().startActivityForResult(intent, 20);
                } else
                    ((StandardActivity)getContext()).initUserSession();
            }
            break;
            case R.id.txtIncreaseCredit:
                IncreaseCreditFragment fragment = new IncreaseCreditFragment();
                Bundle bundle = new Bundle();
                // Passes 0 as the wallet id when no wallet has been loaded yet. The credit screen
                // receives that 0 as a real argument.
                if (this.userWallet != null)
                    bundle.putLong("PREF_WALLET_ID", userWallet.Id);
                else
                    bundle.putLong("PREF_WALLET_ID", 0);

                fragment.setArguments(bundle);
                StandardActivity standardActivity = (StandardActivity)getContext();
                standardActivity.loadFragment(standardActivity, fragment, R.id.root_layout, true,
                        R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                break;
            case R.id.txtTransactionHistory: {
                if (UserConfig.currentUserSession != null) {
                    // When the wallet is not known yet, this click only starts a fetch. The user
                    // must tap again to open the history.
                    if (this.userWallet != null) {
                        TransactionHistoryFragment transactionHistory = new TransactionHistoryFragment();
                        StandardActivity standardActivity1 = (StandardActivity)getContext();

                        Bundle bundle1 = new Bundle();
                        bundle1.putLong("walletId", userWallet.Id);
                        transactionHistory.setArguments(bundle1);

                        standardActivity1.loadFragment(standardActivity1, transactionHistory, R.id.root_layout, true,
                                R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                    } else
                        new GetMyWalletsTask().execute();
                } else
                    ((StandardActivity)getActivity()).initUserSession();
            }
            break;
            case R.id.txtRevokeChargeService: {
                if (UserConfig.currentUserSession != null) {
                    // If no subscription info has arrived yet, a click triggers the fetch instead
                    // of a dialog. Both branches show the same title, icon and hint; the
                    // subscribed one's button revokes the subscription.
                    if (subscriptionInfo != null)
                        if (subscriptionInfo.IsSubscribed)
                            new AlertDialog.Builder(getContext())
                                    .setTitle(subscriptionInfo.SubscriptionDetails)
                                    .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_login_typography_64dp))
                                    .setMessage(subscriptionInfo.Hint)
                                    .setPositiveButton("لغو اشتراک", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Dismisses the dialog first; the revoke result is
                                            // shown later in a separate dialog built by the task.
                                            new RevokeChargingServiceTask().execute();
                                        }
                                    })
                                    .show();
                        else
                            new AlertDialog.Builder(getContext())
                                    .setTitle(subscriptionInfo.SubscriptionDetails)
                                    .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_login_typography_64dp))
                                    .setMessage(subscriptionInfo.Hint)
                                    .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                    else
                        new GetSubscriptionInfoTask().execute();
                } else
                    ((StandardActivity)getActivity()).initUserSession();

            }
            break;
            case R.id.txtNotification: {
                // Notification settings require a session. The cache and chat screens below open
                // without one.
                if (UserConfig.currentUserSession != null) {
                    NotificationSettingFragment notificationSettingFragment = new NotificationSettingFragment();
                    StandardActivity standardActivity1 = (StandardActivity)getContext();
                    // These child screens load into settings_container, while wallet screens load
                    // into root_layout.
                    standardActivity1.loadFragment(standardActivity1, notificationSettingFragment, R.id.settings_container, true,
                            R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                } else
                    ((StandardActivity)getActivity()).initUserSession();
                break;
            }
            case R.id.txtCacheManagement: {
                ClearCacheFragment cacheFragment = new ClearCacheFragment();
                StandardActivity standardActivity1 = (StandardActivity)getContext();
                standardActivity1.loadFragment(standardActivity1, cacheFragment, R.id.settings_container, true,
                        R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                break;
            }
            case R.id.txtChatManagement: {
                ChatSettingsFragment chatSettings = new ChatSettingsFragment();
                StandardActivity standardActivity1 = (StandardActivity)getContext();
                standardActivity1.loadFragment(standardActivity1, chatSettings, R.id.settings_container, true,
                        R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
                break;
            }
            // The delete-account row is wired to this listener but currently does nothing.
            case R.id.txtDeleteAccount:
                break;
            case R.id.txtPrivacy: {
                // Opens the privacy page in a Custom Tab with the app's primary colours. Custom
                // Tabs falls back to any browser when no tab provider is installed.
                String url = getString(R.string.app_privacy_url);
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(false)
                        .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                        .setSecondaryToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setStartAnimations(getActivity(), R.anim.fragment_in, R.anim.fragment_out)
                        .setExitAnimations(getActivity(), R.anim.fragment_pop_in, R.anim.fragment_pop_out)
                        .enableUrlBarHiding()
                        .build();

                customTabsIntent.launchUrl(getContext(), Uri.parse(url));
            }
            break;
            case R.id.txtTerms: {
                String url = getString(R.string.app_terms_url);
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(false)
                        .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                        .setSecondaryToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setStartAnimations(getActivity(), R.anim.fragment_in, R.anim.fragment_out)
                        .setExitAnimations(getActivity(), R.anim.fragment_pop_in, R.anim.fragment_pop_out)
                        .enableUrlBarHiding()
                        .build();

                customTabsIntent.launchUrl(getContext(), Uri.parse(url));
            }
            break;
            case R.id.txtCommonQuestions: {
                // The FAQ opens inside the app in a WebViewFragment, using the "URLAddress"
                // argument, rather than in a Custom Tab.
                Bundle bundle1 = new Bundle();
                bundle1.putString("URLAddress", getString(R.string.app_faq_url));
                WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.setArguments(bundle1);
                StandardActivity standardActivity1 = (StandardActivity)getContext();
                standardActivity1.loadFragment(standardActivity1, webViewFragment, R.id.settings_container, true,
                        R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
            }
            break;
            case R.id.txtContactUs: {
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                StandardActivity standardActivity1 = (StandardActivity)getContext();
                standardActivity1.loadFragment(standardActivity1, contactUsFragment, R.id.settings_container, true,
                        R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_pop_out, R.anim.fragment_pop_in);
            }
            break;
            case R.id.txtAboutApplication:
            // The about row and the version row both trigger the same version check, with its
            // first argument set to true.
            case R.id.appVersionLayout: {
                ModuleActivity.checkAppVersion(true, getActivity());
            }
            break;
            case R.id.txtRateApplication: {
                // Tries the store app through a market: URI first. It falls back to the web store
                // page only when no activity resolves the intent.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soroushmehr.GhadamBeGhadam"));
                if (intent1.resolveActivity(getContext().getPackageManager()) != null)
                    getContext().startActivity(intent1);
                else
                    openBrowser(getContext(), "https://play.google.com/store/apps/details?id=com.soroushmehr.GhadamBeGhadam");
            }
            break;
            case R.id.txtLogout: {
                // Builds the confirm dialog from a custom layout. Its yes/no views are ordinary
                // TextViews, wired after the dialog is shown.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                View dialogView = View.inflate(getContext(), R.layout.custom_alert, null);
                TextView tv = (TextView) dialogView.findViewById(R.id.alertDescription);
                tv.setText(R.string.txtLogoutWarning);
                dialogBuilder.setView(dialogView);
                TextView txtNo = (TextView) dialogView.findViewById(R.id.txtNo);
                TextView txtOk = (TextView) dialogView.findViewById(R.id.txtOk);

                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                txtOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // LogoutTask runs in the background. Its result is checked in the
                        // overridden onPostExecute after the superclass handling.
                        new LogoutTask() {
                            @Override
                            protected void onPostExecute(Boolean aBooleanResult) {
                                super.onPostExecute(aBooleanResult);

                                Activity context = getActivity();
                                // The fragment may be detached by the time logout finishes. The
                                // result is then only logged, not shown.
                                if (context != null && SettingFragment.this.isAdded()) {
                                    if (aBooleanResult) {
                                        //log out successful
                                        ((StandardActivity)context).initUserSession();
                                    } else {
                                        //error in log out
                                        Toast.makeText(context, "خطا هنگام خروج", Toast.LENGTH_SHORT).show();
                                    }
                                } else
                                    Log.w("SettingsFragment", "Activity is null.");
                            }
                        }.execute();
                        // The dialog closes right away, without waiting for the logout to
                        // complete.
                        alertDialog.cancel();
                    }
                });

                txtNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });
            }
            break;
        }
    }

    /**
     * Opens the URL only when some activity can handle it; otherwise the tap has no visible
     * effect.
     */
    private void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Loads the user's wallets off the UI thread and spins the reload button while it runs.
     * Because the list is fetched anew each time, every tap or event starts a separate task.
     */
    private class GetMyWalletsTask extends CAsyncTask<Void, Void, List<Wallet>> {

        private AnimationSet animSet;

        @Override
        protected void onPreExecute() {
            // A new animation set is created per task, so overlapping tasks each cancel only their
            // own animation.
            animSet = new RotateAnimationSet();
            reloadBtn.startAnimation(animSet);
        }

        @Override
        protected List<Wallet> doInBackground(Void... params) {
            return walletService.getMywWallets();
        }

        @Override
        protected void onPostExecute(List<Wallet> wallets) {
            animSet.cancel();
            reloadBtn.clearAnimation();
            // Only the first wallet is used. A null or empty result leaves both the balance text
            // and userWallet unchanged.
            if (wallets != null && !wallets.isEmpty()) {
                userWallet = wallets.get(0);
                //setBalance
                updateBalance(userWallet.Balance);
            }
        }


        @Override
        protected void onCancelled() {
            animSet.cancel();
            reloadBtn.clearAnimation();
        }
    }

    /**
     * Fetches subscription info and shows the revoke row and its divider only when the user is
     * subscribed. A null result hides them.
     */
    private class GetSubscriptionInfoTask extends CAsyncTask<Void, Void, SubscriptionInfo> {

        @Override
        protected SubscriptionInfo doInBackground(Void... params) {
            return settingsService.getSubscriptionInfo();
        }

        @Override
        protected void onPostExecute(SubscriptionInfo result) {
            // The result is stored even when null, so a later tap on the revoke row starts a new
            // fetch instead of showing a dialog.
            subscriptionInfo = result;
            if (result != null && result.IsSubscribed) {
                txtRevokeChargeService.setVisibility(View.VISIBLE);
                revokeDivider.setVisibility(View.VISIBLE);
            } else {
                txtRevokeChargeService.setVisibility(View.GONE);
                revokeDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the server to revoke the subscription and reports the outcome in a dialog.
     */
    private class RevokeChargingServiceTask extends CAsyncTask<Void, Void, RemoteBaseDaoImpl.SimpleResponse> {
        @Override
        protected RemoteBaseDaoImpl.SimpleResponse doInBackground(Void... params) {
            return settingsService.revokeSubscription();
        }

        @Override
        protected void onPostExecute(RemoteBaseDaoImpl.SimpleResponse response) {
            final Activity context = getActivity();
            // Nothing is shown if the fragment has left its activity, because the dialog needs a
            // live context.
            if (context == null || !SettingFragment.this.isAdded())
                return;

            Drawable dialogIcon;
            String title;
            String msg;
            if (response != null) {
                if (response.isSuccessful) {
                    dialogIcon = ContextCompat.getDrawable(context, R.drawable.ic_subscribed_blue_36dp);

                    // Marked unsubscribed locally at once, while a fresh GetSubscriptionInfoTask
                    // refreshes the row visibility from the server.
                    subscriptionInfo.IsSubscribed = false;

                    new GetSubscriptionInfoTask().execute();

                    // An empty or missing server message is replaced with a default success text,
                    // which also becomes the stored hint.
                    if (response.msg == null || response.msg.isEmpty())
                        response.msg = "سرویس غیر فعال شد";

                    subscriptionInfo.Hint = response.msg;

                } else {
                    dialogIcon = ContextCompat.getDrawable(context, R.drawable.ic_danger_red_24dp);
                    // The failure path uses the same fallback rule with a default error text.
                    if (response.msg == null || response.msg.isEmpty())
                        response.msg = "خطا در غیر فعال کردن سرویس";
                }
                msg = response.msg;
                // The details are the title only while the subscription is still active.
                title = subscriptionInfo != null && subscriptionInfo.IsSubscribed ? subscriptionInfo.SubscriptionDetails : "";
            } else {
                // A null response means the call failed outright. The title still shows the
                // subscription details when they are known.
                dialogIcon = ContextCompat.getDrawable(context, R.drawable.ic_danger_red_24dp);
                msg = "خطا در غیر فعال کردن سرویس";
                title = subscriptionInfo != null ? subscriptionInfo.SubscriptionDetails : "";
            }

            // All three outcomes end in one dialog that differs only in icon, title and message,
            // and has a single dismiss button.
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(dialogIcon)
                    .show();
        }
    }

}
