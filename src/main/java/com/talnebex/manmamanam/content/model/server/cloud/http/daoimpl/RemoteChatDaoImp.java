/*
 * Fetches chat infrastructure data over HTTP: the list of Zigor servers, an upload slot for a
 * media type, and a media record by id. Each fetch builds a request from serverManager's query
 * builder and deserializes the body into a nested SimpleResponse subclass. It then reports
 * failures through processResponse and returns the payload, or null when deserialization yields
 * null.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.MediaUploadSlot;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.ZigorServer;
import com.talnebex.manmamanam.content.model.dao.ChatDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

/**
 * Shares the inherited serverManager with the other remote DAOs and keeps no state of its own.
 */
public class RemoteChatDaoImp extends RemoteBaseDaoImpl implements ChatDao
{

    @Override
    public void sendTextMessage(ChatContext chatContext, ChatMessage chatMessage)
    {

    }



    @Override
    public void sendReply(ChatContext chatContext, ChatMessage chatMessage, ChatMessage repliedMessage)
    {

    }

    @Override
    public void sendImageMessage(ChatContext chatContext, ChatMessage chatMessage) {

    }

    @Override
    public void sendVoiceMessage(ChatContext chatContext, ChatMessage chatMessage) {

    }



    @Override
    public void sendVideoMessage(ChatContext chatContext, ChatMessage chatMessage) {

    }

    @Override
    public void sendMessageStatus(ChatContext chatContext, ChatMessage message) {

    }

    @Override
    public void deleteMessage(ChatContext chatContext, ChatMessage message) {

    }

    @Override
    public void kickUser(ChatContext chatContext, User user)
    {

    }

    @Override
    public void powerKickUser(ChatContext chatContext, User user, String kickReason) {

    }

    @Override
    public void kickUserByMessage(ChatContext chatContext, User user, ChatMessage message)
    {

    }

    @Override
    public void reportMessage(ChatContext chatContext, ChatMessage message, int reportId) {

    }


    @Override
    public void stopConsultation(ChatContext chatContext) {

    }

    @Override
    public void sendRate(ChatContext chatContext, RateChatMessage rateMessage)
    {

    }

    @Override
    public void subscribe(ChatContext chatContext)
    {

    }

    @Override
    public void unsubscribe(ChatContext chatContext)
    {

    }

    @Override
    public void initMessages(ChatContext currentChatContext) {

    }

    @Override
    public void loadPreviousMessages(ChatContext chatContext, ChatMessage firstMessage)
    {

    }

    @Override
    public void loadNewerMessages(ChatContext chatContext, ChatMessage lastVisibleMessage) {

    }


    //lifecycle methods
    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isListening() {
        return false;
    }

    @Override
    public void start(List<ZigorServer> servers)
    {

    }

    @Override
    public void stop()
    {

    }

    @Override
    public List<ZigorServer> getZigorServers()
    {
        // Same request, parse and report path. The list comes from the capitalised Servers field,
        // and the result is null when the body deserializes to null.
        HttpRequest query = serverManager.getQueryBuilder().getZigorServersQuery();
        String responseStr = serverManager.getResponse(query).body;

        GetZigorServersResponse getZigorServersResponse = deserializeJson(responseStr, GetZigorServersResponse.class);
        processResponse(getZigorServersResponse);
        return getZigorServersResponse != null ? getZigorServersResponse.Servers : null;
    }


    @Override
    public MediaUploadSlot getUploadUti(int mediaType) {

        // mediaType is passed through to getMediaUploadUriQuery without any check here.
        HttpRequest query = serverManager.getQueryBuilder().getMediaUploadUriQuery(mediaType);
        String responseStr = serverManager.getResponse(query).body;

        GetUploadUriResponse getPublicGroupCategoriesResponse = deserializeJson(responseStr, GetUploadUriResponse.class);
        processResponse(getPublicGroupCategoriesResponse);

        // A slot is built whenever the response is non-null, even after processResponse has
        // reported a failure, so a non-null slot does not by itself mean success. Its media and
        // uploadUri are then whatever the response held.
        MediaUploadSlot mediaUploadSlot=null;
        if(getPublicGroupCategoriesResponse!=null)
        {
            mediaUploadSlot=new MediaUploadSlot();
            mediaUploadSlot.media=getPublicGroupCategoriesResponse.media;
            mediaUploadSlot.uploadUri=getPublicGroupCategoriesResponse.uploadUri;
        }

        return mediaUploadSlot;
    }



    @Override
    public Media getMediaById(long id, byte[] mediaGuid)
    {
        // Both the numeric id and the mediaGuid bytes are handed to getMediaByIdQuery to build the
        // request.
        HttpRequest query = serverManager.getQueryBuilder().getMediaByIdQuery(id, mediaGuid);
        String responseStr = serverManager.getResponse(query).body;

        GetMediaResponse response = deserializeJson(responseStr, GetMediaResponse.class);
        processResponse(response);
        // Returns media even from an unsuccessful response, after processResponse has reported the
        // failure.
        return response != null ? response.media : null;
    }


    public static class GetZigorServersResponse extends SimpleResponse
    {
        /**
         * Filled by deserializeJson and returned directly by getZigorServers.
         */
        public List<ZigorServer> Servers;


    }

    public static class GetUploadUriResponse extends SimpleResponse
    {
        /**
         * Both fields are copied into a new MediaUploadSlot by getUploadUti.
         */
        public Media media;
        public String uploadUri;
    }

    public static class GetMediaResponse extends SimpleResponse
    {
        /**
         * Returned by getMediaById, or replaced by null when the whole response is null.
         */
        public Media media;

    }
}
