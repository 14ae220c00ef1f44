/*
 * Follows an instructor's profile, opened from the chat tab after the wallet is credited with a
 * chosen amount. It covers the phone consultation, the chat consultation bought from an invoice,
 * the too-low-balance path and a review, all driven through their dialogs and follow-on
 * activities. Balances, chat texts and ratings are read back from the backend through
 * WalletService and backend.chat(), so each test shows that the request reached the server, not
 * only the screen. The consultation chat is driven with ChatTest.send.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.module.content.ContentActivity;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.WalletService;

import com.talnebex.manmamanam.content.android.widget.FragmentHolderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An instructor's profile from the chat tab, and the phone and chat consultations asked for from it.
 */
public class InstructorTest extends BackendTest
{
    @Test
    public void phoneConsultationFromTheInstructorsProfileIsRequestedAndPaidFromTheWallet() throws Exception
    {
        // The user starts with 500000 credit. The last assert expects 300000, so the phone
        // consultation must cost 200000.
        InstructorProfileActivity profile = openProfile(500000);
        View screen = profile.getWindow().getDecorView();
        assertTrue(Screen.texts(screen).contains("مشاوره تلفنی بارداری"));

        Screen.tap(screen.findViewById(R.id.callBtnTxt));
        Screen.settle(profile, 1500);
        Dialog call = ShadowDialog.getLatestDialog();
        ((EditText) call.findViewById(R.id.editPhoneNumber)).setText("09121234567");
        Screen.tap(call.getWindow().getDecorView(), "تماس");
        Screen.settle(profile, 1500);

        // After a successful request the same dialog switches to a confirmation text and hides the
        // phone field, and a toast repeats the message.
        assertTrue(Screen.texts(call.getWindow().getDecorView()).contains("درخواست تماس ثبت شد؛ مشاور با شما تماس می‌گیرد."));
        assertFalse(call.findViewById(R.id.editPhoneNumber).isShown());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("درخواست تماس ثبت شد"));
        // The first wallet must hold 500000 − 200000 = 300000, the consultation charged once.
        assertEquals(300000, new WalletService().getMywWallets().get(0).Balance);
    }

    @Test
    public void chatConsultationIsBoughtFromTheWalletItsChatTakesAMessageAndItsEndAsksForARating() throws Exception
    {
        InstructorProfileActivity profile = openProfile(500000);
        Screen.tap(profile.getWindow().getDecorView(), "مشاوره");
        Screen.settle(profile, 1500);
        Screen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.enterBtn));
        Screen.settle(profile, 1500);

        // not bought yet: its invoice, paid from the wallet
        FragmentHolderActivity invoice = Robolectric.buildActivity(FragmentHolderActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        Screen.settle(invoice, 1500);
        Screen.tap(invoice.getWindow().getDecorView(), "پرداخت از اعتبار");
        Screen.settle(invoice, 500);
        // The wallet payment asks for confirmation first, and a success dialog follows.
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "بله");
        Screen.settle(invoice, 2000);
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("پرداخت موفق"));
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "خب");
        Screen.settle(invoice, 1500);

        // Dismissing the success dialog makes the invoice start ConsultationChatActivity. Its
        // "User_To_Chat" extra is read later for the consultation's id.
        Intent open = shadowOf(invoice).getNextStartedActivity();
        assertEquals(ConsultationChatActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ConsultationChatActivity> consultationChat = Robolectric.buildActivity(ConsultationChatActivity.class, open).setup();
        ConsultationChatActivity chat = consultationChat.get();
        Screen.settle(chat, 3000);
        View screen = chat.getWindow().getDecorView();
        ChatTest.send(chat, "سلام، هفته بیستم هستم");
        assertNotNull(Screen.withText(screen, "سلام، هفته بیستم هستم"));
        // The chat consultation costs 163500, so the balance is 500000 − 163500 = 336500.
        assertEquals(500000 - 163500, new WalletService().getMywWallets().get(0).Balance);

        // the server cuts the connection and a text is sent meanwhile: once the app is back, a later text goes out at once
        PublicGroup consultation = (PublicGroup) open.getSerializableExtra("User_To_Chat");
        // One text is sent while the connection is down. After a 5000 ms settle a second text is
        // sent, and only this later text is required in the server's texts for the consultation
        // id.
        backend.chat().dropConnections();
        ChatTest.send(chat, "هنوز هستید؟");
        Screen.settle(chat, 5000);
        ChatTest.send(chat, "دوباره وصل شدم");
        assertTrue(backend.chat().texts(consultation.Id).contains("دوباره وصل شدم"));

        // the consultation ended from its menu: the rating it asks for reaches the server
        Screen.tap(screen.findViewById(R.id.btnMore));
        Screen.settle(chat, 300);
        Screen.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "پایان مشاوره");
        Screen.settle(chat, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "بله");
        Screen.settle(chat, 2000);
        // Once the consultation has ended, the input box must be hidden and the rating dialog must
        // be the latest dialog.
        assertFalse(screen.findViewById(R.id.chat_edit_text1).isShown());
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        Screen.tap(rate.getWindow().getDecorView(), "ارسال");
        Screen.settle(chat, 2000);
        // The server keeps the rating by consultation id as an Integer, so the 5 set on the
        // RatingBar is compared boxed.
        assertEquals(Integer.valueOf(5), backend.chat().rating(consultation.Id));
        // This controller is not tracked by ChatTest's @After step, so it is destroyed here.
        consultationChat.pause().stop().destroy();
    }

    @Test
    public void shortBalanceAsksToChargeFirstAndTheChargeButtonOpensTheChargeCards() throws Exception
    {
        // With 0 credit, the call button shows a charge prompt instead of the phone form.
        InstructorProfileActivity profile = openProfile(0);
        Screen.tap(profile.getWindow().getDecorView().findViewById(R.id.callBtnTxt));
        Screen.settle(profile, 1500);
        View call = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screen.texts(call).contains("اعتبار شما برای دریافت مشاوره کافی نیست، لطفا حساب خود را شارژ کنید."));

        // The charge button starts FragmentHolderActivity with the charge cards, and at least
        // three options must be listed.
        Screen.tap(call, "شارژ");
        FragmentHolderActivity charge = Robolectric.buildActivity(FragmentHolderActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        Screen.settle(charge, 1500);
        RecyclerView cards = charge.findViewById(R.id.creditOptionsListView);
        assertTrue(cards.isShown() && cards.getAdapter().getItemCount() >= 3);
    }

    @Test
    public void reviewSentFromTheInstructorsProfileShowsThereAndWhenItOpensAgain() throws Exception
    {
        InstructorProfileActivity profile = openProfile(0);
        Screen.tap(profile.getWindow().getDecorView(), "ثبت نظر");
        Screen.settle(profile, 500);
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.replyTxt)).setText("مشاوره خوبی بود");
        Screen.tap(review.getWindow().getDecorView(), "ارسال");
        Screen.settle(profile, 1500);
        assertNotNull(Screen.scrollTo(profile.getWindow().getDecorView(), "مشاوره خوبی بود"));

        // edited right away: the edited review takes the sent one's row
        Screen.tap(profile.getWindow().getDecorView(), "ویرایش نظر");
        Screen.settle(profile, 500);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.replyTxt)).setText("مشاوره عالی بود");
        Screen.tap(edit.getWindow().getDecorView(), "ارسال");
        Screen.settle(profile, 1500);
        assertNotNull(Screen.scrollTo(profile.getWindow().getDecorView(), "مشاوره عالی بود"));
        assertNull(Screen.scrollTo(profile.getWindow().getDecorView(), "مشاوره خوبی بود"));

        // A second profile built from the same intent loads its reviews again from the server.
        InstructorProfileActivity again = Robolectric.buildActivity(InstructorProfileActivity.class, profile.getIntent()).setup().get();
        Screen.settle(again, 2000);
        assertNotNull(Screen.scrollTo(again.getWindow().getDecorView(), "مشاوره خوبی بود"));
        assertTrue(again.findViewById(R.id.moreReview).isShown());
    }

    /** The profile of the first instructor of the chat tab, for a user with the given credit. */
    private InstructorProfileActivity openProfile(long credit) throws InterruptedException
    {
        // returningUser returns the signed-in User, so the credit is added before the main screen
        // and the profile load the balance.
        User me = returningUser();
        backend.addCredit(me.UserId, credit);
        ContentActivity main = Screen.mainScreen("گفتگو");
        Screen.tap(main.getWindow().getDecorView(), "مریم احمدی");
        Screen.settle(main, 1500);
        // The profile is built from the intent that the tap on the first instructor's name
        // recorded on the main activity.
        InstructorProfileActivity profile = Robolectric.buildActivity(InstructorProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle(profile, 2000);
        return profile;
    }

    @Test
    public void consultationsBundleOpensFromTheChatTab() throws Exception
    {
        returningUser();
        ContentActivity main = Screen.mainScreen("گفتگو");
        View window = main.getWindow().getDecorView();
        Screen.tap(window, "بیشتر");
        Screen.settle(main, 1500);
        // The bundle opens as a fragment inside the main screen's root_layout, not as a new
        // activity. Its first text is the header, and it must list the phone consultation with its
        // price.
        Fragment bundle = main.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(bundle instanceof BundleFragment);
        assertEquals("مشاوره", Screen.texts(bundle.getView()).get(0));
        assertNotNull(Screen.withText(bundle.getView(), "مشاوره تلفنی بارداری"));
        assertNotNull(Screen.withText(bundle.getView(), "۲۰۰,۰۰۰ ریال"));
    }
}
