/*
 * Fetches media for the server-backed model. Paths built by the query builder are handed to the
 * server manager, either to stream the media or to describe the file. The profile-picture upload
 * has two steps: the server first returns an upload URI, then the bitmap is compressed to JPEG,
 * uploaded to that URI, and the media id is read from the reply.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import android.graphics.Bitmap;

import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.FileInfo;
import com.talnebex.manmamanam.content.model.dao.MediaDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RemoteMediaDaoImpl extends RemoteBaseDaoImpl implements MediaDao
{
    @Override
    public Media saveMedia(Media query)
    {
        return null;
    }

    @Override
    public Media loadMedia(Media rawMedia) throws IOException
    {
        String path = serverManager.getQueryBuilder().mediaPath(rawMedia);
        // The stream is set on the caller's own Media object, and that same object is returned.
        rawMedia.setInputStream(serverManager.loadInputStream(path));
        return rawMedia;
    }
    @Override
    public FileInfo getMediaInfo(Media rawMedia) throws IOException
    {
        String path = serverManager.getQueryBuilder().mediaPath(rawMedia);
        return serverManager.getFileInfo(path);
    }

    @Override
    public Media uploadProfilePic(long userID, Bitmap bitmap)
    {
        //get upload uri
        HttpRequest path  = serverManager.getQueryBuilder().uploadProfilePic();
        String resPath = serverManager.getResponse(path).body;
        UploadProfilePicResponse uploadProfilePicResponse = deserializeJson(resPath, UploadProfilePicResponse.class);
        // processResponse sees both upload responses before their fields are read, so its handling
        // applies before mediaUploadUri and mediaId are used.
        processResponse(uploadProfilePicResponse);
        String uploadPath = uploadProfilePicResponse.mediaUploadUri;

        //Upload image
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 90 on Bitmap's 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] imageBytes = baos.toByteArray();
        // The upload target is the URI returned by the first request, not a path built by the
        // query builder.
        String response = serverManager.upload(uploadPath, imageBytes);
        Log.i("HTTP_SERVER", "--------------->Upload response: " + response);
        UploadProfilePicFinalResponse finalResponse = deserializeJson(response, UploadProfilePicFinalResponse.class);
        processResponse(finalResponse);

        
        Media media = new Media();
        // Only the media id is filled on the returned Media.
        media.setMediaId(finalResponse.mediaId);
        return media;
    }

    @Override
    public String getEmojiesPath() {
        return serverManager.getQueryBuilder().emojiesPath();
    }

    private static class UploadProfilePicResponse extends RemoteBaseDaoImpl.SimpleResponse
    {
        public String mediaUploadUri;
    }

    private static class UploadProfilePicFinalResponse extends RemoteBaseDaoImpl.SimpleResponse
    {
        public long mediaId;
    }
}
