/*
 * Wraps the remote media DAO for streaming, file info, the emoji path and profile picture upload.
 * I/O failures are printed instead of thrown: a failed stream load yields null and a failed info
 * lookup yields a FileInfo of size 0.
 */
package com.talnebex.manmamanam.content.service;

import android.graphics.Bitmap;

import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.model.FileInfo;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.dao.MediaDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteMediaDaoImpl;

import java.io.IOException;
import java.io.InputStream;

public class MediaService extends AbsService {
    private MediaDao remoteDao;

    public MediaService()
    {
        remoteDao = daoManager.getDao(RemoteMediaDaoImpl.class, ServerType.REMOTE);
    }

    /**
     * Takes the stream out of the loaded Media and clears the field there, leaving the caller as
     * the one holder that must close it.
     */
    public InputStream loadInputStream(Media media) {
        InputStream inputStream = null;
        try {
            Media loaded = remoteDao.loadMedia(media);
            inputStream=loaded.getInputStream();
            loaded.setInputStream(null);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Returns the DAO's emoji path string; no stream is opened here.
     */
    public String loadEmojiesInputStream() {
        return remoteDao.getEmojiesPath();
    }

    public FileInfo getFileInfo(Media m) {
        FileInfo fileInfo;
        try {
            fileInfo= remoteDao.getMediaInfo(m);
        } catch (IOException e) {
            e.printStackTrace();
            // A size of 0 is the only failure signal callers get, because the IOException does not
            // escape.
            fileInfo = new FileInfo();
            fileInfo.setSize(0L);
        }
        return fileInfo;
    }

    public Media uploadProfilePic(long userID ,Bitmap originalBitmap) {
        Media media=remoteDao.uploadProfilePic(userID, originalBitmap);
        return media;
    }
}
