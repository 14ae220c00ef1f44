/*
 * Runs under Robolectric against the app's local database. Before each test it points
 * LocalServerManager.context at the test application, clears the database and makes an empty
 * AbsService subclass. Each test builds an entity with linked objects, stores it through
 * cascadeStoreLocal, and reads it back through the matching local DAO from DaoManager. The checks
 * then show that the linked page, media, likes, user and settings were stored and joined again.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PeopleParam;
import com.talnebex.manmamanam.content.common.entity.ProfileSettings;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.DaoManager;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.server.local.LocalServerManager;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalContentDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalUserProfileDaoImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local database: services store entities with their linked rows (cascadeStoreLocal) and the
 * local DAOs read them back from Dootak.db.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest
{
    private AbsService service;

    @Before
    public void openDatabase()
    {
        // The context must be set before clearDb and before any DAO is used, since both work
        // through it.
        LocalServerManager.context = RuntimeEnvironment.getApplication();
        DaoManager.getInstance().clearDb(LocalServerManager.context);
        // An empty anonymous subclass is enough to call cascadeStoreLocal.
        service = new AbsService() { };
    }

    @Test
    public void contentIsStoredWithItsPageMediaAndLikes() throws Exception
    {
        Content content = new Content();
        content.PostId = 7;
        content.Title = "عنوان";
        // The date is compared through getTime, so it must survive storage to the millisecond.
        content.PublishDate = new Date(1500000000000L);
        content.Page = new Page();
        content.Page.Id = 3;
        content.Page.Name = "صفحه";
        content.FeaturedMedia = new Media();
        content.FeaturedMedia.MediaId = 11;
        content.PeopleParam = new PeopleParam();
        content.PeopleParam.LikeCount = 4;

        service.cascadeStoreLocal(Content.class, content, null);

        // The content is looked up by its PostId, 7.
        Content stored = DaoManager.getInstance().getDao(LocalContentDaoImpl.class, ServerType.LOCAL).getContent(7);
        assertEquals("عنوان", stored.Title);
        assertEquals(1500000000000L, stored.PublishDate.getTime());
        assertEquals("صفحه", stored.Page.Name);
        assertEquals(11, stored.FeaturedMedia.MediaId);
        // The like count is read through getPeopleParam, so the PeopleParam row must have been
        // stored and linked to the post.
        assertEquals(4, stored.getPeopleParam().getLikeCount());
    }

    @Test
    public void profileIsFoundByItsUser() throws Exception
    {
        UserProfile profile = new UserProfile();
        profile.UserId = 42;
        profile.BirthPlace = "تهران";
        profile.User = new User();
        profile.User.UserId = 42;
        profile.Settings = new ProfileSettings();
        profile.Settings.isEditable = true;

        service.cascadeStoreLocal(UserProfile.class, profile, null);

        // The profile is loaded by its UserId, 42, and its user and settings come back with it.
        UserProfile stored = DaoManager.getInstance().getDao(LocalUserProfileDaoImpl.class, ServerType.LOCAL).load(42);
        assertEquals("تهران", stored.BirthPlace);
        assertEquals(42, stored.User.UserId);
        assertTrue(stored.getSettings().isEditable);
    }
}
