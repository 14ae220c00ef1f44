/*
 * Holds one outgoing socket packet: the MessageEntity to send, its packet ID, and packetLength,
 * which the sending code fills in. Equality and hashing use only length, ID and message.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket;

import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.MessageEntity;

public class PacketMessage
{
    /**
     * Fixed int written first in every frame built by SocketServerQueryBuilder, ahead of the
     * length field.
     */
    public static final int pseudo = 0xFFFEFFFF;

    public int packetLength;
    public long packetID;
    public MessageEntity message;

    public long packetSentTime;
    /**
     * Defaults to PRIORITY_LOW; like packetSentTime, it is left out of equals, hashCode and
     * toString.
     */
    public int priority = PRIORITY_LOW;

    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_MEDIUM = 1;
    public static final int PRIORITY_HIGH = 2;

    public PacketMessage()
    {
    }

    @Override
    public String toString()
    {
        return "Packet{" + "Length=" + packetLength + ", ID=" + packetID + ", Message=" + message + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PacketMessage that = (PacketMessage) o;

        if (packetLength != that.packetLength)
            return false;
        if (packetID != that.packetID)
            return false;
        return !(message != null ? !message.equals(that.message) : that.message != null);

    }

    @Override
    public int hashCode()
    {
        int result = packetLength;
        result = 31 * result + (int) (packetID ^ (packetID >>> 32));
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
