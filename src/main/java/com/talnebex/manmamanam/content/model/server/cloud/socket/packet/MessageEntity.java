/*
 * Base for socket messages: subclasses report a RequestMessage.MessageType and write or read their
 * own fields through StandardData, while toString gives only the simple class name.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket.packet;

public abstract class MessageEntity
{
    public abstract RequestMessage.MessageType getType();

    public abstract void serialize(StandardData data);

    public abstract void deserialize(StandardData data);

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName();
    }
}
