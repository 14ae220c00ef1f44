/*
 * Opens the profile through the drawer header with openProfile, edits it there, and checks that
 * each change lands in the backend. Results are read straight from the backend's user record, or
 * through ChildService for children. Every test makes its own returning user. openProfile builds
 * the home activity first and then ProfileActivity from the intent the header click started.
 */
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
        // The phone shown on the profile must match the one the backend holds for this user.
        assertTrue(Screen.texts(screen).contains(backend.user(me.UserId).ContactInfo.PhoneNumber));

        Screen.tap(screen, "ویرایش اطلاعات تماس");
        Screen.settle(profile, 1000);
        // the address only, the email left empty
        ((EditText) screen.findViewById(R.id.txtAddress)).setText("تهران، خیابان ولیعصر");
        Screen.tap(screen, "تایید");
        Screen.settle(profile, 1500);
        assertEquals("تهران، خیابان ولیعصر", backend.user(me.UserId).ContactInfo.Address);
        // The untouched email field must reach the server as null, not as an empty string.
        assertEquals(null, backend.user(me.UserId).ContactInfo.EmailAddress);
    }

    @Test
    public void personalInfoKeepsTheChosenGender() throws Exception
    {
        User me = returningUser();
        // The names are written to the backend record before the profile is opened, so the
        // personal form loads with them filled in.
        backend.user(me.UserId).User.FirstName = "مریم";
        backend.user(me.UserId).User.LastName = "رضایی";
        ProfileActivity profile = openProfile();
        View screen = profile.getWindow().getDecorView();
        Screen.tap(screen, "ویرایش اطلاعات شخصی");
        Screen.settle(profile, 1500);
        // The gender is picked by tapping its label. The value stored for this choice is 2, as
        // checked below.
        Screen.tap(screen, "زن");
        Screen.tap(screen, "ذخیره");
        Screen.settle(profile, 1500);
        assertEquals(2, backend.user(me.UserId).Gender);

        // A second ProfileActivity is built from the same intent, so it loads the profile again
        // from the backend. The chosen gender must still be shown.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, profile.getIntent()).setup().get();
        Screen.settle(again, 1500);
        assertTrue(Screen.texts(again.getWindow().getDecorView()).contains("زن"));
    }

    @Test
    public void childAddedFromTheProfileIsKeptOnTheServer() throws Exception
    {
        User me = returningUser();
        View screen = openProfile().getWindow().getDecorView();
        Screen.tap(screen, "فرزندان");
        Screen.settle(500);
        // The hasChild control opens the add-child dialog, which the next line picks up as the
        // latest dialog.
        Screen.tap(screen.findViewById(R.id.hasChild));
        Screen.settle(500);
        Dialog child = ShadowDialog.getLatestDialog();
        ((EditText) child.findViewById(R.id.childName)).setText("سارا");
        ((Spinner) child.findViewById(R.id.childGender)).setSelection(2);
        Screen.tap(child.findViewById(R.id.btnAdd));
        Screen.settle(1500);

        List<Child> children = new ChildService().getMothersChildren(me.UserId);
        assertEquals("سارا", children.get(0).getName());
        // Spinner position 2 is stored as gender 2.
        assertEquals(2, children.get(0).getGender());

        // the child's row, edited
        Screen.tap(screen, "سارا");
        Screen.settle(500);
        child = ShadowDialog.getLatestDialog();
        ((EditText) child.findViewById(R.id.childName)).setText("سارا جان");
        Screen.tap(child.findViewById(R.id.btnEdit));
        Screen.settle(1500);
        // The edit changes the same child, so it is still the first and only one, now with the new
        // name on the server and on screen.
        assertEquals("سارا جان", new ChildService().getMothersChildren(me.UserId).get(0).getName());
        assertNotNull(Screen.withText(screen, "سارا جان"));
    }

    /** The returning user's profile, from the drawer's header. */
    private ProfileActivity openProfile() throws InterruptedException
    {
        GhadamBeGhadamActivity home = Screen.start();
        // The header click starts ProfileActivity by intent. The next lines catch that intent and
        // build the activity by hand.
        Screen.drawer(home).findViewById(R.id.profile_header).performClick();
        Screen.settle(home, 500);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Screen.settle(profile, 2000);
        return profile;
    }
}
