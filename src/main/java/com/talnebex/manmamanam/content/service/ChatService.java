/*
 * Client-side chat facade. Message sending, moderation, rating, subscriptions and message paging
 * go over the socket DAO, while upload slots, media records and the server list come from the HTTP
 * DAO. start and stop drive the socket connection, and isRunning and isListening report its state.
 * Media records can be cached through a local DAO, governed by the static
 * STORE_MEDIA_RECORD_IN_LOCAL flag.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaUploadSlot;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.PublicGroupsCategory;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.TimeTable;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.ZigorServer;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.ChatDao;
import com.talnebex.manmamanam.content.model.dao.MediaDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteChatDaoImp;
import com.talnebex.manmamanam.content.model.server.cloud.socket.daoimpl.SocketChatDaoImpl;
import com.talnebex.manmamanam.content.model.server.local.daoimpl.LocalMediaDaoImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChatService extends AbsService {

    //region fields
    private ChatDao remoteDao;
    /**
     * Real-time channel used for sending, moderating and paging messages.
     */
    private ChatDao socketDao;
    /**
     * Local store that caches media records for getMediaById.
     */
    private MediaDao mediaDao;
    Random random = new Random(1);
    //endregion

    //region Constructor
    public ChatService() {
        socketDao = daoManager.getDao(SocketChatDaoImpl.class, ServerType.SOCKET);
        remoteDao = daoManager.getDao(RemoteChatDaoImp.class, ServerType.REMOTE);
        mediaDao = daoManager.getDao(LocalMediaDaoImpl.class, ServerType.LOCAL);
    }
    //endregion

    //region Message & Rate

    public ChatMessage sendMessage(ChatContext chatContext, ChatMessage message) {
        if (message.media != null) {
            // Every media message needs a 16-byte mGUID; anything else is rejected before anything
            // is sent.
            if (message.media.mGUID == null || message.media.mGUID.length != 16)
                throw new UnsupportedOperationException("Unsupported media mGUID.");

            // Media type 1 goes out as an image, 64 as voice and 2 as video; a media type other
            // than these matches no branch, and nothing is sent for it.
            if (message.media.Type == 1) {
                // A reply takes priority over the media-specific send: when origin is set and
                // originType is REPLY, sendReply gets the message and its origin. originType is
                // read only when origin is non-null.
                if (message.origin!=null&& message.originType.equals(ChatMessage.MessageOriginType.REPLY))
                    socketDao.sendReply(chatContext, message,message.origin);
                else
                    socketDao.sendImageMessage(chatContext, message);
            } else if (message.media.Type == 64) {
                if (message.origin!=null&& message.originType.equals(ChatMessage.MessageOriginType.REPLY))
                    socketDao.sendReply(chatContext, message,message.origin);
                else
                    socketDao.sendVoiceMessage(chatContext, message);
            } else if (message.media.Type == 2) {
                if (message.origin!=null&& message.originType.equals(ChatMessage.MessageOriginType.REPLY))
                    socketDao.sendReply(chatContext, message,message.origin);
                else
                    socketDao.sendVideoMessage(chatContext, message);
            }
        } else
        if (message.origin!=null&& message.originType.equals(ChatMessage.MessageOriginType.REPLY))
        {
            socketDao.sendReply(chatContext, message,message.origin);
        }
        else {
            socketDao.sendTextMessage(chatContext, message);
        }

        // The message passed in is returned as is.
        return message;
    }

    public void start(List<ZigorServer> zigorServers) {
        socketDao.start(zigorServers);
    }

    public void stop() {
        socketDao.stop();
    }

    public void deleteMessage(ChatContext chatContext, ChatMessage message) {
        socketDao.deleteMessage(chatContext, message);
    }

    public void kickUser(ChatContext chatContext, User user) {
        socketDao.kickUser(chatContext, user);
    }

    public void powerKickUser(ChatContext chatContext, User user,String reportText) {
        socketDao.powerKickUser(chatContext, user,reportText);
    }

    public void kickUserByMessage(ChatContext chatContext, User user, ChatMessage message) {
        socketDao.kickUserByMessage(chatContext, user, message);
    }

    public void reportMessage(ChatContext chatContext, ChatMessage message, int type) {
        socketDao.reportMessage(chatContext, message, type);
    }

    public void stopConsultation(ChatContext chatContext) {
        socketDao.stopConsultation(chatContext);
    }

    public void sendRate(ChatContext chatContext, RateChatMessage rateChatMessage) {
        socketDao.sendRate(chatContext, rateChatMessage);
    }

    /**
     * Static and mutable, so it applies to every instance; when true, getMediaById reads from and
     * saves to the local media DAO.
     */
    public static boolean STORE_MEDIA_RECORD_IN_LOCAL = true;

    /**
     * Not REST
     */
    private void fillTimeTable(List<PublicGroupsCategory> groups) {
        // Gives every group of every category a sample timetable that starts now, with a period of
        // 5000.
        if (groups != null) {
            for (PublicGroupsCategory category : groups) {
                for (PublicGroup group : category.Groups) {
                    int periodTime = 5000;
                    group.TimeTable = sampleTimeTable(System.currentTimeMillis(), periodTime);
                }
            }
        }
    }

    /**
     * Builds one session and one exception, both starting at time. Example: periodTime 5000 gives
     * a session lasting 5000 every 10000 and an exception lasting 2500 every 15000; an odd period
     * rounds the exception's duration down.
     */
    public static TimeTable sampleTimeTable(long time, long periodTime) {
        TimeTable timeTable = new TimeTable();
        timeTable.Sessions = new ArrayList<>();
        timeTable.Exceptions = new ArrayList<>();

        TimeTable.Session session = new TimeTable.Session();
        session.Start = time;
        session.Duration = periodTime;
        session.Cycle = periodTime * 2;
        timeTable.Sessions.add(session);

        session = new TimeTable.Session();
        session.Start = time;
        session.Duration = periodTime / 2;
        session.Cycle = periodTime * 3;
        timeTable.Exceptions.add(session);

        return timeTable;
    }

    public void sendSeenMessage(ChatContext chatContext, ChatMessage lastSeenMessage) {
        socketDao.sendMessageStatus(chatContext, lastSeenMessage);
    }
    //endregion

    //region ChatSession
    public void subscribeToContext(ChatContext chatContext) {
        socketDao.subscribe(chatContext);
    }

    public void unsubscribeFromContext(ChatContext chatContext) {
        // When the socket is no longer running, no unsubscribe is sent and stop is called instead.
        if (isRunning())
            socketDao.unsubscribe(chatContext);
        else
            stop();
    }
    //endregion

    //region Media
    public MediaUploadSlot getUploadUri(int mediaType) {
        // Asks the HTTP DAO for an upload slot for the given media type.
        return remoteDao.getUploadUti(mediaType);
    }

    public Media getMediaById(long mediaId, byte[] mGUID) {
        Media media = null;

        // With the flag on, the local DAO is tried first with a probe Media that holds only the id
        // and GUID; an IOException is printed and treated as a miss.
        if (STORE_MEDIA_RECORD_IN_LOCAL) {
            Media media1 = new Media();
            media1.MediaId = mediaId;
            media1.mGUID = mGUID;
            try {
                media = mediaDao.loadMedia(media1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (media == null) {
            // On a miss the server is asked only when mGUID is non-null, and a record it returns
            // is saved locally when the flag is on; otherwise null is returned.
            if (mGUID != null) {
                media = remoteDao.getMediaById(mediaId, mGUID);

                if (STORE_MEDIA_RECORD_IN_LOCAL && media != null) mediaDao.saveMedia(media);
            }
        }

        return media;
    }
    //endregion

    // region message management
    public void initMessages(ChatContext chatContext) {
        socketDao.initMessages(chatContext);
    }

    public void loadPreviousMessages(ChatContext chatContext, ChatMessage message) {socketDao.loadPreviousMessages(chatContext, message);}

    public void loadNewerMessages(ChatContext chatContext, ChatMessage message) {socketDao.loadNewerMessages(chatContext, message);}

    // endregion

    public List<ZigorServer> getZigorServers() {
        // Returns a server list of the type that start takes.
        return remoteDao.getZigorServers();
    }

    //region extra
    public boolean isRunning() {
        return socketDao.isRunning();
    }

    public boolean isListening() {
        return socketDao.isListening();
    }
    //endregion
}
