package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.module.content.ContentActivity;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.WalletService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An instructor's profile from the chat tab, and a phone consultation asked for from it.
 */
public class InstructorTest extends BackendTest
{
    @Test
    public void phoneConsultationFromTheInstructorsProfileIsRequestedAndPaidFromTheWallet() throws Exception
    {
        User me = signIn();
        backend.addCredit(me.UserId, 500000);
        StandardActivity.saveInPreferences(lastLogin, Constants.ENCRYPT_SHARED_PREFERENCES);
        UserConfig.currentUserSession = null;
        ContentActivity main = Robolectric.buildActivity(ContentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screen.settle(main, 2000);
        Screen.tap(main.getWindow().getDecorView(), "گفتگو");
        Screen.settle(main, 1500);
        Screen.tap(main.getWindow().getDecorView(), "مریم احمدی");
        Screen.settle(main, 1500);
        InstructorProfileActivity profile = Robolectric.buildActivity(InstructorProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle(profile, 2000);
        View screen = profile.getWindow().getDecorView();
        assertTrue(Screen.texts(screen).contains("مشاوره تلفنی بارداری"));

        Screen.tap(screen.findViewById(R.id.callBtnTxt));
        Screen.settle(profile, 1500);
        Dialog call = ShadowDialog.getLatestDialog();
        ((EditText) call.findViewById(R.id.editPhoneNumber)).setText("09121234567");
        Screen.tap(call.getWindow().getDecorView(), "تماس");
        Screen.settle(profile, 1500);

        assertTrue(Screen.texts(call.getWindow().getDecorView()).contains("در حال تماس..."));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("درخواست تماس ثبت شد"));
        assertEquals(300000, new WalletService().getMywWallets().get(0).Balance);
    }
}
