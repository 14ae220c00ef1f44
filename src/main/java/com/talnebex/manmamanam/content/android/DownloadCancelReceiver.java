/*
 * Turns a download-cancel broadcast into a cancelDownloadMedia notification that carries the
 * content and media read from the intent extras.
 */
package com.talnebex.manmamanam.content.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Media;

public class DownloadCancelReceiver extends BroadcastReceiver {
    Content content;
    Media media;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.talnebex.manmamanam.android.download.cancel"))
        {
            // The extras must deserialize to Content and Media. Broadcasts with any other action
            // leave the fields as they were and send nothing.
            content=(Content) intent.getExtras().getSerializable("content");
            media=(Media) intent.getExtras().getSerializable("media");
        }

        if(intent.getAction().equals("com.talnebex.manmamanam.android.download.cancel"))
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.cancelDownloadMedia, content, media);
    }
}
