/*
 * Tests the account services directly, with no screens, against the backend that BackendTest
 * starts. @Before signs in a fresh user whose session the services then use. Each test writes
 * through UserService, ChildService or SettingsService and reads back from the backend to check
 * that the change was kept.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.NotificationSetting;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;

import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Profile, children and notification settings, through the services against the replacement
 * backend.
 */
public class AccountServiceTest extends BackendTest
{
    private User user;

    @Before
    public void signedIn()
    {
        user = signIn();
    }

    @Test
    public void profileUpdateIsKept()
    {
        UserService service = new UserService();
        // The profile is loaded, changed in place and sent whole. A fresh load must show both
        // changes and the same user id.
        UserProfile profile = service.loadProfile(user.UserId);
        profile.User.FirstName = "لیلا";
        profile.BirthPlace = "شیراز";

        service.updateProfileInfo(profile);

        UserProfile again = service.loadProfile(user.UserId);
        assertEquals("لیلا", again.User.FirstName);
        assertEquals("شیراز", again.BirthPlace);
        assertEquals(user.UserId, again.User.UserId);
    }

    @Test
    public void childCreateUpdateDelete()
    {
        ChildService service = new ChildService();
        Child child = new Child();
        child.Name = "آرش";
        child.Gender = 1;
        // The birth date is a fixed millisecond value. It must come back from the server with the
        // exact same getTime.
        child.BirthDate = new Date(1600000000000L);

        // The object returned by createChild is the one updated and deleted, not the local child
        // built above.
        Child created = service.createChild(child);
        created.Name = "آرش کوچک";
        service.updateChild(created);
        List<Child> children = service.getMothersChildren(user.UserId);

        assertEquals(1, children.size());
        assertEquals("آرش کوچک", children.get(0).Name);
        assertEquals(1600000000000L, children.get(0).BirthDate.getTime());
        // deleteChild reports success, and the user then has no children left.
        assertTrue(service.deleteChild(created));
        assertTrue(service.getMothersChildren(user.UserId).isEmpty());
    }

    @Test
    public void notificationSettingIsTurnedOff()
    {
        SettingsService service = new SettingsService();
        // A new user's first notification setting starts enabled. It is turned off by its Type and
        // must read back as disabled.
        NotificationSetting first = service.getNotificationSettings().get(0);
        assertTrue(first.Enabled);

        assertTrue(service.updateNotificationSettings(first.Type, false));

        assertFalse(service.getNotificationSettings().get(0).Enabled);
    }
}
