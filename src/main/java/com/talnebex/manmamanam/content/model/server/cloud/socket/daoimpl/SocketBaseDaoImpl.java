/*
 * Base for the socket-backed DAOs. It keeps the socket server manager that setServerManager
 * supplies, and createPacket wraps each outgoing message entity in a packet with a fresh id and
 * the current send time.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket.daoimpl;

import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.dao.ServerDao;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;
import com.talnebex.manmamanam.content.model.server.cloud.socket.SocketServerManager;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.MessageEntity;

public abstract class SocketBaseDaoImpl implements ServerDao {

    SocketServerManager serverManager;

    @Override
    public void setServerManager(IServerManager manager) {
        // The cast throws ClassCastException for any manager that is not a SocketServerManager, so
        // subclasses can rely on the field's type.
        serverManager=(SocketServerManager) manager;
    }

    protected PacketMessage createPacket(MessageEntity messageEntity) {
        PacketMessage packetMessage = new PacketMessage();
        packetMessage.message = messageEntity;
        packetMessage.packetID = generatePacketId();
        packetMessage.packetSentTime = System.currentTimeMillis();
        return packetMessage;
    }

    private static final long timeDifference = 0;
    private static long lastOutgoingMessageId = 0;

    /**
     * Multiplies the clock by 2^32 and divides by 1000, then raises the result to last+1 if it is
     * not larger, then up to a multiple of 4. For example, last 100 and a computed 90 give 101,
     * then 104. It is synchronized, so concurrent callers never get the same id.
     */
    private static synchronized long generatePacketId() {
        long messageId = (long) (((System.currentTimeMillis() + timeDifference) * 4294967296.0) / 1000);
        if (messageId <= lastOutgoingMessageId) {
            messageId = lastOutgoingMessageId + 1;
        }
        while (messageId % 4 != 0)
            messageId++;
        lastOutgoingMessageId = messageId;
        return messageId;
    }
}
