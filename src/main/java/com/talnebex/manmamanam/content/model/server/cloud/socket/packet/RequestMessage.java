/*
 * Defines every packet and nested entity of the chat socket protocol and turns each into bytes on
 * a StandardData stream and back. MessageType ties each concrete class to an int32 code.
 * Entity.serialize writes that code, then calls the class's write(); instantiate reads a code,
 * creates the matching class through its no-argument constructor and lets its read() fill the
 * fields. Subclasses extend a parent's layout by calling super first, so a class's bytes are
 * always its parent's fields followed by its own. Nested slots and lists go through the static
 * write, read, writeList and readList helpers, which encode null as code 0 or count -1.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket.packet;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat protocol's packets. Each message is written as its int32 type code followed by its
 * fields in declaration order; an entity nested in another is written the same way, with type 0
 * for null, so any slot can hold any kind (a Peer of any kind, a Message of any kind). Lists are an
 * int32 count and their entities.
 */
public class RequestMessage
{
    /**
     * Maps each concrete packet class to its wire code. Codes run from 1 to 45, and 0 is kept for
     * a null slot, so no entry may use 0. The codes are part of the byte format, so both ends must
     * use the same numbers for the same classes.
     */
    public enum MessageType
    {
        HANDSHAKE(1, Handshake.class),
        HANDSHAKE_RESPONSE(2, Handshake_Response.class),
        INIT_ENCRYPTION(3, InitEncryption.class),
        PING(4, Ping.class),
        PONG(5, Pong.class),
        PACKET_ACKNOWLEDGE(6, PacketAcknowledge.class),
        SUBSCRIBE_TO_PEER(7, SubscribeToPeer.class),
        SUBSCRIBE_TO_PEER_RESPONSE(8, SubscribeToPeer_Response.class),
        UNSUBSCRIBE_FROM_PEER(9, UnsubscribeFromPeer.class),
        INIT_MESSAGES(10, InitMessages.class),
        RETRIEVE_MESSAGES(11, RetrieveMessages.class),
        MESSAGE_CONTAINER(12, MessageContainer.class),
        MESSAGE_HOLDER(13, MessageHolder.class),
        TEXT_MESSAGE(14, TextMessage.class),
        TEXT_MESSAGE_RECEIVE(15, TextMessage_Receive.class),
        IMAGE_MESSAGE(16, ImageMessage.class),
        VOICE_MESSAGE(17, VoiceMessage.class),
        VIDEO_MESSAGE(18, VideoMessage.class),
        TEXT_MESSAGE_UPDATE_STATUS(19, TextMessage_UpdateStatus.class),
        PEER_UPDATE_STATUS(20, Peer_UpdateStatus.class),
        GROUP_USERS_STATUS(21, GroupUserStatus.class),
        USER_LIST_CONTAINER(22, UserListContainer.class),
        DELETE_MESSAGE(23, DeleteMessage.class),
        KICK_USER(24, KickUser.class),
        POWER_KICK_USER(25, PowerKickUser.class),
        KICK_USER_BY_MESSAGE(26, KickUserByMessage.class),
        REPORT_MESSAGE(27, ReportMessage.class),
        STOP_CONSULTATION(28, StopConsultation.class),
        RATE_SERVICE_MESSAGE(29, RateInlineServiceMessage.class),
        TEXT_INLINE_SERVICE_MESSAGE(30, TextInlineServiceMessage.class),
        SERVICE_MESSAGE(31, ServiceMessage.class),
        CHAT_ALLOW_ACTIONS_UPDATE(32, AllowActionsUpdate.class),
        CHAT_USER_ENTITY(33, UserEntity.class),
        CHAT_USER_ENTITY_WITH_ROLE(34, UserEntityWithRole.class),
        CHAT_USER_ENTITY_WITH_CUSTOM_ROLE(35, UserEntityWithCustomRole.class),
        PEER_SINGLE(36, Peer_Single.class),
        PEER_PUBLIC_GROUP(37, Peer_PublicGroup.class),
        PEER_PRIVATE_GROUP(38, Peer_PrivateGroup.class),
        PEER_CLASS(39, Peer_Class.class),
        PEER_CHANNEL(40, Peer_Channel.class),
        MESSAGE_ID(41, MessageID.class),
        ORIGIN_MESSAGE(42, OriginMessage.class),
        USER_DATA(43, UserData.class),
        SENDER_ROLE(44, SenderRole.class),
        CUSTOM_ROLE(45, CustomRole.class);

