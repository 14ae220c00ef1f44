/*
 * Uploads a bitmap under the name img.jpg, compressing it to JPEG at quality 90 when the upload
 * asks for its bytes.
 */
package com.talnebex.manmamanam.content.android;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUploadTask extends UploadTask<Bitmap> {


    public BitmapUploadTask(Context context, DownloadCallback callback, Bitmap bmp)
    {
        super(context, callback, bmp);
        attachmentFileName = "img.jpg";
    }

    @Override
    protected byte[] getBytes(Bitmap resource) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole compressed image is held in memory.
        resource.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }
}
