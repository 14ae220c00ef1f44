/*
 * Declares the chat operations run against a ChatContext. These cover sending text, reply, image,
 * video and voice messages, loading older or newer history, message status and deletion,
 * moderation, rating and subscription. A start and stop lifecycle over a list of ZigorServer
 * entries sits alongside them. Nearly every message method returns void, so none of those hands a
 * result back to its caller directly.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaUploadSlot;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.ZigorServer;

import java.util.List;

public interface ChatDao {

    void sendTextMessage(ChatContext chatContext, ChatMessage msg);

    /**
     * Takes both the new reply and the message it answers.
     */
    void sendReply(ChatContext chatContext, ChatMessage reply, ChatMessage msg);

    void sendImageMessage(ChatContext chatContext, ChatMessage imageMsg);

    /**
     * Takes the byte count of the upload and returns a MediaUploadSlot.
     */
    MediaUploadSlot getUploadUti(int byteCount);

    void loadPreviousMessages(ChatContext chatContext, ChatMessage leastMessage);

    void sendVideoMessage(ChatContext chatContext, ChatMessage videoMessage);

    void sendMessageStatus(ChatContext chatContext, ChatMessage message);

    void loadNewerMessages(ChatContext chatContext, ChatMessage biggestMessage);

    void initMessages(ChatContext chatContext);

    void subscribe(ChatContext chatContext);

    void unsubscribe(ChatContext chatContext);

    void sendVoiceMessage(ChatContext chatContext, ChatMessage voiceMessage);

    /**
     * Looks media up by numeric id and also takes a raw key as a byte array.
     */
    Media getMediaById(long mediaId, byte[] mediaKey);


    void deleteMessage(ChatContext chatContext, ChatMessage message);

    /**
     * Named as the pair of stop and isRunning, but the interface itself enforces no call order
     * between them.
     */
    void start(List<ZigorServer> serverList);

    void stop();

    boolean isRunning();

    List<ZigorServer> getZigorServers();

    void kickUser(ChatContext chatContext, User user);

    /**
     * Same inputs as kickUser, plus a penalty passed as a plain String.
     */
    void powerKickUser(ChatContext chatContext, User user, String penalty);

    void kickUserByMessage(ChatContext chatContext, User user, ChatMessage message);

    boolean isListening();

    /**
     * The report type is a bare int; the interface defines no allowed values.
     */
    void reportMessage(ChatContext chatContext, ChatMessage message, int reportType);

    void sendRate(ChatContext chatContext , RateChatMessage rateChatMessage);

    void stopConsultation(ChatContext chatContext);

}