        public final int value;
        /**
         * Must be a concrete class with a public no-argument constructor, since instantiate
         * creates it with newInstance. Abstract classes such as Message and Peer never appear
         * here.
         */
        private final Class<? extends MessageEntity> messageClass;

        MessageType(int value, Class<? extends MessageEntity> messageClass)
        {
            this.value = value;
            this.messageClass = messageClass;
        }

        /**
         * Null for a class that is not a packet of this protocol.
         */
        public static MessageType findByClass(Class<?> messageClass)
        {
            // Compares classes by identity, not by assignability. TextMessage_Receive extends
            // TextMessage yet finds its own entry (15), and a subclass left out of this enum gets
            // null even when its parent is listed.
            for (MessageType type : values())
            {
                if (type.messageClass == messageClass)
                    return type;
            }
            return null;
        }

        public static MessageType findByValue(int value)
        {
            // Linear scan of the 45 entries. Code 0, and any code outside 1 to 45, returns null.
            for (MessageType type : values())
            {
                if (type.value == value)
                    return type;
            }
            return null;
        }
    }

    /**
     * Reads one entity: its type code, then its fields. Null for type 0 or an unknown type.
     */
    public static MessageEntity instantiate(StandardData data)
    {
        // The type code is consumed here, which is why Entity.deserialize starts straight at the
        // fields.
        MessageType type = MessageType.findByValue(data.readInt32());
        // For a null slot, write() put only the code 0, so returning here leaves the stream at the
        // next field.
        if (type == null)
            return null;
        try
        {
            // newInstance creates the object through the class's no-argument constructor.
            // deserialize then fills its fields in place.
            MessageEntity entity = type.messageClass.newInstance();
            entity.deserialize(data);
            return entity;
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            // Only reached if a listed class cannot be created without arguments. It is rethrown
            // unchecked so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    static void write(StandardData data, MessageEntity entity)
    {
        // Null is written as the code 0 alone, with no fields, and instantiate turns that back
        // into null.
        if (entity == null)
            data.writeInt32(0);
        else
            entity.serialize(data);
    }

    @SuppressWarnings("unchecked")
    static <T extends MessageEntity> T read(StandardData data)
    {
        // The cast is unchecked. Under erasure the check happens at the caller's assignment, so a
        // slot holding another kind, such as a MessageID where a Peer is read, fails there with
        // ClassCastException.
        return (T) instantiate(data);
    }

    static void writeList(StandardData data, List<? extends MessageEntity> list)
    {
        if (list == null)
        {
            // -1 marks a null list, so it can be told apart from an empty one, which is written as
            // count 0.
            data.writeInt32(-1);
            return;
        }
        // Elements are written as full entities, each with its own code, so one list can mix kinds
        // and can hold null elements. Example: [a TextMessage, null] writes 2, then 14 and its
        // fields, then 0.
        data.writeInt32(list.size());
        for (MessageEntity entity : list)
            write(data, entity);
    }

    static <T extends MessageEntity> List<T> readList(StandardData data)
    {
        int count = data.readInt32();
        // Any negative count gives null, mirroring the -1 written for a null list. A count of 0
        // gives an empty list.
        if (count < 0)
            return null;
        List<T> list = new ArrayList<>();
        for (int i = 0; i < count; i++)
            list.add(RequestMessage.<T>read(data));
        return list;
    }

    /**
     * Writes its type code, then its fields through write(); read() takes the fields back.
     */
    public static abstract class Entity extends MessageEntity
    {
        @Override
        public MessageType getType()
        {
            // Looks up the exact class. A concrete subclass must have its own MessageType entry,
            // or this returns null and serialize has no code to write.
            return MessageType.findByClass(getClass());
        }

        @Override
        public final void serialize(StandardData data)
        {
            data.writeInt32(getType().value);
            write(data);
        }

        @Override
        public final void deserialize(StandardData data)
        {
            // Does not read the type code, because instantiate has already consumed it.
            // deserialize must only be called on a stream positioned just after the code.
            read(data);
        }

        /**
         * Empty by default, so Ping and Pong travel as their code alone.
         */
        protected void write(StandardData data)
        {
        }

        /**
         * An override must read exactly what its write produced, in the same order. A pair that
         * differs shifts every later field of the packet.
         */
        protected void read(StandardData data)
        {
        }
    }

    //region Peers
    public static abstract class Peer extends Entity
    {
        /**
         * All five peer kinds carry only this id. The kind travels solely in the type code (36 to
         * 40), so a Peer_Single and a Peer_Channel with the same id differ only in that code.
         */
        public long peer_id;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt64(peer_id);
        }

        @Override
        protected void read(StandardData data)
        {
            peer_id = data.readInt64();
        }
    }

    public static class Peer_Single extends Peer
    {
    }

    public static class Peer_PublicGroup extends Peer
    {
    }

    public static class Peer_PrivateGroup extends Peer
    {
    }

    public static class Peer_Class extends Peer
    {
    }

    public static class Peer_Channel extends Peer
    {
    }
    //endregion

    //region Connection
    public static class Handshake extends Entity
    {
        /**
         * Layout after code 1: three int64 values in the order userId, sessionId, sessionSecret,
         * then cmc written with writeByteArray.
         */
        public long userId;
        public long sessionId;
        public long sessionSecret;
        public byte[] cmc;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt64(userId);
            data.writeInt64(sessionId);
            data.writeInt64(sessionSecret);
            data.writeByteArray(cmc);
        }

        @Override
        protected void read(StandardData data)
        {
            userId = data.readInt64();
            sessionId = data.readInt64();
            sessionSecret = data.readInt64();
            cmc = data.readByteArray();
        }
    }

