package com.talnebex.dootak.content;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.talnebex.dootak.content.intro.IntroFragment;
import com.talnebex.manmamanam.content.android.module.chat.BundleFragment;
import com.talnebex.manmamanam.content.android.module.login.IntentProcessingActivity;
import com.talnebex.manmamanam.content.android.module.login.SplashScreen;
import com.talnebex.manmamanam.content.service.BackendTest;

import android.app.Dialog;

import com.talnebex.manmamanam.content.android.ApplicationContext;

import com.google.firebase.messaging.RemoteMessage;
import com.talnebex.manmamanam.content.android.module.content.ContentItemViewPagerActivity;
import com.talnebex.manmamanam.content.android.notification.MyFirebaseMessagingService;

import org.junit.Test;

import backend.Backend;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start from its launcher: splash, intro on a first run, the home showcase from the
 * backend.
 */
public class StartUpTest extends BackendTest
{
    /** Starts the app from its launcher intent, as Android does, up to the main activity. */
    static GhadamBeGhadamActivity launch()
    {
        IntentProcessingActivity launcher = Robolectric.buildActivity(IntentProcessingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        return Robolectric.buildActivity(GhadamBeGhadamActivity.class, next).setup().get();
    }

    static Fragment shown(GhadamBeGhadamActivity activity, int containerId)
    {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void firstStartShowsSplashThenIntroOverTheHomeShowcase() throws Exception
    {
        GhadamBeGhadamActivity activity = launch();
        assertTrue(shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_container) instanceof SplashScreen);

        Screen.settle(2500);
        assertTrue(shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_container) instanceof IntroFragment);
        View home = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.mainShowcaseList);
        assertTrue(Screen.texts(home).contains("تازه‌ترین مطالب"));
    }

    @Test
    public void passingTheIntroAsksASignedOutUserToLogIn() throws Exception
    {
        GhadamBeGhadamActivity activity = launch();
        Screen.settle(2500);
        View intro = shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_container).getView();
        for (int page = 0; page < 4; page++)
        {
            intro.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.nextBtn).performClick();
            Screen.settle(1000);
        }
        Screen.settle(2000);

        assertEquals(null, shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_container));
        assertEquals("true", ApplicationContext.getInstance().getFromPreferences("PREF_PASSED_INTRO", null, false));
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // the phone step of the login dialog
        assertNotNull(login.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.txtMobileNumber));
    }

    @Test
    public void homeOffersARetryWhenTheServerIsDownAndLoadsWhenItIsBack() throws Exception
    {
        int port = backend.port();
        backend.stop();
        GhadamBeGhadamActivity activity = launch();
        View retry = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.emptyDialogBtn);
        // the app tries the server twice, then once more after 10 s, before it gives up
        for (long end = System.currentTimeMillis() + 20000; !retry.isShown() && System.currentTimeMillis() < end; )
            Screen.settle(500);
        assertTrue(retry.isShown());

        backend = Backend.start(port);
        retry.performClick();
        Screen.settle(1500);
        assertFalse(retry.isShown());
        assertTrue(Screen.texts(activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.mainShowcaseList)).contains("تازه‌ترین مطالب"));
    }

    @Test
    public void showMoreOnAShowcaseSectionOpensItsBundle() throws Exception
    {
        GhadamBeGhadamActivity activity = launch();
        Screen.settle(2500);
        View home = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.mainShowcaseList);
        View header = (View) Screen.withText(home, "تازه‌ترین مطالب").getParent().getParent();
        Screen.withText(header, "بیشتر").performClick();
        Screen.settle(1500);

        Fragment bundle = shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_layout);
        assertTrue(bundle instanceof BundleFragment);
        // the backend's "Posts" bundle: its title, then its posts
        assertEquals("مطالب", Screen.texts(bundle.getView()).get(0));
        assertNotNull(Screen.withText(bundle.getView(), "هفته بیستم بارداری"));
    }

    @Test
    public void drawerOpensCategoriesAndAsksASignedOutUserToLogInForPurchases() throws Exception
    {
        GhadamBeGhadamActivity activity = launch();
        Screen.settle(2500);
        View drawer = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.navigationLayout);
        activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.openDrawerBtn).performClick();
        Screen.settle(activity, 1000);

        Screen.tap(drawer, "خریدهای من");
        Screen.settle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.openDrawerBtn).performClick();
        Screen.settle(activity, 1000);
        Screen.tap(drawer, "دسته بندی");
        Screen.settle(1500);
        Fragment categories = shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_layout);
        assertTrue(categories instanceof BundleFragment);
        assertEquals("دسته‌بندی‌ها", Screen.texts(categories.getView()).get(0));
    }

    @Test
    public void searchFromTheHomeBarFindsPostsAndOpensOne() throws Exception
    {
        GhadamBeGhadamActivity activity = launch();
        Screen.settle(2500);
        EditText search = (EditText) activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.searchTxt);
        search.requestFocus();
        search.setText("خواب");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screen.settle(1500);

        View results = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.searchResultContainer);
        Screen.tap(results, "برنامه خواب شبانه");
        Screen.settle(100);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentItemViewPagerActivity.class.getName(), post.getComponent().getClassName());
    }

    @Test
    public void invoiceLinkFromThePaymentGatewayTellsPaidFromFailed() throws Exception
    {
        String[] messages = new String[2];
        for (int resCode = 0; resCode < 2; resCode++)
        {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ghadambeghadam://navigate/invoice?id=7&invoiceKey=1234&resCode=" + resCode));
            IntentProcessingActivity launcher = Robolectric.buildActivity(IntentProcessingActivity.class, link).setup().get();
            Intent main = shadowOf(launcher).getNextStartedActivity();
            assertEquals(GhadamBeGhadamActivity.class.getName(), main.getComponent().getClassName());
            Robolectric.buildActivity(GhadamBeGhadamActivity.class, main).setup();
            Screen.settle(300);
            messages[resCode] = Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        }
        assertTrue(messages[0], messages[0].contains("پرداخت فاکتور ۱۲۳۴ با موفقیت انجام شد."));
        assertTrue(messages[1], messages[1].contains("پرداخت فاکتور موفق نبود."));
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensThePost() throws Exception
    {
        Map<String, String> data = new HashMap<>();
        data.put("typeName", "openPost");
        data.put("title", "مطلب تازه");
        data.put("alert", "هفته بیستم بارداری");
        data.put("actionData", "{\"id\":101}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("server", data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("هفته بیستم بارداری", shadowOf(notification).getContentText().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        IntentProcessingActivity launcher = Robolectric.buildActivity(IntentProcessingActivity.class, tap).setup().get();
        Intent post = shadowOf(launcher).getNextStartedActivity();
        while (post != null && !ContentItemViewPagerActivity.class.getName().equals(post.getComponent().getClassName()))
            post = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(post);
        assertEquals(101L, post.getLongExtra("CONTENT_TO_SHOW", 0));
    }
}
