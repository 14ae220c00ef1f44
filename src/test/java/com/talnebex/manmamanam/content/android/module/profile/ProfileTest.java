package com.talnebex.manmamanam.content.android.module.profile;

import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.GhadamBeGhadamActivity;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.ChildService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's profile from the drawer's header: contact details edited, a child added.
 */
public class ProfileTest extends BackendTest
{
    @Test
    public void contactInfoEditedFromTheProfileReachesTheServer() throws Exception
    {
        User me = returningUser();
        ProfileActivity profile = openProfile();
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

    @Test
    public void childAddedFromTheProfileIsKeptOnTheServer() throws Exception
    {
        User me = returningUser();
        View screen = openProfile().getWindow().getDecorView();
        screen.findViewById(R.id.childInfoEditBtn).performClick();
        Screen.settle(500);
        Screen.tap(screen.findViewById(R.id.hasChild));
        Screen.settle(500);
        Dialog child = ShadowDialog.getLatestDialog();
        ((EditText) child.findViewById(R.id.childName)).setText("سارا");
        ((Spinner) child.findViewById(R.id.childGender)).setSelection(2);
        Screen.tap(child.findViewById(R.id.btnAdd));
        Screen.settle(1500);

        List<Child> children = new ChildService().getMothersChildren(me.UserId);
        assertEquals("سارا", children.get(0).getName());
        assertEquals(2, children.get(0).getGender());
        assertNotNull(Screen.withText(screen, "سارا"));
    }

    /** The returning user's profile, from the drawer's header. */
    private ProfileActivity openProfile() throws InterruptedException
    {
        GhadamBeGhadamActivity home = Screen.start();
        home.findViewById(R.id.openDrawerBtn).performClick();
        Screen.settle(home, 1000);
        home.findViewById(R.id.profile_header).performClick();
        Screen.settle(home, 500);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Screen.settle(profile, 2000);
        return profile;
    }
}
