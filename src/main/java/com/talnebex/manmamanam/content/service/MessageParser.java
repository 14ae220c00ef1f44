/*
 * Turns packet entities from the chat socket into chat objects (messages, users, service notices,
 * status changes) and publishes them as typed events. start registers this parser for three keys:
 * received messages, acknowledgements and unsent packets. callback is the single entry point. It
 * dispatches on the key, then on the message type found for the payload's class. Each branch
 * builds chat objects with the protected and public helpers below and passes them to
 * CallbackCenter under a more specific key. The only state is the running flag, which start sets
 * after registering and stop clears before unregistering.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.ChatServiceMessage;
import com.talnebex.manmamanam.content.common.entity.ChatUser;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.SendingOptions;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.MessageEntity;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as a CallbackCenter observer and as a service. Events arrive only while it is registered;
 * the isRunning flag does not gate delivery.
 */
public class MessageParser extends AbsService implements CallbackObserver {


    /**
     * Used only for the unknown-type warning; every other log line in this class uses the literal
     * "CHAT_SOCKET" tag.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Reflects the last start or stop call only. callback never reads it, so a registered parser
     * keeps converting packets whatever this flag says.
     */
    private boolean isRunning = false;

    public MessageParser() {
    }

    /**
     * Subscribes to exactly three keys. A received message or ack is handled only after this call,
     * and so is the re-published container entry.
     */
    public void start() {
        CallbackCenter.getInstance().registerObserver(CallbackCenter.receivedMessage, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.receivedAck, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.packetsNotSent, this);
        this.isRunning = true;
    }

