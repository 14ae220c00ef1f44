/*
 * Turns chat actions into socket request entities and hands each one to the shared server manager.
 * Each request method builds a RequestMessage subtype and sets its target peer with convert from
 * the context's type and id. Referenced messages are identified by random value, sent time and
 * sender peer. The message is wrapped by the inherited createPacket, given a priority and passed
 * to getResponse. Sends that carry content use priority 2 and control requests use priority 1.
 * Connection and listening state go straight to the manager, and server listing and media lookup
 * are not provided here.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket.daoimpl;

import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaUploadSlot;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.ZigorServer;
import com.talnebex.manmamanam.content.model.dao.ChatDao;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;

import java.util.ArrayList;
import java.util.List;

public class SocketChatDaoImpl extends SocketBaseDaoImpl implements ChatDao {
    /**
     * Text send: bindMessage sets the peer, the message id and flag 0, then the text is copied.
     * chatMessage.sender must be non-null because bindMessage reads its UserId.
     */
    @Override
    public void sendTextMessage(ChatContext chatContext, ChatMessage chatMessage) {
        RequestMessage.TextMessage textMessage = new RequestMessage.TextMessage();
        bindMessage(chatContext, chatMessage, textMessage);
        textMessage.message = chatMessage.messageText;
        PacketMessage packetMessage = createPacket(textMessage);
        packetMessage.priority = 2;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Calling this throws UnsupportedOperationException.
     */
    @Override
    public List<ZigorServer> getZigorServers() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reports running only when both the connection is open and the handshake has succeeded;
     * connected without a handshake gives false.
     */
    @Override
    public boolean isRunning() {
        return serverManager.isConnected()&&serverManager.isSuccessfulHandshake();
    }

    @Override
    public boolean isListening() {
        return serverManager.isListening();
    }

    /**
     * Listening is started and stopped by the manager with the given server list; this class keeps
     * no connection state of its own.
     */
    @Override
    public void start(List<ZigorServer> serverList) {
        serverManager.startListen(serverList);
    }

    @Override
    public void stop() {
        serverManager.stopListen();
    }

    /**
     * Subscribe, unsubscribe and initMessages differ only in the request subtype; each carries
     * just the context's peer at priority 1.
     */
    @Override
    public void subscribe(ChatContext chatContext) {
        RequestMessage.SubscribeToPeer msg = new RequestMessage.SubscribeToPeer();
        RequestMessage.Peer peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    @Override
    public void unsubscribe(ChatContext chatContext) {
        RequestMessage.UnsubscribeFromPeer msg = new RequestMessage.UnsubscribeFromPeer();
        RequestMessage.Peer peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    @Override
    public void initMessages(ChatContext chatContext) {
        RequestMessage.InitMessages msg = new RequestMessage.InitMessages();
        RequestMessage.Peer peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Sends a RetrieveMessages anchored on lastMessage, identified through getMessageId, with flag
     * 1. loadNewerMessages sends the same request with flag 2, so the flag alone separates the two
     * calls.
     */
    @Override
    public void loadPreviousMessages(ChatContext chatContext, ChatMessage lastMessage) {
        RequestMessage.RetrieveMessages msg = new RequestMessage.RetrieveMessages();
        RequestMessage.Peer peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        msg.messageID = getMessageId(lastMessage);
        msg.flag = 1;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    @Override
    public void loadNewerMessages(ChatContext chatContext, ChatMessage lastMessage) {
        RequestMessage.RetrieveMessages msg = new RequestMessage.RetrieveMessages();
        RequestMessage.Peer peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        msg.messageID = getMessageId(lastMessage);
        msg.flag = 2;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Picks the reply body by media type: Type 64 becomes a voice message, Type 2 a video message,
     * and anything else, including null media, a text message. The body goes into a holder whose
     * userData is null, and it is sent at priority 2.
     */
    @Override
    public void sendReply(ChatContext chatContext, ChatMessage chatMessage, ChatMessage repliedMessage) {
        RequestMessage.MessageHolder holder = new RequestMessage.MessageHolder();
        if (chatMessage.media != null && chatMessage.media.Type == 64) {
            RequestMessage.VoiceMessage voiceMessage = new RequestMessage.VoiceMessage();
            bindMessage(chatContext, chatMessage, voiceMessage);
            voiceMessage.mediaID = chatMessage.media.MediaId;
            voiceMessage.voiceDuration = chatMessage.media.Info.duration;
            voiceMessage.guid = chatMessage.media.mGUID;
            holder.message = voiceMessage;
        } else if (chatMessage.media != null && chatMessage.media.Type == 2) {
            // The video branch reads duration, size, height and width from media.Info, which must
            // be non-null here.
            RequestMessage.VideoMessage voiceMessage = new RequestMessage.VideoMessage();
            bindMessage(chatContext, chatMessage, voiceMessage);
            voiceMessage.mediaID = chatMessage.media.MediaId;
            voiceMessage.videoDuration = chatMessage.media.Info.duration;
            voiceMessage.length = (int) chatMessage.media.Info.size;
            voiceMessage.videoHeight = chatMessage.media.Info.height;
            voiceMessage.videoWidth = chatMessage.media.Info.width;
            voiceMessage.guid = chatMessage.media.mGUID;
            holder.message = voiceMessage;
        } else {
            RequestMessage.TextMessage textMessage = new RequestMessage.TextMessage();
            bindMessage(chatContext, chatMessage, textMessage);
            textMessage.message = chatMessage.messageText;
            holder.message = textMessage;
        }
        // The origins list always holds exactly one entry, flag 1, pointing at repliedMessage
        // through getMessageId, which requires its sender to be set.
        List<RequestMessage.OriginMessage> origins = new ArrayList<>();
        RequestMessage.OriginMessage origin = new RequestMessage.OriginMessage();
        origin.flag = 1;
        origin.toSendMessageId = getMessageId(repliedMessage);
        origins.add(origin);
        holder.originMessages = origins;
        holder.userData = null;
        PacketMessage packetMessage = createPacket(holder);
        packetMessage.priority = 2;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Delete goes through bindDeleteMessage, which sets the peer and message id but no flag.
     */
    @Override
    public void deleteMessage(ChatContext chatContext, ChatMessage chatMessage) {
        RequestMessage.DeleteMessage msg = new RequestMessage.DeleteMessage();
        bindDeleteMessage(chatContext, chatMessage, msg);
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * The kicked user is always built as a single-user peer (type 1) and the room peer comes from
     * the context; the one local variable is reused for both.
     */
    @Override
    public void kickUser(ChatContext chatContext, User user) {
        RequestMessage.KickUser msg = new RequestMessage.KickUser();
        RequestMessage.Peer peer = convert(1, user.UserId);
        msg.kickedPeer=peer;
        peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Same as kickUser plus a reason string passed through unchanged.
     */
    @Override
    public void powerKickUser(ChatContext chatContext, User user, String reason) {
        RequestMessage.PowerKickUser msg = new RequestMessage.PowerKickUser();
        RequestMessage.Peer peer = convert(1, user.UserId);
        msg.kickedPeer=peer;
        peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        msg.reason = reason;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Like kickUser, but also names a message through getMessageId, so chatMessage.sender must be
     * non-null.
     */
    @Override
    public void kickUserByMessage(ChatContext chatContext, User user, ChatMessage chatMessage) {
        RequestMessage.KickUserByMessage msg = new RequestMessage.KickUserByMessage();
        RequestMessage.Peer peer = convert(1, user.UserId);
        msg.kickedPeer=peer;
        peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        msg.messageID = getMessageId(chatMessage);
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Unlike getMessageId, the reported message's sender is always built as type 1 rather than
     * from chatMessage.peerType. reportType is narrowed to a byte, so values outside -128..127
     * wrap; for example, 300 becomes 44.
     */
    @Override
    public void reportMessage(ChatContext chatContext, ChatMessage chatMessage, int reportType) {
        RequestMessage.ReportMessage msg = new RequestMessage.ReportMessage();
        RequestMessage.Peer peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        peer = convert(1, chatMessage.sender.UserId);
        RequestMessage.MessageID messageID = generateMessageID(chatMessage.random, chatMessage.sentTime, peer);
        msg.messageID = messageID;
        msg.reportType = (byte) reportType;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Carries only the context's peer.
     */
    @Override
    public void stopConsultation(ChatContext chatContext) {
        RequestMessage.StopConsultation msg = new RequestMessage.StopConsultation();
        RequestMessage.Peer peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Rating request: the rated message comes from getMessageId, the rate is narrowed to short,
     * the flag is 0, the rater is sent as a single-user peer, and the text is copied. Both sender
     * and rater must be non-null.
     */
    @Override
    public void sendRate(ChatContext chatContext, RateChatMessage rateChatMessage) {
        RequestMessage.RateInlineServiceMessage msg = new RequestMessage.RateInlineServiceMessage();
        RequestMessage.Peer peer = convert(chatContext.type, chatContext.id);
        msg.peer=peer;
        msg.messageID = getMessageId(rateChatMessage);
        msg.rate = (short) rateChatMessage.rate;
        msg.flag = 0;
        peer = convert(1, rateChatMessage.rater.UserId);
        msg.rater=peer;
        msg.message = rateChatMessage.messageText;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Shared by the text, image, voice, video and reply sends. It sets the target peer from the
     * context, builds a message id whose sender is always a single-user peer, and sets flag 0.
     */
    protected void bindMessage(ChatContext chatContext, ChatMessage chatMessage, RequestMessage.Message message) {
        message.peer = convert(chatContext.type, chatContext.id);
        RequestMessage.Peer sender = convert(1, chatMessage.sender.UserId);
        RequestMessage.MessageID mID = generateMessageID(chatMessage.random, chatMessage.sentTime, sender);
        message.messageID = mID;
        message.flag = 0;
    }

    /**
     * Uses the same id rule as bindMessage but sets no flag.
     */
    protected void bindDeleteMessage(ChatContext chatContext, ChatMessage chatMessage, RequestMessage.DeleteMessage message) {
        message.peer = convert(chatContext.type, chatContext.id);
        RequestMessage.Peer sender = convert(1, chatMessage.sender.UserId);
        RequestMessage.MessageID mID = generateMessageID(chatMessage.random, chatMessage.sentTime, sender);
        message.messageID = mID;
    }

    /**
     * Only assembles the three id parts, with no checks, so a null sender is passed through as is.
     */
    protected RequestMessage.MessageID generateMessageID(int random, long timeStamp, RequestMessage.Peer sender) {
        RequestMessage.MessageID mID = new RequestMessage.MessageID();
        mID.random = random;
        mID.time = timeStamp;
        mID.sender = sender;
        return mID;
    }

    /**
     * Image send: chatMessage.media and media.Info must be non-null. It copies the GUID, the media
     * id and both dimensions.
     */
    @Override
    public void sendImageMessage(ChatContext chatContext, ChatMessage chatMessage) {
        RequestMessage.ImageMessage msg = new RequestMessage.ImageMessage();
        bindMessage(chatContext, chatMessage, msg);
        Media media = chatMessage.media;
        msg.guid = media.mGUID;
        msg.mediaID = media.MediaId;
        msg.imageWidth = media.Info.width;
        msg.imageHeight = media.Info.height;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 2;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Voice send: same shape as the image send, with duration in place of dimensions.
     */
    @Override
    public void sendVoiceMessage(ChatContext chatContext, ChatMessage chatMessage) {
        RequestMessage.VoiceMessage msg = new RequestMessage.VoiceMessage();
        bindMessage(chatContext, chatMessage, msg);
        Media media = chatMessage.media;
        msg.guid = media.mGUID;
        msg.mediaID = media.MediaId;
        msg.voiceDuration = media.Info.duration;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 2;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Video send: same shape again, adding duration, size cast to int, height and width from
     * media.Info.
     */
    @Override
    public void sendVideoMessage(ChatContext chatContext, ChatMessage chatMessage) {
        RequestMessage.VideoMessage msg = new RequestMessage.VideoMessage();
        bindMessage(chatContext, chatMessage, msg);
        Media media = chatMessage.media;
        msg.guid = media.mGUID;
        msg.mediaID = media.MediaId;
        msg.videoDuration = media.Info.duration;
        msg.length = (int) media.Info.size;
        msg.videoHeight = media.Info.height;
        msg.videoWidth = media.Info.width;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 2;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Status update with status fixed at 2. The sender peer uses chatMessage.peerType, as
     * getMessageId does, not the fixed type 1 that bindMessage uses.
     */
    @Override
    public void sendMessageStatus(ChatContext chatContext, ChatMessage chatMessage) {
        RequestMessage.TextMessage_UpdateStatus msg = new RequestMessage.TextMessage_UpdateStatus();
        msg.status = 2;
        msg.peer = convert(chatContext.type,chatContext.id);
        RequestMessage.Peer sender = convert(chatMessage.peerType, chatMessage.sender.UserId);
        RequestMessage.MessageID mID = generateMessageID(chatMessage.random, chatMessage.sentTime, sender);
        msg.messageID=mID;
        PacketMessage packetMessage = createPacket(msg);
        packetMessage.priority = 1;
        serverManager.getResponse(packetMessage);
    }

    /**
     * Always returns null, so callers get no upload slot from this implementation.
     */
    @Override
    public MediaUploadSlot getUploadUti(int mediaType) {
        return null;
    }

    /**
     * Always returns null regardless of id or GUID.
     */
    @Override
    public Media getMediaById(long mediaId, byte[] mGUID) {
        return null;
    }

    // Peer types: 1 single user, 2 public group, 3 private group, 4 class, 5 channel
    protected RequestMessage.Peer convert(int peerType, long peerID) {
    RequestMessage.Peer peer;
    // Any type outside 1..5, such as 0 or 9, falls back to a single-user peer, and every branch
    // gets the same peer_id.
    if (peerType==1)
        peer=new RequestMessage.Peer_Single();
    else if (peerType==2)
        peer=new RequestMessage.Peer_PublicGroup();
    else if (peerType==3)
        peer=new RequestMessage.Peer_PrivateGroup();
    else if (peerType==4)
        peer=new RequestMessage.Peer_Class();
    else if (peerType==5)
        peer=new RequestMessage.Peer_Channel();
    else
        peer=new RequestMessage.Peer_Single();
    peer.peer_id = peerID;
    return peer;
}

    /**
     * Builds a message id from a ChatMessage, with the sender typed by its own peerType; a
     * peerType outside 1..5 becomes single-user through convert.
     */
    private RequestMessage.MessageID getMessageId(ChatMessage chatMessage) {
        RequestMessage.MessageID mID = new RequestMessage.MessageID();
        mID.random = chatMessage.random;
        mID.time = chatMessage.sentTime;
        mID.sender = convert(chatMessage.peerType, chatMessage.sender.UserId);
        return mID;
    }
}
