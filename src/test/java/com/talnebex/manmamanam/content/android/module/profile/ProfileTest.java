package com.talnebex.manmamanam.content.android.module.profile;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.GhadamBeGhadamActivity;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.common.Constants;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's profile from the drawer's header, and its contact details edited.
 */
public class ProfileTest extends BackendTest
{
    @Test
    public void contactInfoEditedFromTheProfileReachesTheServer() throws Exception
    {
        User me = signIn();
        StandardActivity.saveInPreferences(lastLogin, Constants.ENCRYPT_SHARED_PREFERENCES);
        ApplicationContext.getInstance().saveInPreferences("PREF_PASSED_INTRO", "true", false);
        UserConfig.currentUserSession = null;
        GhadamBeGhadamActivity home = Screen.start();
        home.findViewById(R.id.openDrawerBtn).performClick();
        Screen.settle(home, 1000);
        home.findViewById(R.id.profile_header).performClick();
        Screen.settle(home, 500);
        Intent open = shadowOf(home).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        Screen.settle(profile, 2000);
        View screen = profile.getWindow().getDecorView();
        assertTrue(Screen.texts(screen).contains(backend.user(me.UserId).ContactInfo.PhoneNumber));

        screen.findViewById(R.id.contactInfoEditBtn).performClick();
        Screen.settle(profile, 1000);
        ((EditText) screen.findViewById(R.id.txtEmailAddress)).setText("maryam@site.example");
        ((EditText) screen.findViewById(R.id.txtAddress)).setText("تهران، خیابان ولیعصر");
        Screen.tap(screen, "تایید");
        Screen.settle(profile, 1500);
        assertEquals("maryam@site.example", backend.user(me.UserId).ContactInfo.EmailAddress);
        assertEquals("تهران، خیابان ولیعصر", backend.user(me.UserId).ContactInfo.Address);
    }
}
