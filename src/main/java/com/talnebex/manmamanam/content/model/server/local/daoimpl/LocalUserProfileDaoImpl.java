/*
 * Caches UserProfile rows locally. Profiles are looked up by the User_id column, listed in full,
 * or saved with createOrUpdate, and SQL failures are returned as null.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.dao.UserProfileDao;

import java.sql.SQLException;
import java.util.List;

public class LocalUserProfileDaoImpl extends LocalBaseDaoImpl<UserProfile, Long> implements UserProfileDao {
    public LocalUserProfileDaoImpl(ConnectionSource connectionSource, Class<UserProfile> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public UserProfile load(long userID) {
        UserProfile user = null;
        try {
            // Matches the User_id column, not the profile's own id. When several profiles share a
            // user id, only the first returned is used.
            List<UserProfile> users = queryForEq("User_id", userID);
            if (users != null && !users.isEmpty())
                user = users.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public List<UserProfile> getUserProfiles() {
        List<UserProfile> users = null;
        try {
            // Loads every profile row at once. The result is empty when the table has no rows and
            // null when the query fails.
            users = queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    @Override
    public UserProfile store(UserProfile user) {
        // A null profile is returned as null without a write; a failed write also gives null.
        if (user == null) return null;
        try {
            createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return user;
    }
}
