/*
 * Builds a five-page tab pager whose swiping is turned off, so pages change only through tab
 * clicks, back presses and code. A stack of page indices is pushed by loadFragment and popped in
 * onBackPressed, which ties each loaded fragment to the tab it was opened from, and it is kept
 * across recreation through the saved-state bundle. Incoming intents go through processIntent in
 * both onCreate and onNewIntent, which shows an invoice payment result or dispatches a
 * notification action. Creation also starts background checks of clock drift and of a pending
 * invoice, and a first-launch showcase tutorial driven by a step counter and by a callback that
 * supplies the subscribe button.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belvotix.core.android.widget.CPagerAdapter;
import com.belvotix.core.android.widget.CPagerSlidingTabStrip;
import com.belvotix.core.android.widget.CStaticViewPager;
import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.animation.AnimatorListenerAdapter;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.ModuleActivity;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.chat.AcademyFragment;
import com.talnebex.manmamanam.content.android.module.shop.ShopFragment;
import com.talnebex.manmamanam.content.android.showcase.CustomShowcaseView;
import com.talnebex.manmamanam.content.android.widget.AppRater;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PaymentMethodOptions;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.WalletService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Stack;

/**
 * Registers itself with CallbackCenter in onCreate for emptyContentList and subscribeTutorial, so
 * callback() runs for those ids alongside whatever ModuleActivity handles.
 */
public class ContentActivity extends ModuleActivity implements CallbackObserver {
    private CPagerAdapter mSectionsPagerAdapter;
    private CStaticViewPager mViewPager;
    private CPagerSlidingTabStrip tabs;

    /**
     * Created and acquired only when UserConfig.DEBUG_MODE is set, and released in onDestroy under
     * the same condition; otherwise it stays null.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Built only by showcase() on the first launch, so it is null when the tutorial was already
     * passed; the subscribeTutorial runnable uses it only when the tutorial button runs that
     * runnable.
     */
    private ShowcaseView showcaseView;
    private CustomShowcaseView customShowcaseView;

    /**
     * Filled by the subscribeTutorial callback with the button to highlight; while it is null,
     * tutorial step 0 repeats instead of advancing.
     */
    private Runnable showSubscribeRunnable = null;
    private WalletService walletService = ApplicationContext.getInstance().getService(WalletService.class);