    /**
     * The body is a single string written with writeString.
     */
    public static class Handshake_Response extends Entity
    {
        public String response;

        @Override
        protected void write(StandardData data)
        {
            data.writeString(response);
        }

        @Override
        protected void read(StandardData data)
        {
            response = data.readString();
        }
    }

    public static class InitEncryption extends Entity
    {
        /**
         * Layout after code 3: encryptionType, then keyLength, each as int32, then the key and iv
         * arrays. keyLength is sent as its own field, separate from the key array.
         */
        public int encryptionType;
        public int keyLength;
        public byte[] key;
        public byte[] iv;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt32(encryptionType);
            data.writeInt32(keyLength);
            data.writeByteArray(key);
            data.writeByteArray(iv);
        }

        @Override
        protected void read(StandardData data)
        {
            encryptionType = data.readInt32();
            keyLength = data.readInt32();
            key = data.readByteArray();
            iv = data.readByteArray();
        }
    }

    /**
     * No fields: the packet is its code 4 and nothing more.
     */
    public static class Ping extends Entity
    {
    }

    public static class Pong extends Entity
    {
    }

    public static class PacketAcknowledge extends Entity
    {
        public long packetId;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt64(packetId);
        }

        @Override
        protected void read(StandardData data)
        {
            packetId = data.readInt64();
        }
    }
    //endregion

    //region Peer requests
    /**
     * A request about one peer (a chat).
     */
    public static abstract class PeerRequest extends Entity
    {
        /**
         * Every subclass writes this nested peer first, right after its own type code, by calling
         * super.write. The peer carries its own code, so the receiver also learns what kind of
         * chat it is.
         */
        public Peer peer;

        @Override
        protected void write(StandardData data)
        {
            RequestMessage.write(data, peer);
        }

        @Override
        protected void read(StandardData data)
        {
            peer = RequestMessage.read(data);
        }
    }

    /**
     * Its bytes are the code 7 followed by one nested Peer.
     */
    public static class SubscribeToPeer extends PeerRequest
    {
    }

    public static class SubscribeToPeer_Response extends PeerRequest
    {
        public String response;

        @Override
        protected void write(StandardData data)
        {
            // Calling super first keeps peer ahead of response. read calls super in the same
            // place, and the two orders must stay matched.
            super.write(data);
            data.writeString(response);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            response = data.readString();
        }
    }

    public static class UnsubscribeFromPeer extends PeerRequest
    {
    }

    public static class InitMessages extends PeerRequest
    {
    }

    public static class StopConsultation extends PeerRequest
    {
    }

    /**
     * Messages before (flag 1) or after (flag 2) messageID.
     */
    public static class RetrieveMessages extends PeerRequest
    {
        /**
         * A nested MessageID, which may be null (code 0). flag follows it as a plain int32.
         */
        public MessageID messageID;
        public int flag;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            RequestMessage.write(data, messageID);
            data.writeInt32(flag);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            messageID = RequestMessage.read(data);
            flag = data.readInt32();
        }
    }

    public static class DeleteMessage extends PeerRequest
    {
        /**
         * Layout: code 23, then peer, then the nested MessageID.
         */
        public MessageID messageID;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            RequestMessage.write(data, messageID);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            messageID = RequestMessage.read(data);
        }
    }

    public static class ReportMessage extends PeerRequest
    {
        public MessageID messageID;
        /**
         * Written as one byte, so only values from -128 to 127 survive the trip.
         */
        public byte reportType;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            RequestMessage.write(data, messageID);
            data.writeByte(reportType);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            messageID = RequestMessage.read(data);
            reportType = data.readByte();
        }
    }

    /**
     * Sent by a client to kick kickedPeer out of peer; sent by the server with the notice it
     * posts.
     */
    public static class KickUser extends PeerRequest
    {
        /**
         * Layout: peer, then kickedPeer, then the ServiceMessage, each a full entity with its own
         * code. The ServiceMessage is itself a PeerRequest, so it carries a peer of its own
         * inside.
         */
        public Peer kickedPeer;
        public ServiceMessage kickServiceMessage;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            RequestMessage.write(data, kickedPeer);
            RequestMessage.write(data, kickServiceMessage);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            kickedPeer = RequestMessage.read(data);
            kickServiceMessage = RequestMessage.read(data);
        }
    }

    /**
     * Kicks the user out of every group, with a reason.
     */
    public static class PowerKickUser extends KickUser
    {
        /**
         * Appended after all KickUser fields, because write and read call super first.
         */
        public String reason;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeString(reason);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            reason = data.readString();
        }
    }

    public static class KickUserByMessage extends KickUser
    {
        /**
         * Comes after kickServiceMessage, as the last field of the packet.
         */
        public MessageID messageID;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            RequestMessage.write(data, messageID);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            messageID = RequestMessage.read(data);
        }
    }
    //endregion

    //region Messages
    /**
     * Who sent a message and when: the sender's random number and clock make it unique.
     */
    public static class MessageID extends Entity
    {
        /**
         * Layout: int32 random, int64 time, then the sender as a nested Peer, so the sender's kind
         * travels with it.
         */
        public int random;
        public long time;
        public Peer sender;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt32(random);
            data.writeInt64(time);
            RequestMessage.write(data, sender);
        }

        @Override
        protected void read(StandardData data)
        {
            random = data.readInt32();
            time = data.readInt64();
            sender = RequestMessage.read(data);
        }
    }

    /**
     * A chat message. flag bit 2 means seen; dateTime and senderRole are set by the server.
     */
    public static abstract class Message extends PeerRequest
    {
        /**
         * Layout after the code: peer (from PeerRequest), messageID, flag, dateTime, senderRole,
         * and subclasses add their own fields after these. Example: a TextMessage is 14, a nested
         * peer, a nested MessageID, three plain fields, then its text.
         */
        public MessageID messageID;
        public int flag;
        public long dateTime;
        /**
         * A plain int32, unlike the SenderRole entity that MessageHolder carries alongside a
         * message.
         */
        public int senderRole;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            RequestMessage.write(data, messageID);
            data.writeInt32(flag);
            data.writeInt64(dateTime);
            data.writeInt32(senderRole);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            messageID = RequestMessage.read(data);
            flag = data.readInt32();
            dateTime = data.readInt64();
            senderRole = data.readInt32();
        }
    }

    /**
     * A message with a text: a user's text message, or the text of a service message.
     */
    public static abstract class MessageWithText extends Message
    {
        /**
         * Written with writeString after all the Message fields.
         */
        public String message;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeString(message);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            message = data.readString();
        }
    }

    /**
     * Adds nothing to MessageWithText. Only its code, 14, tells it apart from a
     * TextInlineServiceMessage (30).
     */
    public static class TextMessage extends MessageWithText
    {
    }

    /**
     * Same bytes as TextMessage except for the code, 15. Because findByClass matches the exact
     * class, it is never sent as 14.
     */
    public static class TextMessage_Receive extends TextMessage
    {
    }

    /**
     * A message carrying a stored media item, named by its id and GUID.
     */
    public static abstract class MediaMessage extends Message
    {
        /**
         * Written as a byte array, ahead of mediaID.
         */
        public byte[] guid;
        public long mediaID;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeByteArray(guid);
            data.writeInt64(mediaID);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            guid = data.readByteArray();
            mediaID = data.readInt64();
        }
    }

    public static class ImageMessage extends MediaMessage
    {
        /**
         * Appended after guid and mediaID, width first.
         */
        public int imageWidth;
        public int imageHeight;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeInt32(imageWidth);
            data.writeInt32(imageHeight);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            imageWidth = data.readInt32();
            imageHeight = data.readInt32();
        }
    }

    public static class VoiceMessage extends MediaMessage
    {
        public int voiceDuration;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeInt32(voiceDuration);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            voiceDuration = data.readInt32();
        }
    }

    public static class VideoMessage extends MediaMessage
    {
        /**
         * Four int32 values in the order videoDuration, length, videoWidth, videoHeight, after the
         * media fields.
         */
        public int videoDuration;
        public int length;
        public int videoWidth;
        public int videoHeight;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeInt32(videoDuration);
            data.writeInt32(length);
            data.writeInt32(videoWidth);
            data.writeInt32(videoHeight);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            videoDuration = data.readInt32();
            length = data.readInt32();
            videoWidth = data.readInt32();
            videoHeight = data.readInt32();
        }
    }

    /**
     * Carries only the Message fields and its text. Its code, 30, is what tells it apart from a
     * TextMessage.
     */
    public static class TextInlineServiceMessage extends MessageWithText
    {
    }

    /**
     * The rating a user gave a consultation; rate 0 asks the rater for one.
     */
    public static class RateInlineServiceMessage extends MessageWithText
    {
        /**
         * Sent as an int16 with writeInt16, after the text and before the nested rater.
         */
        public short rate;
        public Peer rater;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeInt16(rate);
            RequestMessage.write(data, rater);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            rate = data.readInt16();
            rater = RequestMessage.read(data);
        }
    }

    public static class UserData extends Entity
    {
        /**
         * Layout after code 43: nickname as a string, then mediaId as int64.
         */
        public String nickname;
        public long mediaId;

        @Override
        protected void write(StandardData data)
        {
            data.writeString(nickname);
            data.writeInt64(mediaId);
        }

        @Override
        protected void read(StandardData data)
        {
            nickname = data.readString();
            mediaId = data.readInt64();
        }
    }

    public static class SenderRole extends Entity
    {
        /**
         * roleColor is written as an int32 before roleName.
         */
        public int roleColor;
        public String roleName;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt32(roleColor);
            data.writeString(roleName);
        }

        @Override
        protected void read(StandardData data)
        {
            roleColor = data.readInt32();
            roleName = data.readString();
        }
    }

    /**
     * What a message answers (flag 1, reply): the id of the message when sending, the whole
     * message when received.
     */
    public static class OriginMessage extends Entity
    {
        /**
         * Both slots are always written. The unused one goes out as code 0 and reads back as null.
         */
        public int flag;
        public MessageID toSendMessageId;
        /**
         * Holds a MessageHolder, which itself holds OriginMessage entries, so the two can nest as
         * deep as the data carries.
         */
        public MessageHolder receivedMessageHolder;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt32(flag);
            RequestMessage.write(data, toSendMessageId);
            RequestMessage.write(data, receivedMessageHolder);
        }

        @Override
        protected void read(StandardData data)
        {
            flag = data.readInt32();
            toSendMessageId = RequestMessage.read(data);
            receivedMessageHolder = RequestMessage.read(data);
        }
    }

    /**
     * A message with what it answers and who sent it.
     */
    public static class MessageHolder extends Entity
    {
        /**
         * Typed as Message, so any concrete message kind, text, media or service, can sit here
         * with its own code. A non-message entity in this slot gives a ClassCastException on read.
         */
        public Message message;
        /**
         * Sent with writeList: count -1 for null, otherwise the count followed by the entities.
         */
        public List<OriginMessage> originMessages;
        public UserData userData;
        public SenderRole senderRole;

        @Override
        protected void write(StandardData data)
        {
            RequestMessage.write(data, message);
            writeList(data, originMessages);
            RequestMessage.write(data, userData);
            RequestMessage.write(data, senderRole);
        }

        @Override
        protected void read(StandardData data)
        {
            message = RequestMessage.read(data);
            originMessages = readList(data);
            userData = RequestMessage.read(data);
            senderRole = RequestMessage.read(data);
        }
    }

    public static class MessageContainer extends Entity
    {
        /**
         * Elements are any MessageEntity, each with its own code, so read yields whatever kinds
         * were sent. Callers must check each element's type.
         */
        public List<MessageEntity> messages;

        @Override
        protected void write(StandardData data)
        {
            writeList(data, messages);
        }

        @Override
        protected void read(StandardData data)
        {
            messages = readList(data);
        }
    }

    /**
     * Seen (status 2) or sent (status 1) for the message messageID in peer.
     */
    public static class TextMessage_UpdateStatus extends PeerRequest
    {
        public MessageID messageID;
        public int status;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            RequestMessage.write(data, messageID);
            data.writeInt32(status);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            messageID = RequestMessage.read(data);
            status = data.readInt32();
        }
    }
    //endregion

    //region Users
    /**
     * Typing, recording or sending a file: status bits from sender to the chat receiver.
     */
    public static class Peer_UpdateStatus extends Entity
    {
        /**
         * Here sender is written before receiver, the opposite of GroupUserStatus. Each class
         * keeps its own order.
         */
        public Peer sender;
        public Peer receiver;
        public int status;

        @Override
        protected void write(StandardData data)
        {
            RequestMessage.write(data, sender);
            RequestMessage.write(data, receiver);
            data.writeInt32(status);
        }

        @Override
        protected void read(StandardData data)
        {
            sender = RequestMessage.read(data);
            receiver = RequestMessage.read(data);
            status = data.readInt32();
        }
    }

    public static class UserEntity extends Entity
    {
        /**
         * Layout: userId, nickName, PPID, date. The role subclasses append their fields after
         * these.
         */
        public long userId;
        public String nickName;
        public long PPID;
        public long date;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt64(userId);
            data.writeString(nickName);
            data.writeInt64(PPID);
            data.writeInt64(date);
        }

        @Override
        protected void read(StandardData data)
        {
            userId = data.readInt64();
            nickName = data.readString();
            PPID = data.readInt64();
            date = data.readInt64();
        }
    }

    public static class UserEntityWithRole extends UserEntity
    {
        /**
         * Appended after date. This class shares its first four fields with UserEntity, and only
         * the code, 33 or 34, tells the two apart.
         */
        public int roleType;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeInt32(roleType);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            roleType = data.readInt32();
        }
    }

    public static class CustomRole extends Entity
    {
        public String roleName;

        @Override
        protected void write(StandardData data)
        {
            data.writeString(roleName);
        }

        @Override
        protected void read(StandardData data)
        {
            roleName = data.readString();
        }
    }

    public static class UserEntityWithCustomRole extends UserEntity
    {
        /**
         * A nested entity with its own code, 45, written after the UserEntity fields. It may be
         * null.
         */
        public CustomRole customRole;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            RequestMessage.write(data, customRole);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            customRole = RequestMessage.read(data);
        }
    }

    public static class UserListContainer extends Entity
    {
        /**
         * Same layout as MessageContainer, a list of entities of any kind, but sent under code 22.
         */
        public List<MessageEntity> messages;

        @Override
        protected void write(StandardData data)
        {
            writeList(data, messages);
        }

        @Override
        protected void read(StandardData data)
        {
            messages = readList(data);
        }
    }

    /**
     * A member joined or left (flag) the group receiver; onlineCount members are there now.
     */
    public static class GroupUserStatus extends Entity
    {
        /**
         * receiver comes first here, then sender. flag and onlineCount sit between the two peers
         * and userEntity.
         */
        public Peer receiver;
        public Peer sender;
        public int flag;
        public int onlineCount;
        /**
         * Typed as UserEntity, so a UserEntityWithRole or a UserEntityWithCustomRole can also be
         * read here, each by its own code.
         */
        public UserEntity userEntity;

        @Override
        protected void write(StandardData data)
        {
            RequestMessage.write(data, receiver);
            RequestMessage.write(data, sender);
            data.writeInt32(flag);
            data.writeInt32(onlineCount);
            RequestMessage.write(data, userEntity);
        }

        @Override
        protected void read(StandardData data)
        {
            receiver = RequestMessage.read(data);
            sender = RequestMessage.read(data);
            flag = data.readInt32();
            onlineCount = data.readInt32();
            userEntity = RequestMessage.read(data);
        }
    }
    //endregion

    //region Service
    /**
     * A notice pinned to a chat; kind is read by ChatServiceMessage.MessageKind.valueOf.
     */
    public static class ServiceMessage extends PeerRequest
    {
        public String stringMessage;
        /**
         * A single byte, written after stringMessage.
         */
        public byte kind;

        @Override
        protected void write(StandardData data)
        {
            super.write(data);
            data.writeString(stringMessage);
            data.writeByte(kind);
        }

        @Override
        protected void read(StandardData data)
        {
            super.read(data);
            stringMessage = data.readString();
            kind = data.readByte();
        }
    }

    /**
     * What the user may now do in the chat, as AllowActions and SendingOptions bits.
     */
    public static class AllowActionsUpdate extends Entity
    {
        /**
         * Two int32 bit sets, with allowActionsFlag written first.
         */
        public int allowActionsFlag;
        public int sendingOptionsFlag;

        @Override
        protected void write(StandardData data)
        {
            data.writeInt32(allowActionsFlag);
            data.writeInt32(sendingOptionsFlag);
        }

        @Override
        protected void read(StandardData data)
        {
            allowActionsFlag = data.readInt32();
            sendingOptionsFlag = data.readInt32();
        }
    }
    //endregion
}
