/*
 * Drives the app from its launcher against the backend and checks what a user reaches. The tests
 * cover splash then intro, the login prompt after the intro, a retry when the server is down, a
 * showcase section's "more" link, drawer entries, search, payment-result links, and push messages
 * that open posts, pages, the shop and a code-entry dialog. Every launch goes through launch(),
 * which asserts that the launcher finishes and builds the home activity from the intent it
 * started; Screen provides the clock and the text lookups. Tests that need a signed-in user call
 * returningUser() first, and some build the activity that a tap started from the intent the
 * previous activity recorded.
 */
package com.talnebex.dootak.content;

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

import com.talnebex.manmamanam.content.android.module.content.ContentItemViewPagerActivity;
import com.talnebex.manmamanam.content.android.module.content.PagesContentActivity;
import com.talnebex.manmamanam.content.android.widget.FragmentHolderActivity;

import org.junit.Test;

import backend.Backend;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

import java.util.List;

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
        // The launcher must finish itself after starting the next activity; this is asserted
        // before the home activity is built from that intent.
        assertTrue(launcher.isFinishing());
        return Robolectric.buildActivity(GhadamBeGhadamActivity.class, next).setup().get();
    }

    static Fragment shown(GhadamBeGhadamActivity activity, int containerId)
    {
        // The fragment now in the given container, or null when it is empty, as after the intro.
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void firstStartShowsSplashThenIntroOverTheHomeShowcase() throws Exception
    {
        GhadamBeGhadamActivity activity = launch();
        // Checked right after setup, before any looper time has passed.
        assertTrue(shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_container) instanceof SplashScreen);

        Screen.settle(2500);
        assertTrue(shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_container) instanceof IntroFragment);
        // The home list is filled under the intro, and Screen.texts ignores overlap, so the
        // section title is found while the intro still covers it.
        View home = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.mainShowcaseList);
        assertTrue(Screen.texts(home).contains("تازه‌ترین مطالب"));
    }

    @Test
    public void passingTheIntroAsksASignedOutUserToLogIn() throws Exception
    {
        GhadamBeGhadamActivity activity = launch();
        Screen.settle(2500);
        View intro = shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_container).getView();
        // Four taps, one second each, walk through the intro's pages; afterwards the container
        // must be empty and the passed-intro preference stored as the string "true".
        for (int page = 0; page < 4; page++)
        {
            intro.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.nextBtn).performClick();
            Screen.settle(1000);
        }
        Screen.settle(2000);

        assertEquals(null, shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_container));
        assertEquals("true", ApplicationContext.getInstance().getFromPreferences("PREF_PASSED_INTRO", null, false));
        Dialog login = ShadowDialog.getLatestDialog();
        // A signed-out user gets the login dialog as the latest dialog, opened at its phone step.
        assertTrue(login.isShowing());
        // the phone step of the login dialog
        assertNotNull(login.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.txtMobileNumber));
    }

    @Test
    public void homeOffersARetryWhenTheServerIsDownAndLoadsWhenItIsBack() throws Exception
    {
        // The port is kept so the backend restarted below listens at the address the app already
        // uses.
        int port = backend.port();
        backend.stop();
        GhadamBeGhadamActivity activity = launch();
        View retry = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.emptyDialogBtn);
        // the app tries the server twice, then once more after 10 s, before it gives up
        for (long end = System.currentTimeMillis() + 20000; !retry.isShown() && System.currentTimeMillis() < end; )
            Screen.settle(500);
        assertTrue(retry.isShown());

        // A new backend on the same ports, including the chat port, replaces the stopped one in
        // the field.
        backend = Backend.start(port, backend.chat().port());
        retry.performClick();
        // After the retry, the button must hide and the showcase must load its section title.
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
        // The "more" link is found under the header two levels above the title's view, so the link
        // clicked belongs to this section and not to another.
        View header = (View) Screen.withText(home, "تازه‌ترین مطالب").getParent().getParent();
        Screen.withText(header, "بیشتر").performClick();
        Screen.settle(1500);

        // The bundle opens in root_layout, not in root_container, which the splash and intro used.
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
        View drawer = Screen.drawer(activity);

        Screen.tap(drawer, "خریدهای من");
        Screen.settle(500);
        // Signed out, the purchases entry shows a dialog, which is dismissed so the next step
        // starts from the activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Reopens the drawer, which the dialog closed; the drawer view found earlier is still the
        // one searched.
        Screen.drawer(activity);
        Screen.tap(drawer, "دسته بندی");
        Screen.settle(1500);
        Fragment categories = shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_layout);
        assertTrue(categories instanceof BundleFragment);
        assertEquals("دسته‌بندی‌ها", Screen.texts(categories.getView()).get(0));
    }

    @Test
    public void drawerInvitesWithTheUsersIdAndItsAboutUsOffersMailAndPhone() throws Exception
    {
        // Signs a user in before the launch, so the invite text carries that user's id.
        long me = returningUser().UserId;
        GhadamBeGhadamActivity activity = launch();
        Screen.settle(2500);
        View drawer = Screen.drawer(activity);
        Screen.tap(drawer, "دعوت از دوستان");
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does. The text
        // must end with the id, for example "inviter=13" for user 13.
        Intent invite = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("inviter=" + me));

        Screen.drawer(activity);
        Screen.tap(drawer, "درباره ما");
        // The activity-drawing settle lets the drawer slide shut before the About Us screen is
        // read.
        Screen.settle(activity, 1000);
        View aboutUs = shown(activity, com.soroushmehr.GhadamBeGhadam.R.id.root_layout).getView();
        Screen.tap(aboutUs, "ایمیل به ما");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@site.example", mail.getDataString());
        Screen.tap(aboutUs, "تماس تلفنی");
        // Unlike mail, the phone entry starts a dial intent directly, not through a chooser.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFromTheHomeBarFindsPostsAndOpensOne() throws Exception
    {
        GhadamBeGhadamActivity activity = launch();
        Screen.settle(2500);
        EditText search = (EditText) activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.searchTxt);
        search.requestFocus();
        search.setText("خواب");
        // Sent as the keyboard's search key would send it, after the text is set.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screen.settle(1500);

        View results = activity.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.searchResultContainer);
        Screen.tap(results, "برنامه خواب شبانه");
        Screen.settle(100);
        // Only the started intent's target is checked; the post activity itself is not built.
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentItemViewPagerActivity.class.getName(), post.getComponent().getClassName());
    }

    @Test
    public void invoiceLinkFromThePaymentGatewayTellsPaidFromFailed() throws Exception
    {
        String[] messages = new String[2];
        // Index 0 and 1 hold the dialog texts for resCode 0 and 1: 0 must give the paid message
        // carrying invoiceKey 1234, and 1 the failed one.
        for (int resCode = 0; resCode < 2; resCode++)
        {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ghadambeghadam://navigate/invoice?id=7&invoiceKey=1234&resCode=" + resCode));
            IntentProcessingActivity launcher = Robolectric.buildActivity(IntentProcessingActivity.class, link).setup().get();
            Intent main = shadowOf(launcher).getNextStartedActivity();
            assertEquals(GhadamBeGhadamActivity.class.getName(), main.getComponent().getClassName());
            Robolectric.buildActivity(GhadamBeGhadamActivity.class, main).setup();
            Screen.settle(300);
            // The latest dialog's texts joined into one string, used for the contains checks and
            // as the failure message.
            messages[resCode] = Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        }
        assertTrue(messages[0], messages[0].contains("پرداخت فاکتور ۱۲۳۴ با موفقیت انجام شد."));
        assertTrue(messages[1], messages[1].contains("پرداخت فاکتور موفق نبود."));

        // a link whose result code came without a value opens the home like any other link
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ghadambeghadam://navigate/invoice?id=7&invoiceKey=1234&resCode="));
        IntentProcessingActivity launcher = Robolectric.buildActivity(IntentProcessingActivity.class, link).setup().get();
        // Only the target of the started intent is checked here; no dialog is read.
        assertEquals(GhadamBeGhadamActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** A server action pushed to the app and tapped: home opens and dispatches it. */
    private static GhadamBeGhadamActivity pushAction(String action) throws InterruptedException
    {
        // Sent as a "doAction" push with the action's JSON under "action". The home activity is
        // then built from the intent the tapped notification opened, and given a second to handle
        // the action.
        GhadamBeGhadamActivity home = Robolectric.buildActivity(GhadamBeGhadamActivity.class,
                Screen.opened(Screen.tapPush("doAction", "پیشنهاد تازه", "{\"action\":" + action + "}"), GhadamBeGhadamActivity.class)).setup().get();
        Screen.settle(1000);
        return home;
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensThePost() throws Exception
    {
        Intent post = Screen.opened(Screen.tapPush("openPost", "هفته بیستم بارداری", "{\"id\":101}"), ContentItemViewPagerActivity.class);
        // The post's id from actionData arrives as this long extra; the default 0 would mean it
        // was missing.
        assertEquals(101L, post.getLongExtra("CONTENT_TO_SHOW", 0));
    }

    @Test
    public void pageNotificationOpensThePagesPosts() throws Exception
    {
        Intent page = Screen.opened(Screen.tapPush("openPage", "بارداری سالم", "{\"id\":1,\"type\":1,\"name\":\"بارداری سالم\",\"color\":\"#E91E63\"}"), PagesContentActivity.class);
        // The page activity is built from the opened intent, and scrollTo scrolls its lists until
        // the post title is bound.
        PagesContentActivity pageScreen = Robolectric.buildActivity(PagesContentActivity.class, page).setup().get();
        Screen.settle(pageScreen, 2000);
        assertNotNull(Screen.scrollTo(pageScreen.getWindow().getDecorView(), "ویتامین‌های دوران بارداری"));
    }

    @Test
    public void serverActionsOpenTheShopFromAPushAndFromAnAlertsButton() throws Exception
    {
        returningUser();
        // Two payloads reach the shop by different routes; only the one that raises an alert shows
        // a dialog, whose button is then tapped by its title.
        for (String action : new String[]{"{\"Type\":6,\"Data\":\"Shop\"}",
                "{\"Type\":18,\"Context\":{\"Title\":\"پیشنهاد\",\"Description\":\"کتاب‌های تازه\",\"Elements\":[{\"Type\":1,\"Title\":\"فروشگاه\",\"Action\":{\"Type\":-2,\"Data\":\"OpenShop\"}}]}}"})
        {
            GhadamBeGhadamActivity home = pushAction(action);
            Dialog alert = ShadowDialog.getLatestDialog();
            if (alert != null && alert.isShowing())
            {
                Screen.tap(alert.getWindow().getDecorView(), "فروشگاه");
                Screen.settle(1500);
            }
            // The shop opens in the holder activity, built from the intent the home activity
            // recorded.
            FragmentHolderActivity shop = Robolectric.buildActivity(FragmentHolderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            Screen.settle(shop, 1500);
            View screen = shop.getWindow().getDecorView();
            assertNotNull(action, Screen.scrollTo(screen, "کتاب راهنمای بارداری"));
            // the product cells, as a list and then as a grid
            Screen.tap(screen.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.changeLayoutFab));
            Screen.settle(shop, 500);
            assertNotNull(Screen.scrollTo(screen, "۳۸۰,۰۰۰ ریال"));
        }
    }

    @Test
    public void carrierBillingCodeAskedByTheServerIsSentAndAWrongOneRefused() throws Exception
    {
        returningUser();
        // The pushed action opens a code-entry dialog whose title, text, button and placeholder
        // come from the action's Context.
        pushAction("{\"Type\":20,\"Data\":\"ref-7\",\"Context\":{\"title\":\"تأیید پرداخت\",\"description\":\"کد پیامک شده را وارد کنید\",\"buttonTitle\":\"تأیید\",\"placeholderStr\":\"کد\"}}");
        Dialog cbc = ShadowDialog.getLatestDialog();
        assertTrue(Screen.texts(cbc.getWindow().getDecorView()).contains("تأیید پرداخت"));
        ((EditText) cbc.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.txtOtpCode)).setText("12345");
        Screen.tap(cbc.getWindow().getDecorView(), "تأیید");
        Screen.settle(1500);
        // The answer is read from whatever dialog is latest after sending, and both its title and
        // message must be present.
        List<String> answer = Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(answer.toString(), answer.contains("عملیات ناموفق") && answer.contains("کد تأیید پذیرفته نشد."));
    }
}
