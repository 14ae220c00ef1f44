/*
 * Drives login and logout through the drawer's profile header against the backend, reading
 * one-time codes from the backend instead of a real SMS. requestCode opens the login dialog and
 * submits a number. logIn adds the code the backend issued for that number and the name a new
 * profile asks for. newPhone gives every call a number not used before in the run, so each test
 * gets a fresh user. The tests then check UserConfig.currentUserSession, the account manager, the
 * drawer's texts and the saved preferences, while pdu builds a raw SMS so the SMS path can be
 * driven by a broadcast.
 */
package com.talnebex.dootak.content.login;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.GhadamBeGhadamActivity;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.BackendTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Logging in with a phone number and a one-time code from the drawer's profile header, and
 * logging out from the drawer.
 */
public class LoginTest extends BackendTest
{
    /**
     * Static, so it is shared by every test in the class and never reset, which keeps numbers
     * distinct across tests in one run.
     */
    private static int phones;

    /** Opens the login dialog from the drawer and sends a new number; the code step follows. */
    static Dialog requestCode(GhadamBeGhadamActivity activity, String phone) throws InterruptedException
    {
        // The profile header is only reachable in the opened drawer, and clicking it opens the
        // login dialog.
        Screen.drawer(activity).findViewById(R.id.profile_header).performClick();
        Screen.settle(500);
        Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.txtMobileNumber)).setText(phone);
        login.findViewById(R.id.enterPhoneBtn).performClick();
        // Gives the backend time to issue the code; the code step is then shown in the same
        // dialog, which is returned.
        Screen.settle(1500);
        return login;
    }

    /** A new number's whole login: the code from the "SMS", then the name step a new profile asks for. */
    static Dialog logIn(GhadamBeGhadamActivity activity, String firstName, String lastName) throws InterruptedException
    {
        String phone = newPhone();
        Dialog login = requestCode(activity, phone);
        ((TextView) login.findViewById(R.id.txtOtpCode)).setText(backend.lastCode("98" + phone));
        login.findViewById(R.id.enterOtpBtn).performClick();
        Screen.settle(1500);
        ((TextView) login.findViewById(R.id.txtFirstName)).setText(firstName);
        ((TextView) login.findViewById(R.id.txtLastName)).setText(lastName);
        login.findViewById(R.id.submitInfoBtn).performClick();
        Screen.settle(1500);
        return login;
    }

    static String newPhone()
    {
        // Pre-increments, so the first number is 9120000001; the counter is padded to seven
        // digits, so 42 gives 9120000042.
        return String.format("912%07d", ++phones);
    }

    @Test
    public void newNumberGetsACodeThenGivesItsNameAndTheDrawerShowsTheUser() throws Exception
    {
        GhadamBeGhadamActivity activity = Screen.start();
        Dialog login = logIn(activity, "مریم", "رضایی");

        assertTrue(!login.isShowing());
        // Checks that the name reached the backend's user record, not just the screen.
        assertEquals("مریم", backend.user(UserConfig.currentUserSession.getUser().UserId).User.FirstName);
        // Exactly one account of the app's account type must exist after the login.
        assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(activity.getString(R.string.account_type)).length);
        assertTrue(Screen.texts(Screen.drawer(activity)).contains("مریم رضایی"));
    }

    @Test
    public void knownNumberTypedWithItsLeadingZeroSignsInAsItsUser() throws Exception
    {
        GhadamBeGhadamActivity activity = Screen.start();
        // Typed with a leading zero, but the code is looked up without it under 989120000013. The
        // session must belong to user 13, the one the backend already has for that number.
        Dialog login = requestCode(activity, "09120000013");
        ((TextView) login.findViewById(R.id.txtOtpCode)).setText(backend.lastCode("989120000013"));
        login.findViewById(R.id.enterOtpBtn).performClick();
        Screen.settle(1500);

        assertEquals(13, UserConfig.currentUserSession.getUser().UserId);
        assertTrue(!login.isShowing());
    }

    @Test
    public void wrongCodeIsRefusedAndTheCodeStepStays() throws Exception
    {
        GhadamBeGhadamActivity activity = Screen.start();
        String phone = newPhone();
        Dialog login = requestCode(activity, phone);
        String code = backend.lastCode("98" + phone);

        ((TextView) login.findViewById(R.id.txtOtpCode)).setText(code.equals("11111") ? "22222" : "11111");
        login.findViewById(R.id.enterOtpBtn).performClick();
        Screen.settle(1500);

        assertTrue(login.isShowing());
        assertNull(UserConfig.currentUserSession);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertTrue(login.findViewById(R.id.txtOtpCode).isShown());
    }

    @Test
    public void codeArrivingBySmsIsFilledInAndSent() throws Exception
    {
        GhadamBeGhadamActivity activity = Screen.start();
        String phone = newPhone();
        Dialog login = requestCode(activity, phone);

        // Delivered as the platform delivers an incoming SMS: a pdus array holding one PDU and the
        // "3gpp" format, with the issued code inside the message text.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu("+98" + phone, "کد ورود شما: " + backend.lastCode("98" + phone))});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        Screen.settle(1500);

        // signed in: the name step is next
        assertNotNull(UserConfig.currentUserSession);
        assertTrue(login.findViewById(R.id.txtFirstName).isShown());
    }

    @Test
    public void signedInUserStaysSignedInAfterARestartUntilLoggingOut() throws Exception
    {
        GhadamBeGhadamActivity activity = Screen.start();
        logIn(activity, "سارا", "کریمی");
        long userId = UserConfig.currentUserSession.getUser().UserId;

        // a new process: nothing in memory, the saved session in the preferences
        activity.finish();
        UserConfig.currentUserSession = null;
        activity = Screen.start();
        assertEquals(userId, UserConfig.currentUserSession.getUser().UserId);
        View drawer = Screen.drawer(activity);
        assertTrue(Screen.texts(drawer).contains("سارا کریمی"));

        RecyclerView items = drawer.findViewById(R.id.drawerList);
        // The logout entry is the last row and is bound only once it is on screen, so the list is
        // scrolled there first.
        items.scrollToPosition(items.getAdapter().getItemCount() - 1);
        Screen.settle(activity, 300);
        Screen.tap(drawer, "خروج");
        Screen.settle(300);
        // Confirms in the dialog that the logout entry opens.
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "بله");
        Screen.settle(1500);
        assertNull(UserConfig.currentUserSession);
        assertTrue(Screen.texts(Screen.drawer(activity)).contains("کاربر"));
        // Logging out must also remove the saved login response from the preferences, not only the
        // in-memory session.
        assertNull(ApplicationContext.getInstance().getFromPreferences(Constants.PREF_LOGIN_RESPONSE, null, Constants.ENCRYPT_SHARED_PREFERENCES));
    }

    /** A GSM SMS-DELIVER PDU from an international number, its text in UCS-2. */
    private static byte[] pdu(String from, String text)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length octet counts digits, not bytes: "+989120000001" gives 12.
        String digits = from.replace("+", "");
        out.write(0x00); // no service centre address
        out.write(0x04); // SMS-DELIVER, no more messages
        out.write(digits.length());
        out.write(0x91); // international number
        // Digits are packed two per octet with each pair swapped, and an odd count is padded with
        // F. For example, "9891" becomes 0x89 and 0x19.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2)
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        out.write(0x00); // protocol
        out.write(0x08); // UCS-2
        // Seven octets fill the timestamp field, so the length and text that follow sit where a
        // parser expects them.
        byte[] time = {0x62, 0x21, 0x41, 0x21, 0x00, 0x00, 0x00};
        out.write(time, 0, time.length);
        // UTF-16BE gives two bytes per character, and the length octet counts bytes: an
        // 18-character text writes 36.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
