/*
 * Opens the app's SQLite database through ORMLite and keeps its schema in step with the entity
 * classes listed in TABLES. On first open, onCreate creates one table per listed class. When
 * DATABASE_VERSION is higher than the stored version, onUpgrade drops every listed table and calls
 * onCreate again, so all stored rows are lost.
 */
package com.talnebex.manmamanam.content.model.server.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.ChildrenInfo;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.CommentConfig;
import com.talnebex.manmamanam.content.common.entity.ConnectivityInfo;
import com.talnebex.manmamanam.content.common.entity.ContactInfo;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.ContentMedia;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaContainer;
import com.talnebex.manmamanam.content.common.entity.MediaInfo;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PeopleParam;
import com.talnebex.manmamanam.content.common.entity.ProfileSettings;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;

import java.sql.SQLException;

/**
 * The local database, "Dootak.db": one table for each entity the local DAOs store. An upgrade
 * drops the tables and starts again, as the cache they hold can be fetched anew.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String DATABASE_NAME = "Dootak.db";
    /**
     * Raising this number makes the next open run onUpgrade, which empties every table.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * onCreate runs only for a new database, so a class added here reaches an existing database
     * only if DATABASE_VERSION is raised too.
     */
    private static final Class<?>[] TABLES = {
            User.class, UserProfile.class, ProfileSettings.class, ContactInfo.class,
            ConnectivityInfo.class, ChildrenInfo.class, Child.class, Content.class, Media.class,
            MediaInfo.class, MediaContainer.class, ContentMedia.class, Page.class, PeopleParam.class,
            Comment.class, Review.class, CommentConfig.class, LoginResponse.class};

    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        try
        {
            // createTableIfNotExists leaves an existing table untouched, so running this again
            // does not fail on it.
            for (Class<?> table : TABLES)
                TableUtils.createTableIfNotExists(connectionSource, table);
        }
        catch (SQLException e)
        {
            // onCreate cannot throw the checked SQLException, so it is rethrown unchecked and
            // opening the database fails.
            throw new IllegalStateException("Unable to create the local database.", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            // The true argument tells ORMLite to ignore errors such as a missing table, so one
            // absent table does not stop the others from being dropped.
            for (Class<?> table : TABLES)
                TableUtils.dropTable(connectionSource, table, true);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Unable to upgrade the local database.", e);
        }
        // Recreates every listed table, empty, after the drop.
        onCreate(database, connectionSource);
    }
}
