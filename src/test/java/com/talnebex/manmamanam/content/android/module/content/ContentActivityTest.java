/*
 * Runs the main content screen the way the launcher starts it, each test beginning as a returning
 * user. Tests move through the tabs by tapping visible labels. Where a tap starts another screen,
 * they build it from the recorded intent. They check the screen and also the server, through the
 * app's own service classes. start() is called again to stand for an app restart after the backend
 * or preferences change.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.module.profile.ProfileActivity;
import com.talnebex.manmamanam.content.common.entity.NotificationSetting;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.PageService;
import com.talnebex.manmamanam.content.service.SettingsService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content library's own five-tab main screen, from its launcher entry, for a returning user.
 */
public class ContentActivityTest extends BackendTest
{
    private ContentActivity activity;
    private View window;

    @Before
    public void startAsAReturningUser() throws Exception
    {
        returningUser();
        start();
    }

    /** The main screen from its launcher entry, as the app starts. */
    private void start() throws InterruptedException
    {
        // A bare ACTION_MAIN intent, as the launcher sends it; the decor view is kept for label
        // lookups.
        activity = Robolectric.buildActivity(ContentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screen.settle(activity, 2000);
        window = activity.getWindow().getDecorView();
    }

    @Test
    public void feedTabOpensAPostInTheViewer() throws Exception
    {
        Screen.tap(window, "خانه");
        Screen.settle(activity, 1000);
        // Tapping a post only records the viewer's intent, so the viewer is then built from it to
        // check that it shows the same title.
        Screen.tap(window, "ویتامین‌های دوران بارداری");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentItemViewPagerActivity.class.getName(), viewer.getComponent().getClassName());

        ContentItemViewPagerActivity post = Robolectric.buildActivity(ContentItemViewPagerActivity.class, viewer).setup().get();
        Screen.settle(post, 1500);
        assertNotNull(Screen.withText(post.getWindow().getDecorView(), "ویتامین‌های دوران بارداری"));
    }

    @Test
    public void notificationSettingsFromTheSettingsTabReachTheServer() throws Exception
    {
        Screen.tap(window, "تنظیمات");
        Screen.settle(activity, 500);
        Screen.tap(window, "اعلان‌ها");
        Screen.settle(activity, 1500);
        SwitchCompat replies = (SwitchCompat) window.findViewById(R.id.switchReplyToComment);
        // The reply notification switch starts checked for this user.
        assertTrue(replies.isChecked());

        replies.performClick();
        Screen.settle(activity, 1000);
        // Reads the server's settings back; only the reply-to-comment entry is checked, and if it
        // is absent nothing is asserted.
        for (NotificationSetting setting : new SettingsService().getNotificationSettings())
            if (setting.Type.Name.equals("cmntReply"))
                assertFalse(setting.Enabled);
        // The choice is also stored locally, as the string "false", under that type's preference
        // key.
        assertEquals("false", ApplicationContext.getInstance().getFromPreferences("PREF_NOTIFICATION_cmntReply", null, false));
    }

