/*
 * Fetches and unpacks an emoji pack into the emoji folder once, keeps the pack's list of emoji in
 * memory, and draws emoji in text as images from that folder. loadEmojies either reads an already
 * unpacked list, or downloads the zip, unpacks it and reads the list on a background task,
 * reporting to the listener. getEmojis serves the list to the picker. replaceEmoji walks a text by
 * code point, and bitmaps are cached per name and size.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.DownloadCallback;
import com.talnebex.manmamanam.content.android.DownloadTask;
import com.talnebex.manmamanam.content.service.MediaService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The chat's emoji pack, fetched once from the server (emoji_v7.zip) into the emoji folder: the
 * list of emoji the picker offers (emoji.txt, one a line) and, for those that have one, an image
 * named by the emoji's code points in hex ("1f600.png") that replaceEmoji puts in place of the
 * character.
 */
public class EmojiV2
{
    public interface EmojiLoadListener
    {
        void onStarted();

        void onProgress(int progress);

        void onSuccess();

        void onFailure();
    }

    private static final String LIST = "emoji.txt";
    /**
     * The list is empty until readList succeeds, and is only ever replaced whole. It is volatile
     * so readers on other threads see the new list.
     */
    private static volatile List<String> emojis = Collections.emptyList();
    /**
     * Keyed by name and size. It also holds null for images that are missing or fail to decode, so
     * those files are not read again. All access goes through the synchronized image method.
     */
    private static final Map<String, Bitmap> images = new HashMap<>();

    public static void loadEmojies(final EmojiLoadListener listener)
    {
        final File folder = new File(ApplicationContext.getInstance().getEmojiesPath());
        // An already unpacked pack makes the call finish at once with onSuccess, without onStarted
        // or any download.
        if (readList(folder))
        {
            listener.onSuccess();
            return;
        }
        // The zip stream is opened before onStarted, so a folder that cannot be written reports
        // only onFailure.
        folder.mkdirs();
        final File zip = new File(folder, "emoji.zip");
        OutputStream out;
        try
        {
            out = new FileOutputStream(zip);
        }
        catch (IOException e)
        {
            listener.onFailure();
            return;
        }
        listener.onStarted();
        String url = ApplicationContext.getInstance().getService(MediaService.class).loadEmojiesInputStream();
        new DownloadTask(ApplicationContext.getInstance(), out, new DownloadCallback()
        {
            @Override
            public void downloadStarted()
            {
            }

            @Override
            public void downloadProgress(int percent)
            {
                listener.onProgress(percent);
            }

            @Override
            public void downloadCompleted()
            {
                // Unpacking and reading the list run off the main thread. The zip is deleted
                // afterwards whether or not they worked.
                new CAsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected Boolean doInBackground(Void... params)
                    {
                        // The list is read from the unpacked files, so success requires the zip to
                        // contain emoji.txt.
                        return unzip(zip, folder) && readList(folder);
                    }

                    @Override
                    protected void onPostExecute(Boolean ok)
                    {
                        zip.delete();
                        if (Boolean.TRUE.equals(ok))
                            listener.onSuccess();
                        else
                            listener.onFailure();
                    }
                }.execute();
            }

            @Override
            public void downloadFailed()
            {
                zip.delete();
                listener.onFailure();
            }
        }).execute(url);
    }

    /** The emoji the picker offers. */
    static List<String> getEmojis()
    {
        return emojis;
    }

    private static boolean readList(File folder)
    {
        File list = new File(folder, LIST);
        if (!list.isFile())
            return false;
        List<String> read = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(list)))
        {
            for (String line; (line = reader.readLine()) != null; )
                if (!line.trim().isEmpty())
                    read.add(line.trim());
        }
        catch (IOException e)
        {
            return false;
        }
        emojis = read;
        return true;
    }

    private static boolean unzip(File zip, File folder)
    {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
        {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
            {
                // Only the last part of each entry name is kept, so files from subfolders land
                // directly in the folder. A later entry with the same name overwrites an earlier
                // one.
                File target = new File(folder, new File(entry.getName()).getName());
                if (entry.isDirectory())
                    continue;
                try (OutputStream out = new FileOutputStream(target))
                {
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                }
            }
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * The text with each emoji that has an image in the pack drawn as that image, size px high;
     * other emoji stay characters.
     */
    public static CharSequence replaceEmoji(CharSequence text, Paint.FontMetricsInt fontMetrics, int size, boolean createNew)
    {
        if (text == null)
            return null;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String folder = ApplicationContext.getInstance().getEmojiesPath();
        // Advancing by code point treats a surrogate pair as one character. In "a😀", index 0 is
        // 'a' (one char) and index 1 is 0x1F600 (two chars). That second one is looked up as
        // 1f600.png, and its span covers indices 1 to 3.
        for (int i = 0; i < builder.length(); )
        {
            int codePoint = Character.codePointAt(builder, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint))
            {
                String name = Integer.toHexString(codePoint);
                Bitmap image = image(folder, name, size);
                if (image != null)
                    builder.setSpan(new ImageSpan(ApplicationContext.getInstance(), image, ImageSpan.ALIGN_BOTTOM), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
        return builder;
    }

    private static boolean isEmoji(int codePoint)
    {
        // Code points from 0x1F000 up, or from 0x2600 to 0x27BF, count as emoji. All others stay
        // text with no file lookup.
        return codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }

    private static synchronized Bitmap image(String folder, String name, int size)
    {
        // The size is part of the key, so the same emoji at two sizes is decoded, scaled and
        // cached twice.
        String key = name + "@" + size;
        if (images.containsKey(key))
            return images.get(key);
        Bitmap image = null;
        File file = new File(folder, name + ".png");
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                Bitmap raw = BitmapFactory.decodeStream(in);
                // The image is scaled to a square of size by size pixels, whatever the proportions
                // of the source.
                if (raw != null)
                    image = Bitmap.createScaledBitmap(raw, size, size, true);
            }
            catch (IOException ignored)
            {
            }
        }
        images.put(key, image);
        return image;
    }
}