    /**
     * Pager positions recorded by loadFragment before each fragment load, newest on top;
     * onBackPressed and the tab click listener use membership of the current position to decide
     * whether back should unwind loaded fragments.
     */
    private Stack<Integer> popupStack;
    /**
     * Static and handed a Context so both onCreate and onNewIntent can reuse it; an intent with no
     * extras is ignored, and when NavigateType is "invoice" the NOTIFICATION_TYPE branch is never
     * checked.
     */
    private static void processIntent(final Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) return;
        Log.i("ContentActivity", "process intent");
        if ("invoice".equalsIgnoreCase(intent.getExtras().getString("NavigateType"))) {
            Log.i("ContentActivity", "DeepLink Path Invoice");
            final long rescode = intent.getExtras().getLong("resCode");
            final String invoiceKey = intent.getExtras().getString("invoiceKey");
            final String s;
            final Drawable dialogIcon;

            // A resCode of 0 is the only success case; a missing resCode also reads as 0 through
            // getLong's default, and success also tells observers of refreshAcademyTab to reload.
            if (rescode == 0) {
                Log.i("ContentActivity", "DeepLink Path Invoice success");
                // invoiceKey is passed through String.valueOf, so a missing key yields the text
                // "null" rather than an exception before Utils.persianNumbers.
                s = "پرداخت فاکتور " + Utils.persianNumbers(String.valueOf(invoiceKey)) + " با موفقیت انجام شد.";
                dialogIcon = ContextCompat.getDrawable(context, R.drawable.ic_subscribed_blue_36dp);
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.refreshAcademyTab);
            } else {
                Log.i("ContentActivity", "DeepLink Path Invoice failed");
                s = "پرداخت فاکتور موفق نبود.";
                dialogIcon = ContextCompat.getDrawable(context, R.drawable.ic_danger_red_24dp);
            }
            // The dialog is built inside a runnable posted to
            // ApplicationContext.applicationHandler, so it appears when that handler runs it, not
            // during this call.
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.app_name))
                            .setMessage(s)
                            .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(dialogIcon)
                            .show();
                }
            });
        } else if ("doAction".equalsIgnoreCase(intent.getExtras().getString("NOTIFICATION_TYPE"))) {
            Log.i("ContentActivity", "DeepLink DoAction");
            // The action comes from a serializable extra; a missing KEY_ACTION_TYPE gives null and
            // nothing is dispatched.
            ClickAction action = (ClickAction)intent.getExtras().getSerializable("KEY_ACTION_TYPE");
            if ( action != null )
                ActionPerformer.dispatchAction(context, action, new Bundle());
        }
    }

    @Override
    public void callback(int callbackId, Object... args) {
        // Calls ModuleActivity first so its handling of the same ids still happens, then adds this
        // activity's own cases.
        super.callback(callbackId, args);
        if (callbackId == CallbackCenter.emptyContentList) {
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to applicationHandler so the pager change runs on that handler's
                    // thread. If getCount() equals the five pages added in onCreate, getCount() -
                    // 2 is index 3, the AcademyFragment page.
                    mViewPager.setCurrentItem(mSectionsPagerAdapter.getCount() - 2);
                }
            });
        }
        if (callbackId == CallbackCenter.subscribeTutorial) {
            // args[0] must be the View to highlight; the runnable only captures it, and tutorial
            // step 0 in showcase() runs it later.
            final View followbtnView = (View) args[0];
            showSubscribeRunnable = new Runnable() {
                @Override
                public void run() {
                    float height = getResources().getDimension(R.dimen.custom_showcase_height_small);
                    float width = getResources().getDimension(R.dimen.custom_showcase_width_small);

                    // Shrinks the highlight to the small dimensions for a single button; step 1 of
                    // the tutorial restores the full-size dimensions.
                    customShowcaseView.customShowcaseSize(width,height);

                    showcaseView.setShowcase(new ViewTarget(followbtnView), true);
                    showcaseView.forceTextPosition(3);
                    showcaseView.setContentTitle(getString(R.string.TutorialSubscribeTitle));
                    showcaseView.setContentText(getString(R.string.TutorialSubscribeText));
                }
            };
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check for ntp time
        checkTime();

        CallbackCenter.getInstance().registerObserver(CallbackCenter.emptyContentList, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.subscribeTutorial,this);

        final int mainColorId = R.color.contentMainColor;
        final int tabMainColor = Color.parseColor("#F5F5F5");

        // In case of activity resurrection
        List<Fragment> savedFragments = getSupportFragmentManager().getFragments();
        ContentHomeFragment contentHomeFragment = null;
        ContentPagesFragment contentPagesFragment = null;
        ContentBookmarkedFragment contentBookmarkedFragment = null;
        ShopFragment shopFragment = null;
        AcademyFragment academyFragment = null;
        SettingFragment settingFragment = null;
        if (savedFragments != null)
            for (Fragment fragment : savedFragments) {
                if (fragment instanceof ContentHomeFragment)
                    contentHomeFragment = (ContentHomeFragment) fragment;
                else if (fragment instanceof ContentPagesFragment)
                    contentPagesFragment = (ContentPagesFragment) fragment;
                else if (fragment instanceof ContentBookmarkedFragment)
                    contentBookmarkedFragment = (ContentBookmarkedFragment) fragment;
                else if (fragment instanceof ShopFragment)
                    shopFragment = (ShopFragment) fragment;
                else if (fragment instanceof AcademyFragment)
                    academyFragment = (AcademyFragment) fragment;
                else if (fragment instanceof SettingFragment)
                    settingFragment = (SettingFragment) fragment;
            }

        // Create all necessary fragments
        if (contentHomeFragment == null)
            contentHomeFragment = new ContentHomeFragment();

        if (contentPagesFragment == null)
            contentPagesFragment = new ContentPagesFragment();

        if (shopFragment == null)
            shopFragment = new ShopFragment();

        if (contentBookmarkedFragment == null)
            contentBookmarkedFragment = new ContentBookmarkedFragment();

        if (academyFragment == null)
            academyFragment = new AcademyFragment();

        if (settingFragment == null)
            settingFragment = new SettingFragment();

        // Add tab pages
        final List<CPagerAdapter.TabPage> tabPages = new ArrayList<>();
        // Tab order fixes the indices used elsewhere: 0 home, 1 pages, 2 bookmarked, 3 academy, 4
        // settings; the showcase steps and the getCount() arithmetic in callback and onBackPressed
        // depend on this order.
        CPagerAdapter.TabPage tab = new CPagerAdapter.TabPage(contentHomeFragment, "خانه", R.drawable.ic_home_black_36dp, tabMainColor);
        tabPages.add(tab);

        tab = new CPagerAdapter.TabPage(contentPagesFragment, "مجله ها", R.drawable.ic_explore_black_36dp, tabMainColor);
        tabPages.add(tab);

        tab = new CPagerAdapter.TabPage(contentBookmarkedFragment, "برگزیده ها", R.drawable.ic_bookmark_stroke_white_36dp, tabMainColor);
        tabPages.add(tab);

        tab = new CPagerAdapter.TabPage(academyFragment, "گفتگو", R.drawable.ic_academy_white_36dp, tabMainColor);
        tabPages.add(tab);

        tab = new CPagerAdapter.TabPage(settingFragment, "تنظیمات", R.drawable.ic_settings_white_36dp, tabMainColor);
        tabPages.add(tab);

        // Every tab uses appMainColor as its highlighted accent color, whatever the position.
        mSectionsPagerAdapter = new CPagerAdapter(this, tabPages) {
            @Override
            protected int getAccentColorHighlighted(final int pos) {
                return ContextCompat.getColor(ContentActivity.this, R.color.appMainColor);
            }
        };

        // Create (or restore) pop back stack history
        if (savedInstanceState != null) {
            // The stack is saved as a Serializable in onSaveInstanceState and read back as a
            // Collection, then copied in iteration order into a new Stack, which keeps the old
            // bottom-to-top order.
            Collection<Integer> pop_up_stack = (Collection<Integer>) savedInstanceState.getSerializable("POP_UP_STACK");
            if (pop_up_stack != null) {
                popupStack = new Stack<>();
                popupStack.addAll(pop_up_stack);
            }
        }
        if (popupStack == null)
            popupStack = new Stack<>();

        // Set up pager
        mViewPager = (CStaticViewPager) mainContent.findViewById(R.id.pager);
        // With paging off, swipes do nothing, and pages change only through the tab strip or
        // setCurrentItem calls.
        mViewPager.setPagingEnabled(false);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Tells every StandardFragment page whether it is now shown, so exactly the
                // selected one gets fragmentBecameVisible and all others get
                // fragmentBecameInvisible.
                for ( int i = 0; i < tabPages.size(); i++ )
                {
                    Fragment fragment = mSectionsPagerAdapter.getItem(i);
                    if ( fragment instanceof StandardFragment) {
                        StandardFragment sFrag = (StandardFragment) fragment;
                        if (i == position )
                            sFrag.fragmentBecameVisible();
                        else
                            sFrag.fragmentBecameInvisible();
                    }
                }

                Fragment currentFragment = mSectionsPagerAdapter.getItem(position);
                bookmarkActionBtn.setVisibility(View.GONE);

                if (currentFragment instanceof SettingFragment) {
                    // On the settings page the search button shrinks and fades over 200 ms and is
                    // set GONE only when the animation ends, so the fade stays visible.
                    searchActionBtn.animate()
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    super.onAnimationEnd(animator);
                                    searchActionBtn.setVisibility(View.GONE);
                                }
                            })
                            .scaleX(0).scaleY(0).setDuration(200).alpha(0);
                } else {
                    // On other pages the button is made VISIBLE when the animation starts, so the
                    // 200 ms scale and fade back to 1 can be seen.
                    searchActionBtn.animate()
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    searchActionBtn.setVisibility(View.VISIBLE);
                                }
                            })
                            .scaleX(1).scaleY(1).setDuration(200).alpha(1);
                }

                // Refreshes the tab strip so its highlighted tab follows the new selection.
                tabs.notifyDataSetChanged();

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setup tab
        tabs = (CPagerSlidingTabStrip) mainContent.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        tabs.setIndicatorColorResource(mainColorId);
        tabs.setTabBackground(mainColorId);
        // A click on a tab other than the current one is left to the strip's own page switching;
        // only a repeat click on the current tab is handled here.
        tabs.setOnTabClickListener(new CPagerSlidingTabStrip.OnTabClickListener() {

            @Override
            public void onTabClick(int position) {
                if (position == mViewPager.getCurrentItem()) {
                    Fragment fragment = mSectionsPagerAdapter.getItem(position);
                    if (fragment instanceof StandardFragment) {
                        StandardFragment standardFragment = (StandardFragment) fragment;
                        // If fragments were loaded from this page, the repeat click acts as back
                        // and unwinds them; otherwise the page is asked to refresh.
                        if (popupStack.contains(position))
                            ContentActivity.this.onBackPressed();
                        else
                            standardFragment.refresh();
                    }
                }
            }
        });

        // Set only after the pager and tabs are configured, and before the intent and the tutorial
        // run, because showcase() looks up tab views through the tab strip.
        setContentView(rootView);

        Intent intent = getIntent();
        processIntent(this, intent);

        // Whether the showcase tutorial was already passed
        boolean showcaseStatus = Boolean.parseBoolean(
                ApplicationContext.getInstance().getFromPreferences(
                        "PREF_SHOWCASE_PASSED_CONTENTA_CTIVITY", "false", false));
        if (!showcaseStatus) {
            showcase();
        }


        // Version, purchase and change-set checks run once per creation, after the content view is
        // in place.
        AppRater.from(this,"com.soroushmehr.GhadamBeGhadam");
        checkAppVersion(false, this);
        checkPurchaseStatus();
        checkChangeSet();

        // The partial wake lock is held for the whole life of the activity, only in debug mode.
        if (UserConfig.DEBUG_MODE) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

    }

    private void checkChangeSet() {


    }

    private void checkPurchaseStatus() {
        // The pending invoice id is stored as a string; the default "-1" means no invoice is
        // waiting, and the background check runs only for any other value.
        Long invoiceId = Long.valueOf(ApplicationContext.getInstance().getFromPreferences("PREF_INVOICE_TO_CHECKOUT", String.valueOf(-1), false));
        if (invoiceId != null && invoiceId != -1) {
            new CAsyncTask<Long, Void, PaymentMethodOptions>() {
                @Override
                protected PaymentMethodOptions doInBackground(Long... params) {
                    // Runs off the main thread; a null result leaves the preference in place, so
                    // the same invoice is checked again on the next onCreate.
                    return walletService.getInvoiceById(params[0]);
                }

                @Override
                protected void onPostExecute(PaymentMethodOptions paymentMethodOptions) {
                    if (paymentMethodOptions != null) {
                        if (paymentMethodOptions.invoice != null) {
                            try {
                                // Only the first invoice item is reported. An empty Items list or
                                // any other failure while building the event is caught and logged
                                // as a warning, and the preference is still cleared.
                                Invoice.Item item = paymentMethodOptions.invoice.Items.get(0);
                                // ItemType 3 gives the fixed type label and an id from ItemRefId,
                                // e.g. ItemRefId 12 gives "cc-12"; any other type gives a label
                                // with the type appended and an id from FinalPrice, e.g.
                                // FinalPrice 50000 gives "fp-50000".
                                String itemType = (item.ItemType == 3) ? "کارت شارژ" : "مبلغ دلخواه-" + item.ItemType;
                                String itemId = (item.ItemType == 3) ? ("cc-" + item.ItemRefId) : ("fp-" + item.FinalPrice);
                                Answers.getInstance().logPurchase(new PurchaseEvent()
                                        .putItemPrice(BigDecimal.valueOf(paymentMethodOptions.invoice.FixedPrice))
                                        .putCurrency(Currency.getInstance("IRR"))
                                        .putItemName(item.Title)
                                        .putItemType(itemType)
                                        .putItemId(itemId)
                                        .putSuccess(paymentMethodOptions.invoice.IsPaid));
                            } catch (Exception ex) {
                                if (UserConfig.DEBUG_MODE) {
                                    ex.printStackTrace();
                                }
                                Log.w("CreditPayment", "Unable to log purchase event.");
                            }
                            // Cleared only once an invoice came back, whether or not the event was
                            // logged, so each invoice is reported at most once after a successful
                            // lookup.
                            ApplicationContext.getInstance().removeFromPreferences("PREF_INVOICE_TO_CHECKOUT");
                        }
                    }
                }
            }.execute(invoiceId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles deep links that arrive while the activity already exists, with the same routing
        // as onCreate.
        processIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the stack is in the bundle that onCreate restores from
        // savedInstanceState.
        outState.putSerializable("POP_UP_STACK", popupStack);
        super.onSaveInstanceState(outState);
    }

    /**
     * Tutorial step index, advanced by one on every tutorial button click and read by the switch
     * in showcase(); cases 0 to 6 do work, and later clicks fall to default.
     */
    private int counter = 0;

    /**
     * View.setAlpha exists only from API 11, so on older versions this call does nothing.
     */
    private void setAlpha(float alpha, View... views) {
        if ( Build.VERSION.SDK_INT >= 11 )
            for (View view : views)
                view.setAlpha(alpha);
    }

    /**
     * Opens on page 3 with the highlight on tab view 3; tabs.getChildAt(0) is taken as the
     * container whose children are the tab views in pager order, so child n matches page n.
     */
    private void showcase() {
        TextPaint paintTitle = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paintTitle.setTextSize(getResources().getDimension(R.dimen.tutorial));
        paintTitle.setColor(ContextCompat.getColor(this, R.color.white));

        // This inflated button replaces the showcase's end button; its clicks go to the listener
        // set below, not to the library's default dismiss.
        Button customButton = (Button) this.getLayoutInflater().inflate(R.layout.showcase_custom_button, null);

        mViewPager.setCurrentItem(3);
        customShowcaseView = new CustomShowcaseView(getResources());
        float width = getResources().getDimension(R.dimen.custom_showcase_width);
        float height = getResources().getDimension(R.dimen.custom_showcase_height);

        customShowcaseView.customShowcaseSize(width,height);

        showcaseView = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(((ViewGroup) tabs.getChildAt(0)).getChildAt(3)))
                .setShowcaseDrawer(customShowcaseView)
                .blockAllTouches()
                .replaceEndButton(customButton).build();

        // Marked as passed as soon as it is shown, so leaving the activity mid-tutorial still
        // stops it from showing again.
        ApplicationContext.getInstance().saveInPreferences("PREF_SHOWCASE_PASSED_CONTENTA_CTIVITY", String.valueOf(true), false);

        showcaseView.setContentText(getString(R.string.TutorialExploreText));
        showcaseView.setContentTitle(getString(R.string.TutorialExploreTitle));
        showcaseView.forceTextPosition(1);

        showcaseView.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps run in this order: subscribe button, settings tab 4, bookmarked tab 2,
                // pages tab 1, home tab 0, search button, then hide. Each step switches the pager
                // to the page it highlights.
                switch (counter) {
                    case 0:
                        if (showSubscribeRunnable != null)
                            showSubscribeRunnable.run();
                        else
                            counter--;
                        break;
                    case 1:
                        float width = getResources().getDimension(R.dimen.custom_showcase_width);
                        float height = getResources().getDimension(R.dimen.custom_showcase_height);

                        // Restores the large highlight size after step 0 may have shrunk it for
                        // the subscribe button.
                        customShowcaseView.customShowcaseSize(width,height);

                        mViewPager.setCurrentItem(4);
                        showcaseView.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                        showcaseView.setContentTitle(getString(R.string.TutorialHomeTitle));
                        showcaseView.setContentText(getString(R.string.TutorialHomeText));
                        showcaseView.setShowcase(new ViewTarget(((ViewGroup) tabs.getChildAt(0)).getChildAt(4)), true);
                        showcaseView.forceTextPosition(1);
                        break;
                    case 2:
                        mViewPager.setCurrentItem(2);
                        showcaseView.setShowcase(new ViewTarget(((ViewGroup) tabs.getChildAt(0)).getChildAt(2)), true);
                        showcaseView.setContentText(getString(R.string.TutorialeTabBookmarkText));
                        showcaseView.setContentTitle(getResources().getString(R.string.tutorialBookmark));
                        showcaseView.forceTextPosition(1);
                        break;
                    case 3:
                        mViewPager.setCurrentItem(1);
                        showcaseView.setShowcase(new ViewTarget(((ViewGroup) tabs.getChildAt(0)).getChildAt(1)), true);
                        showcaseView.setContentText(getString(R.string.TutorialTabPublicGroupsText));
                        showcaseView.setContentTitle(getResources().getString(R.string.TutorialTabPublicGroupsTitle));
                        showcaseView.forceTextPosition(1);
                        break;

                    case 4:
                        mViewPager.setCurrentItem(0);
                        showcaseView.setShowcase(new ViewTarget(((ViewGroup) tabs.getChildAt(0)).getChildAt(0)), true);
                        showcaseView.setContentTitle(getResources().getString(R.string.tutorialSetting));
                        showcaseView.forceTextPosition(1);
                        showcaseView.setContentText(getString(R.string.tutorialSettingText));
                        break;
                    case 5:
                        showcaseView.setShowcase(new ViewTarget(searchActionBtn), true);
                        showcaseView.setContentTitle(getResources().getString(R.string.tutorialSearch));
                        showcaseView.forceTextPosition(3);
                        showcaseView.setContentText(getString(R.string.tutorialSearchText));
                        // This is the last visible step, so the button text changes to the close
                        // label; the next click reaches case 6.
                        showcaseView.setButtonText(getString(R.string.tutorialClose));
                        break;
                    case 6:
                        // Clears target and text before hiding, so nothing is left showcased.
                        showcaseView.setTarget(Target.NONE);
                        showcaseView.setContentTitle("");
                        showcaseView.setContentText("");
                        showcaseView.hide();
                        break;

                    default:
                        break;
                }
                counter++;
            }
        });

        showcaseView.setButtonText(getString(R.string.tutorialNext));
        showcaseView.forceTextPosition(1);

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Places the tutorial button at the bottom center, raised above the bottom edge by one
        // action bar height plus 16 dp.
        int margin = getResources().getDimensionPixelSize(R.dimen.actionBarSize) + AndroidUtilities.dp(16);
        lps.setMargins(0, 0, 0, margin);

        showcaseView.setButtonPosition(lps);
    }

    private void checkTime() {
        new CAsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... voids) {
                // Runs off the main thread and stores the network time on ApplicationContext
                // before the comparison.
                long now = ApplicationContext.getSntpTime();
                ApplicationContext.getInstance().setNTPTime(now);
                return now;
            }

            @Override
            protected void onPostExecute(Long now) {
                // A non-positive time skips the check. Otherwise a drift over 48 * 3600 * 1000 =
                // 172,800,000 ms (two days) either way from the device clock opens the set-time
                // dialog.
                if (now > 0) {
                    if (Math.abs(now - System.currentTimeMillis()) > 48 * 3600 * 1000) {
                        // The dialog is shown on whatever activity is current, or on this one when
                        // none is recorded, since this task can finish after another activity has
                        // come to the front.
                        Activity activity = ApplicationContext.getInstance().getCurrentActivity();
                        if (activity == null)
                            activity = ContentActivity.this;
                        ApplicationContext.createSetTimeDialog(activity, getResources().getString(R.string.app_name));
                    }
                }
            }
        }.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 is handled only here and never reaches super. On RESULT_OK the
        // SettingFragment is told it became visible again, but only if it is the page currently
        // shown.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                    Fragment item = mSectionsPagerAdapter.getItem(i);
                    if (item instanceof SettingFragment && i == mViewPager.getCurrentItem()) {
                        ((SettingFragment) item).fragmentBecameVisible();
                    }
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadFragment(FragmentActivity callingActivity, Fragment pFragment, int containerViewId, boolean pAddToBackStack, int outTransition, int inTransition, int outPopTransition, int inPopTransition) {
        // Records the current page before the fragment loads, so onBackPressed can later tell
        // which page's loaded fragments to unwind.
        popupStack.push(mViewPager.getCurrentItem());
        super.loadFragment(callingActivity, pFragment, containerViewId, pAddToBackStack, outTransition, inTransition, outPopTransition, inPopTransition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the debug-only acquire in onCreate; the null check covers a lock that was never
        // created.
        if (UserConfig.DEBUG_MODE)
            if (mWakeLock != null) {
                mWakeLock.release();
            }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back unwinds loaded fragments when the current page has entries on the stack, or
            // when the current page is the last one (index 4 with five pages). From any other
            // page, back just jumps to the last page.
            if ((!popupStack.isEmpty()
                    && popupStack.contains(mViewPager.getCurrentItem()))
                    || mViewPager.getCurrentItem() == mSectionsPagerAdapter.getCount() - 1) {
                // Calls super at least once, then keeps popping until it removes an entry equal to
                // the current page or the stack is empty. Each mismatched entry popped from a
                // still non-empty stack triggers one more super.onBackPressed; e.g. stack [3] on
                // page 4 gives two calls.
                do {
                    try {
                        super.onBackPressed(); // In case of crash try catch is needed
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // If super throws, the rest is skipped, so no further entries are popped
                        // and the page is not told it became visible again.
                        return;
                    }
                } while (!popupStack.isEmpty() && popupStack.pop() != mViewPager.getCurrentItem());

                // The page left on top after unwinding is told it is visible again, since fragment
                // pops do not go through onPageSelected.
                Fragment fragment = mSectionsPagerAdapter.getItem(mViewPager.getCurrentItem());
                if (fragment instanceof StandardFragment) {
                    StandardFragment standardFragment = (StandardFragment) fragment;
                    standardFragment.fragmentBecameVisible();
                }
            } else
                mViewPager.setCurrentItem(mSectionsPagerAdapter.getCount() - 1);
        }
        catch (IllegalStateException ex){}
    }
}