    @Test
    public void searchFromTheToolbarFindsPostsAndTopics() throws Exception
    {
        activity.findViewById(R.id.searchActionBtn).performClick();
        Screen.settle(activity, 500);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Screen.settle(search, 500);
        View screen = search.getWindow().getDecorView();
        EditText query = (EditText) screen.findViewById(R.id.txtSearch);
        query.setText("خواب");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two searches sent back to back still have to leave the expected post among the results.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // twice, quickly
        Screen.settle(search, 1500);
        assertTrue(Screen.texts(screen).contains("برنامه خواب شبانه"));

        Screen.tap(screen, "موضوعات");
        Screen.settle(search, 1000);
        Screen.tap(screen, "خواب نوزاد");
        Screen.settle(search, 500);
        PagesContentActivity topic = Robolectric.buildActivity(PagesContentActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // After the topic's screen is taken from the queue, nothing else should have started, so
        // the topic tap opened exactly one screen.
        assertNull(shadowOf(search).getNextStartedActivity());
        Screen.settle(topic, 1500);
        assertNotNull(Screen.withText(topic.getWindow().getDecorView(), "برنامه خواب شبانه"));
    }

    @Test
    public void magazinesTabFollowsAMagazine() throws Exception
    {
        Screen.tap(window, "مجله ها");
        Screen.settle(activity, 1500);
        // scrollTo finds the magazine's title; its parent row holds that magazine's follow button.
        View follow = (View) Screen.scrollTo(window, "بارداری سالم").getParent();
        Screen.tap(follow.findViewById(R.id.followBtn));
        Screen.settle(activity, 1500);
        // Following is checked on the server: page 1 should now be subscribed.
        assertTrue(new PageService().getPageProfile(1).Page.isSubscribed);

        // one of "دسته بندی ها", under the featured ones; the other categories keep their pages
        View categories = window.findViewById(R.id.pageCategoryContainer);
        ArrayList<View> before = new ArrayList<>(), after = new ArrayList<>();
        // Counts views carrying the first magazine's title in the categories area, taken after it
        // was followed, so the second follow can be compared against it.
        categories.findViewsWithText(before, "بارداری سالم", View.FIND_VIEWS_WITH_TEXT);
        follow = (View) Screen.scrollTo(window, "تغذیه کودک").getParent();
        Screen.tap(follow.findViewById(R.id.followBtn));
        Screen.settle(activity, 1500);
        assertTrue(new PageService().getPageProfile(2).Page.isSubscribed);
        categories.findViewsWithText(after, "بارداری سالم", View.FIND_VIEWS_WITH_TEXT);
        // Following the second magazine should neither add nor remove copies of the first
        // magazine's title there.
        assertEquals(before.size(), after.size());
    }

    @Test
    public void smsSubscriptionIsRevokedFromTheSettingsTab() throws Exception
    {
        long me = UserConfig.currentUserSession.getUser().UserId;
        // The user starts without an SMS subscription; the backend then adds one directly.
        assertFalse(new SettingsService().getSubscriptionInfo().IsSubscribed);
        backend.subscribeBySms(me);
        // the app started again, now with the subscription
        start();
        Screen.tap(window, "تنظیمات");
        Screen.settle(activity, 1500);
        Screen.tap(window, "لغو اشتراک پیامکی");
        Screen.settle(activity, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "لغو اشتراک");
        Screen.settle(activity, 1500);
        assertFalse(new SettingsService().getSubscriptionInfo().IsSubscribed);
        List<String> answer = Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The result dialog must show the deactivated message and not the active one; the list of
        // its texts is the failure message.
        assertTrue(answer.toString(), answer.contains("سرویس غیر فعال شد") && !answer.contains("اشتراک فعال است."));
    }

    @Test
    public void firstRunShowsTheTutorialOverTheTabs() throws Exception
    {
        // Marks the tutorial as not yet seen, so that the restart below shows it.
        ApplicationContext.getInstance().saveInPreferences("PREF_SHOWCASE_PASSED_CONTENTA_CTIVITY", "false", false);
        start();
        Screen.tap(window, "بعدی");
        Screen.settle(activity, 500);
        // After one step the next button is still shown, yet the preference is expected to read
        // "true" already.
        assertNotNull(Screen.withText(window, "بعدی"));
        assertEquals("true", ApplicationContext.getInstance().getFromPreferences("PREF_SHOWCASE_PASSED_CONTENTA_CTIVITY", null, false));
    }

    @Test
    public void offlineBannerShowsWhenTheNetworkGoesAndHidesWhenItIsBack() throws Exception
    {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One Wi-Fi network info, created once and reused each time the device goes online.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        View banner = window.findViewById(R.id.unableToConnectLayout);
        // Online, offline, online: each pass sets the networks, broadcasts the connectivity change
        // and expects the banner shown only while offline.
        for (boolean online : new boolean[]{true, false, true})
        {
            shadowOf(connectivity).clearAllNetworks();
            if (online)
                shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifi);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Screen.settle(activity, 2500);
            assertEquals(!online, banner.isShown());
        }
    }

    @Test
    public void settingsTabShowsTheBalanceAndTheWalletsTransactions() throws Exception
    {
        // Credit given on the server shows in the settings tab with Persian digits and comma
        // grouping, as 250000 becomes "۲۵۰,۰۰۰".
        backend.addCredit(UserConfig.currentUserSession.getUser().UserId, 250000);
        Screen.tap(window, "تنظیمات");
        Screen.settle(activity, 1500);
        assertTrue(Screen.texts(window).contains("موجودی فعلی: ۲۵۰,۰۰۰ تومان"));
        backend.addCredit(UserConfig.currentUserSession.getUser().UserId, 100000);
        // Credit added after the tab loaded shows only once the balance row is tapped, which
        // reloads it: 250000 + 100000 appears as "۳۵۰,۰۰۰".
        Screen.tap(window, "موجودی فعلی: ۲۵۰,۰۰۰ تومان");
        Screen.settle(activity, 2000);
        assertTrue(Screen.texts(window).contains("موجودی فعلی: ۳۵۰,۰۰۰ تومان"));

        Screen.tap(window, "پروفایل من");
        // The profile screen is only checked as the started intent and is not built.
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screen.tap(window, "افزایش اعتبار");
        Screen.settle(activity, 1500);
        RecyclerView chargeCards = window.findViewById(R.id.creditOptionsListView);
        // The charge options have to be visible and offer at least three choices; back then
        // returns to settings.
        assertTrue(chargeCards.isShown() && chargeCards.getAdapter().getItemCount() >= 3);
        activity.onBackPressed();
        Screen.settle(activity, 500);

        Screen.tap(window, "تاریخچه تراکنش‌ها");
        Screen.settle(activity, 1500);
        // The backend's transaction entry should appear somewhere in the scrolled history.
        assertNotNull(Screen.scrollTo(window, "Credit added by a test"));
    }
}
