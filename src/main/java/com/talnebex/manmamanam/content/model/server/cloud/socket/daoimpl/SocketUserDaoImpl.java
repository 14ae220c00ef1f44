/*
 * Socket-backed user DAO in which only the status-update overload that takes a Peer_UpdateStatus
 * sends anything; every other method throws UnsupportedOperationException.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket.daoimpl;

import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.dao.UserDao;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;

public class SocketUserDaoImpl extends SocketBaseDaoImpl implements UserDao {

    @Override
    public User load(long userID) {
        throw new UnsupportedOperationException();
    }

    @Override
    public User store(User user) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Media setProfilePic(long id, Media profilePic) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateUserStatus() {
        throw new UnsupportedOperationException();
    }


    @Override
    public boolean logout(String notifToken) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends the caller-built status entity unchanged at priority 1. It goes through the inherited
     * createPacket, so it gets a fresh, increasing packet id.
     */
    @Override
    public void updateUserStatus(RequestMessage.Peer_UpdateStatus UserStatus) {
        PacketMessage packetMessage = createPacket(UserStatus);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    @Override
    public Long getMyScore() {
        throw new UnsupportedOperationException();
    }
}
