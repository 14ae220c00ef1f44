/*
 * Uploads a file's contents, using the file's own name as the attachment name.
 */
package com.talnebex.manmamanam.content.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUploadTask extends UploadTask<File> {

    public FileUploadTask(Context context, DownloadCallback callback, File file)
    {
        super(context, callback, file);
        attachmentFileName = file.getName();
    }

    @Override
    protected byte[] getBytes(File resource) {
        File file = resource;

        // The buffer is sized from the file length at the time getBytes runs, cast to int. A read
        // error returns null instead of the bytes.
        byte[] bFile = new byte[(int) file.length()];

        try {
            //convert file into array of bytes
        FileInputStream fileInputStream = null;
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bFile);
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bFile;
    }
}
