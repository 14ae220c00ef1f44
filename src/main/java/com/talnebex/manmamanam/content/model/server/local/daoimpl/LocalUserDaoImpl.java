/*
 * Caches User rows locally, loaded by the UserID column and saved with createOrUpdate.
 * setProfilePic returns the media it is given unchanged. Status updates, score and logout throw
 * UnsupportedOperationException, so they must be reached through a different DAO.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.dao.UserDao;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;

import java.sql.SQLException;
import java.util.List;

public class LocalUserDaoImpl extends LocalBaseDaoImpl<User, Long> implements UserDao {
    public LocalUserDaoImpl(ConnectionSource connectionSource, Class<User> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public User load(long userid) {
        User user = null;
        try {
            // Queries by the UserID column rather than the table's primary key. When several rows
            // share the id, only the first returned is used; no match gives null.
            List<User> users = queryForEq("UserID", userid);
            if (users != null && !users.isEmpty())
                user = users.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public User store(User user) {
        // A null user returns null without a write. On an SQL failure the method also returns
        // null, so null does not show which of the two happened.
        if (user == null) return null;
        try {
            createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return user;
    }

    @Override
    public Media setProfilePic(long userId, Media media)
    {
        // The media is neither linked to the user nor stored; it is handed back as given.
        return media;
    }

    @Override
    public void updateUserStatus() {
        // Both updateUserStatus overloads, getMyScore and logout fail at once here instead of
        // returning a default value.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateUserStatus(RequestMessage.Peer_UpdateStatus status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long getMyScore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean logout(String userID) {
        throw new UnsupportedOperationException();
    }
}