    /**
     * The flag is cleared first, then unregisterAll drops this observer from every key it joined,
     * not just the three added in start.
     */
    public void stop() {
        this.isRunning = false;
        CallbackCenter.getInstance().unregisterAll(this);
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * The key test and the payload type test are combined in each else-if. A known key with an
     * unexpected payload therefore falls through to the next test and finally to the debug log.
     * Keys this class did not register for end there too.
     */
    @Override
    public void callback(int key, Object... params) {
        if (key == CallbackCenter.receivedMessage && params.length > 0 && params[0] instanceof MessageEntity) {
            MessageEntity message = (MessageEntity) params[0];
            // findByClass maps the concrete packet class to its enum entry. A class with no entry
            // makes callback throw a RuntimeException back into the notifying CallbackCenter.
            RequestMessage.MessageType messageType = RequestMessage.MessageType.findByClass(message.getClass());
            if (messageType != null) {
                switch (messageType) {
                    case TEXT_MESSAGE:
                    case TEXT_MESSAGE_RECEIVE: {
                        RequestMessage.Message msg = (RequestMessage.Message) message;
                        // createChatMessage returns null when conversion throws, so such a
                        // message is skipped.
                        ChatMessage chatMessage = MessageParser.this.createChatMessage(msg);
                        if (chatMessage != null) {
                            ChatContext context = chatMessage.context;
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.TextMessage_Received, context, chatMessage);
                        }
                    }
                    break;
                    // Voice, video and image packets share one conversion. createChatMessage fills
                    // chatMessage.media from the subtype, and the result goes out with its context
                    // as the first argument.
                    case VOICE_MESSAGE:
                    case VIDEO_MESSAGE:
                    case IMAGE_MESSAGE: {
                        RequestMessage.Message msg = (RequestMessage.Message) message;
                        ChatMessage chatMessage = MessageParser.this.createChatMessage(msg);
                        ChatContext context = chatMessage.context;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.MediaMessage_Received, context, chatMessage);
                    }
                    break;
                    // For a RateInlineServiceMessage, createChatMessage returns a RateChatMessage
                    // carrying the rate and rater, so observers of this key can downcast.
                    case RATE_SERVICE_MESSAGE: {
                        RequestMessage.Message msg = (RequestMessage.Message) message;
                        ChatMessage chatMessage = MessageParser.this.createChatMessage(msg);
                        ChatContext context = chatMessage.context;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.RateServiceMessage_Received, context, chatMessage);
                    }
                    break;
                    // createChatMessage marks these as SendingType.Service and copies their text,
                    // so they are published separately from ordinary text.
                    case TEXT_INLINE_SERVICE_MESSAGE: {
                        RequestMessage.Message msg = (RequestMessage.Message) message;
                        ChatMessage chatMessage = MessageParser.this.createChatMessage(msg);
                        ChatContext context = chatMessage.context;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.InlineServiceMessage_Received, context, chatMessage);
                    }
                    break;
                    // A holder wraps a message plus sender data and an optional reply origin.
                    // getChatMessage with recursive true resolves one origin level. The event key
                    // follows the wrapped message's class: image, voice or video goes to media,
                    // rate inline service goes to rate, and anything else (text, inline service)
                    // goes to text.
                    case MESSAGE_HOLDER: {
                        RequestMessage.MessageHolder mh = (RequestMessage.MessageHolder) message;
                        ChatMessage chatMessage = MessageParser.this.getChatMessage(mh, true);
                        if (chatMessage != null) {
                            ChatContext context = chatMessage.context;
                            if (mh.message instanceof RequestMessage.ImageMessage || mh.message instanceof RequestMessage.VoiceMessage || mh.message instanceof RequestMessage.VideoMessage) {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.MediaMessage_Received, context, chatMessage);
                            } else if (mh.message instanceof RequestMessage.RateInlineServiceMessage) {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.RateServiceMessage_Received, context, chatMessage);
                            } else {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.TextMessage_Received, context, chatMessage);
                            }
                        }
                    }
                    break;
                    // Every entry is cast to UserEntity and converted in arrival order. An empty
                    // container still notifies, with an empty list.
                    case USER_LIST_CONTAINER: {
                        RequestMessage.UserListContainer userListContainer = (RequestMessage.UserListContainer) message;
                        List<ChatUser> chatUsers = new ArrayList<>();
                        for (MessageEntity msg : userListContainer.messages) {
                            RequestMessage.UserEntity userEntity = (RequestMessage.UserEntity) msg;
                            ChatUser chatUser = getChatUser(userEntity);
                            chatUsers.add(chatUser);
                        }
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.UsersList_Received, chatUsers);
                    }
                    break;
                    // Converts a batch and groups it per conversation, so observers get one
                    // MessageList_Received per context instead of one event per message.
                    case MESSAGE_CONTAINER: {
                        RequestMessage.MessageContainer mc = (RequestMessage.MessageContainer) message;
                        // Grouping relies on how ChatContext defines equality, because getContext
                        // builds a new instance for each message. Lists keep arrival order, but
                        // contexts are notified in HashMap iteration order.
                        Map<ChatContext, List<ChatMessage>> contextMessageList = new HashMap<ChatContext, List<ChatMessage>>();
                        for (MessageEntity entity : mc.messages) {
                            if (entity instanceof RequestMessage.Message) {
                                RequestMessage.Message msg = (RequestMessage.Message) entity;
                                ChatMessage chatMessage = MessageParser.this.createChatMessage(msg);
                                if (chatMessage != null) {
                                    if (!contextMessageList.containsKey(chatMessage.context)) {
                                        contextMessageList.put(chatMessage.context, new ArrayList<>());
                                    }
                                    contextMessageList.get(chatMessage.context).add(chatMessage);
                                }
                            } else if (entity instanceof RequestMessage.MessageHolder) {
                                ChatMessage chatMessage = MessageParser.this.getChatMessage((RequestMessage.MessageHolder) entity, true);
                                if (chatMessage != null) {
                                    // Rate messages inside holders skip grouping and are published
                                    // at once. That happens during the loop, before any grouped
                                    // list is sent.
                                    if (chatMessage instanceof RateChatMessage) {
                                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.RateServiceMessage_Received, chatMessage.context, chatMessage);
                                    } else {
                                        if (!contextMessageList.containsKey(chatMessage.context)) {
                                            contextMessageList.put(chatMessage.context, new ArrayList<>());
                                        }
                                        contextMessageList.get(chatMessage.context).add(chatMessage);
                                    }
                                }
                            } else {
                                // Entities that are neither messages nor holders are re-published
                                // on receivedMessage. This parser observes that key, so each one
                                // re-enters callback and goes through the switch above on its own.
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.receivedMessage, entity);
                            }
                        }
                        // The map stays empty when every entry failed to convert, was a rate
                        // holder or was re-published. For example, a container holding one rate
                        // holder gives a rate event followed by EmptyMessageList_Received with no
                        // arguments.
                        if (!contextMessageList.isEmpty()) {
                            for (Map.Entry<ChatContext, List<ChatMessage>> entry : contextMessageList.entrySet()) {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.MessageList_Received, entry.getKey(), entry.getValue());
                            }
                        } else {
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.EmptyMessageList_Received);
                        }
                    }
                    break;
                    // status is a bit set: bit value 1 means sent and 2 means seen. A status of 3
                    // fires Message_Sent then TextMessage_Seen; 0 fires nothing. The message is
                    // identified by sender, time and random rather than by a ChatMessage. That
                    // differs from the Message_Sent arguments in the ack branch, so observers must
                    // tell the two shapes apart by their parameters.
                    case TEXT_MESSAGE_UPDATE_STATUS: {
                        RequestMessage.TextMessage_UpdateStatus msg = (RequestMessage.TextMessage_UpdateStatus) message;
                        ChatContext context = getContext(msg.peer);
                        User sender = convert(msg.messageID.sender);
                        if ((msg.status & 1) != 0) {
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.Message_Sent, context, sender, msg.messageID.time, msg.messageID.random);
                        }
                        if ((msg.status & 2) != 0) {
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.TextMessage_Seen, context, sender, msg.messageID.time, msg.messageID.random);
                        }
                    }
                    break;
                    // The raw response packet is forwarded unchanged after logging its status.
                    case HANDSHAKE_RESPONSE: {
                        RequestMessage.Handshake_Response msg = (RequestMessage.Handshake_Response) message;
                        Log.i("CHAT_SOCKET", "Handshake status:" + msg.response);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.handshake, msg);
                    }
                    break;
                    // Ack, ping and pong packets are passed through as-is, with no conversion into
                    // chat objects.
                    case PACKET_ACKNOWLEDGE: {
                        RequestMessage.PacketAcknowledge ack = (RequestMessage.PacketAcknowledge) message;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ack, ack);
                    }
                    break;
                    case PING: {
                        RequestMessage.Ping ping = (RequestMessage.Ping) message;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ping, ping);
                    }
                    break;
                    case PONG: {
                        RequestMessage.Pong pong = (RequestMessage.Pong) message;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.pong, pong);
                    }
                    break;
                    // The receiver peer gives the conversation context and the sender peer gives
                    // the user whose status changed.
                    case PEER_UPDATE_STATUS: {
                        RequestMessage.Peer_UpdateStatus peer_updateStatus = (RequestMessage.Peer_UpdateStatus) message;
                        ChatContext context = getContext(peer_updateStatus.receiver);
                        User user = convert(peer_updateStatus.sender);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.peerUpdateStatus, context, user, peer_updateStatus.status);
                    }
                    break;
                    // The user entity is optional. When it is absent, observers receive null as
                    // the last argument after flag and onlineCount.
                    case GROUP_USERS_STATUS: {
                        RequestMessage.GroupUserStatus groupUserStatus = (RequestMessage.GroupUserStatus) message;
                        ChatContext context = getContext(groupUserStatus.receiver);
                        User user = convert(groupUserStatus.sender);
                        ChatUser chatUser = null;
                        if (groupUserStatus.userEntity != null)
                            chatUser = getChatUser(groupUserStatus.userEntity);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.groupUsersStatus, context, user, groupUserStatus.flag, groupUserStatus.onlineCount, chatUser);
                    }
                    break;
                    // Deletion is identified the same way as status updates, by sender, time and
                    // random within the peer's context.
                    case DELETE_MESSAGE: {
                        RequestMessage.DeleteMessage deletedMessage = (RequestMessage.DeleteMessage) message;
                        ChatContext context = getContext(deletedMessage.peer);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_Deleted, context, convert(deletedMessage.messageID.sender), deletedMessage.messageID.time, deletedMessage.messageID.random);
                    }
                    break;
                    // The kick packet carries a service message, whose peer supplies the context
                    // used for the event.
                    case KICK_USER: {
                        RequestMessage.KickUser kickUser = (RequestMessage.KickUser) message;
                        ChatServiceMessage chatServiceMessage = createServiceMessage(kickUser.kickServiceMessage);
                        ChatContext context = chatServiceMessage.context;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.User_Kicked, context, chatServiceMessage);
                    }
                    break;
                    // Only the context is published; the packet contributes nothing else.
                    case STOP_CONSULTATION: {
                        RequestMessage.StopConsultation stopConsultation = (RequestMessage.StopConsultation) message;
                        ChatContext context = getContext(stopConsultation.peer);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.Consultation_Stopped, context);
                    }
                    break;
                    case SERVICE_MESSAGE: {
                        RequestMessage.ServiceMessage serviceMessage = (RequestMessage.ServiceMessage) message;
                        ChatServiceMessage chatServiceMessage = createServiceMessage(serviceMessage);
                        ChatContext context = chatServiceMessage.context;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ServiceMessage_Received, context, chatServiceMessage);
                    }
                    break;
                    case SUBSCRIBE_TO_PEER_RESPONSE: {
                        RequestMessage.SubscribeToPeer_Response msg = (RequestMessage.SubscribeToPeer_Response) message;
                        ChatContext context = getContext(msg.peer);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.SubscribeToPeer_Response, context, msg.response);
                    }
                    break;
                    // Both flag fields are decoded by the entity classes' from methods. No context
                    // is attached to this event.
                    case CHAT_ALLOW_ACTIONS_UPDATE: {
                        RequestMessage.AllowActionsUpdate msg = (RequestMessage.AllowActionsUpdate) message;

                        AllowActions allowActions = AllowActions.from(msg.allowActionsFlag);
                        SendingOptions sendingOptions = SendingOptions.from(msg.sendingOptionsFlag);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.AllowActionsUpdated, allowActions, sendingOptions);
                    }
                    break;
                    // Reached by enum entries that have a class mapping but no branch here. They
                    // are logged and dropped without throwing.
                    default:
                        Log.w(TAG, "Got unknown message:" + message);
                        break;
                }
            } else {
                throw new RuntimeException("Unable to find message for class:" + message.getClass());
            }
        } else if (key == CallbackCenter.packetsNotSent && params.length > 0 && params[0] instanceof List) {
            List<PacketMessage> packets = (List<PacketMessage>) params[0];
            for (PacketMessage packet : packets) {
                if (packet != null) {
                    if (packet.message instanceof RequestMessage.Message) {
                        RequestMessage.Message msg = (RequestMessage.Message) packet.message;
                        ChatMessage chatMessage = MessageParser.this.createChatMessage(msg);
                        ChatContext context = chatMessage.context;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.Message_NotSent, context, chatMessage);
                    } else if (packet.message instanceof RequestMessage.MessageHolder) {
                        RequestMessage.MessageHolder mh = (RequestMessage.MessageHolder) packet.message;
                        ChatMessage chatMessage = MessageParser.this.getChatMessage(mh, true);
                        if (chatMessage != null) {
                            ChatContext context = chatMessage.context;
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.Message_NotSent, context, chatMessage);
                        }
                    }
                }
            }
        } else if (key == CallbackCenter.receivedAck && params.length > 0 && params[0] instanceof MessageEntity) {
            MessageEntity message = (MessageEntity) params[0];
            RequestMessage.MessageType messageType = RequestMessage.MessageType.findByClass(message.getClass());
            if (messageType != null) {
                switch (messageType) {
                    case TEXT_MESSAGE:
                    case TEXT_MESSAGE_RECEIVE:
                    case VOICE_MESSAGE:
                    case VIDEO_MESSAGE:
                    case IMAGE_MESSAGE: {
                        RequestMessage.Message textMessage = (RequestMessage.Message) message;
                        ChatMessage chatMessage = createChatMessage(textMessage);
                        ChatContext context = chatMessage.context;
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.Message_Sent, context, chatMessage);
                    }
                    break;
                    case MESSAGE_HOLDER: {
                        RequestMessage.MessageHolder messageHolder = (RequestMessage.MessageHolder) message;
                        // Only the wrapped message is converted, not the holder, so origin,
                        // nickname, profile media and sender role from getChatMessage are not
                        // applied to acked holders.
                        ChatMessage chatMessage = createChatMessage(messageHolder.message);
                        if (chatMessage != null) {
                            ChatContext context = chatMessage.context;
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.Message_Sent, context, chatMessage);
                        }
                    }
                    break;
                }
            } else {
                throw new RuntimeException("Unable to find message for class:" + message.getClass());
            }
        } else if(UserConfig.DEBUG_MODE){
            Log.e("CHAT_SOCKET", "An error occurred while parsing key callback key. key: " + key + ", params: " + Arrays.toString(params));
        }
    }

    /**
     * Builds a ChatServiceMessage from the packet's text, peer context and kind. There is no
     * try/catch here, unlike createChatMessage, so any exception from these conversions reaches
     * callback and its caller.
     */
    private ChatServiceMessage createServiceMessage(RequestMessage.ServiceMessage message) {
        ChatServiceMessage serviceMessage = new ChatServiceMessage();
        serviceMessage.messageText = message.stringMessage;
        serviceMessage.context = getContext(message.peer);
        serviceMessage.kind = ChatServiceMessage.MessageKind.valueOf(message.kind);
        return serviceMessage;
    }

    /**
     * Builds a ChatUser whose profile picture Media carries only the PPID as its id, with date
     * stored as the online time. The concrete subtype is found through getType. For role entities,
     * roleType 0x13 gives GROUP_ADMIN, 0x14 gives EXPERT, and any other value leaves the user type
     * unset. Custom-role entities become CUSTOM with the role name copied.
     */
    protected ChatUser getChatUser(RequestMessage.UserEntity userEntity) {
        ChatUser chatUser = new ChatUser();
        Media media = new Media();
        media.setMediaId(userEntity.PPID);
        User user = new User();
        user.setUserId(userEntity.userId);
        user.setNickname(userEntity.nickName);
        user.ProfilePic = media;
        chatUser.setOnLineTime(userEntity.date);
        chatUser.setUser(user);
        if (userEntity.getType() == RequestMessage.MessageType.CHAT_USER_ENTITY_WITH_ROLE) {
            RequestMessage.UserEntityWithRole userEntityWithRole = (RequestMessage.UserEntityWithRole) userEntity;
            if (userEntityWithRole.roleType == 0x13)
                chatUser.setUserType(ChatUser.UserType.GROUP_ADMIN);
            else if (userEntityWithRole.roleType == 0x14)
                chatUser.setUserType(ChatUser.UserType.EXPERT);
        } else if (userEntity.getType() == RequestMessage.MessageType.CHAT_USER_ENTITY_WITH_CUSTOM_ROLE) {
            RequestMessage.UserEntityWithCustomRole userEntityWithCustomRole = (RequestMessage.UserEntityWithCustomRole) userEntity;
            chatUser.setUserType(ChatUser.UserType.CUSTOM);
            chatUser.setRole(userEntityWithCustomRole.customRole.roleName);
        }
        return chatUser;
    }

    /**
     * Converts a holder's message and adds the sender details carried by the holder. The recursive
     * flag limits reply resolution to one level. The top call passes true and the nested origin
     * call passes false, so an origin's own origins are ignored. Only the first entry of
     * originMessages is used. Returns null when the holder has no message or its conversion fails.
     */
    protected ChatMessage getChatMessage(RequestMessage.MessageHolder mh, boolean recursive) {
        if (mh.message != null) {
            ChatMessage chatMessage = createChatMessage(mh.message);
            if (chatMessage == null) {
                Log.w("CHAT_SOCKET", "Unable to deserialize message.");
                return null;
            }
            if (mh.originMessages != null && !mh.originMessages.isEmpty() && recursive) {
                RequestMessage.OriginMessage origin = mh.originMessages.get(0);
                if (origin.receivedMessageHolder != null) {
                    chatMessage.origin = getChatMessage(origin.receivedMessageHolder, false);
                    chatMessage.originType = ChatMessage.MessageOriginType.REPLY;
                } else if (origin.toSendMessageId != null) {
                    return chatMessage;
                } else {
                    Log.w("CHAT_SOCKET", "The Message holder in Origin message is null.");
                }
            }
            // The sender built by convert has only its id, so the display data comes from
            // userData. A Media object is created when the sender has none, so that setMediaId has
            // a target.
            chatMessage.sender.Nickname = mh.userData.nickname;
            if (chatMessage.sender.ProfilePic == null) {
                chatMessage.sender.ProfilePic = new Media();
            }
            chatMessage.sender.ProfilePic.setMediaId(mh.userData.mediaId);
            // A present senderRole sets the user type to CUSTOM. That overrides any GROUP_ADMIN or
            // EXPERT value set from the role code in createChatMessage.
            if (mh.senderRole != null) {
                ChatMessage.SenderRole role = new ChatMessage.SenderRole();
                chatMessage.userType = ChatMessage.UserType.CUSTOM;
                role.color = mh.senderRole.roleColor;
                role.roleName = mh.senderRole.roleName;
                chatMessage.senderRole = role;
            }
            return chatMessage;
        } else {
            Log.w("CHAT_SOCKET", "Message in message holder is null");
            return null;
        }
    }

    /**
     * Fills the fields common to every message, then the parts specific to its subclass. Any
     * exception in between is printed and turned into null, which is why callers test the result
     * for null before use.
     */
    protected ChatMessage createChatMessage(RequestMessage.Message message) {
        try {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.dateTime = message.dateTime;
            chatMessage.sentTime = message.messageID.time;
            chatMessage.random = message.messageID.random;
            // Only bit value 2 of flag is read. For example, flag 3 gives SEEN and flag 1 gives
            // SENT.
            if ((message.flag & 2) != 0) {
                chatMessage.messageStatus = ChatMessage.Status.SEEN;
            } else {
                chatMessage.messageStatus = ChatMessage.Status.SENT;
            }
            // Maps the sender peer kind to the same numeric codes getContext uses for
            // context.type: single 1, public group 2, private group 3, class 4, channel 5.
            // Unrecognised kinds default to 1.
            switch (message.messageID.sender.getType()) {
                case PEER_SINGLE:
                    chatMessage.peerType = 1;
                    break;
                case PEER_PUBLIC_GROUP:
                    chatMessage.peerType = 2;
                    break;
                case PEER_PRIVATE_GROUP:
                    chatMessage.peerType = 3;
                    break;
                case PEER_CHANNEL:
                    chatMessage.peerType = 5;
                    break;
                case PEER_CLASS:
                    chatMessage.peerType = 4;
                    break;
                default:
                    chatMessage.peerType = 1;
            }
            // Role codes other than 0x13 and 0x14 leave userType at the ChatMessage default.
            switch (message.senderRole) {
                case 0x13:
                    chatMessage.userType = ChatMessage.UserType.GROUP_ADMIN;
                    break;
                case 0x14:
                    chatMessage.userType = ChatMessage.UserType.EXPERT;
                    break;
            }
            User user = convert(message.messageID.sender);
            chatMessage.sender = user;
            chatMessage.context = getContext(message.peer);
            // A message whose sender id equals the logged-in session user is treated as outgoing;
            // all others are incoming. The two service subtypes below override this.
            if (user.UserId == UserConfig.currentUserSession.getUser().UserId)
                chatMessage.sendingType = ChatMessage.SendingType.OUTGOING;
            else
                chatMessage.sendingType = ChatMessage.SendingType.INCOMING;
            if (message instanceof RequestMessage.TextMessage) {
                chatMessage.messageText = ((RequestMessage.TextMessage) message).message;
            } else if (message instanceof RequestMessage.ImageMessage) {
                RequestMessage.ImageMessage msg = (RequestMessage.ImageMessage) message;
                Media media = new Media();
                media.Info.height = msg.imageHeight;
                media.Info.width = msg.imageWidth;
                media.Type = 1;
                media.mGUID = msg.guid;
                media.MediaId = msg.mediaID;
                chatMessage.media = media;
            } else if (message instanceof RequestMessage.VoiceMessage) {
                RequestMessage.VoiceMessage msg = (RequestMessage.VoiceMessage) message;
                Media media = new Media();
                media.Info.duration = msg.voiceDuration;
                media.Type = 64;
                media.mGUID = msg.guid;
                media.MediaId = msg.mediaID;
                chatMessage.media = media;
            } else if (message instanceof RequestMessage.VideoMessage) {
                RequestMessage.VideoMessage msg = (RequestMessage.VideoMessage) message;
                Media media = new Media();
                media.Info.duration = msg.videoDuration;
                media.Info.width = msg.videoWidth;
                media.Info.height = msg.videoHeight;
                media.Info.size = msg.length;
                media.Type = 2;
                media.mGUID = msg.guid;
                media.MediaId = msg.mediaID;
                chatMessage.media = media;
            } else if (message instanceof RequestMessage.TextInlineServiceMessage) {
                // This replaces the OUTGOING or INCOMING value chosen above, so inline service
                // text is never shown as a user's own message.
                chatMessage.sendingType = ChatMessage.SendingType.Service;
                chatMessage.messageText = ((RequestMessage.TextInlineServiceMessage) message).message;
            } else if (message instanceof RequestMessage.RateInlineServiceMessage) {
                RequestMessage.RateInlineServiceMessage rateInlineServiceMessage = (RequestMessage.RateInlineServiceMessage) message;
                User rater = convert(rateInlineServiceMessage.rater);
                chatMessage.sendingType = ChatMessage.SendingType.Service;
                chatMessage.messageText = rateInlineServiceMessage.message;
                // The RateChatMessage is constructed from the already filled message and then
                // replaces it as the return value. Callers can then test instanceof
                // RateChatMessage, as the container branch does.
                RateChatMessage rateChatMessage = new RateChatMessage(chatMessage);
                rateChatMessage.rate = rateInlineServiceMessage.rate;
                rateChatMessage.rater = rater;
                chatMessage = rateChatMessage;
            }
            return chatMessage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces a User holding only the peer id; the peer kind is not recorded here.
     */
    public User convert(RequestMessage.Peer peer) {
        User user = new User();
        user.UserId = peer.peer_id;
        return user;
    }

    /**
     * Returns a new ChatContext on each call. Its type code is chosen by peer subclass: a
     * Peer_Channel gives 5, a Peer_Class gives 4, and an unmatched subclass falls back to 1, the
     * same as a single peer.
     */
    public ChatContext getContext(RequestMessage.Peer peer) {
        ChatContext context = new ChatContext();
        context.id = peer.peer_id;
        if (peer instanceof RequestMessage.Peer_PublicGroup) {
            context.type = 2;
        } else if (peer instanceof RequestMessage.Peer_PrivateGroup) {
            context.type = 3;
        } else if (peer instanceof RequestMessage.Peer_Class) {
            context.type = 4;
        } else if (peer instanceof RequestMessage.Peer_Channel) {
            context.type = 5;
        } else {
            context.type = 1;
        }
        return context;
    }
}
