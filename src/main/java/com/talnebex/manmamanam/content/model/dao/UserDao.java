/*
 * Declares logout, user load and store, score, profile picture and status updates. It extends
 * ServerDao, so it receives an IServerManager.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;

public interface UserDao extends ServerDao {

    boolean logout(String deviceId);

    User load(long id);

    Long getMyScore();

    Media setProfilePic(long userId , Media file);

    User store(User user);

    /**
     * Overload of the call below it that takes no Peer_UpdateStatus packet.
     */
    void updateUserStatus();

    void updateUserStatus(RequestMessage.Peer_UpdateStatus peerUpdateStatus);
}
