/*
 * Drives the public group chat screen through Robolectric against the chat server that BackendTest
 * runs. Helpers open the group from the main screen, send text, and leave or reopen the group.
 * Every controller they create goes into one list, so the @After step can tear down screens a test
 * left open. Other members are simulated by raw sockets that send handshake and subscribe frames
 * and read frames back. The Gallery provider stands in for the media store, holding one clip.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvotix.core.android.widget.CVideoController;
import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.VideoChatCell;
import com.talnebex.manmamanam.content.android.module.content.ContentActivity;
import com.talnebex.manmamanam.content.android.photo.view.VideoViewDialog;
import com.talnebex.manmamanam.content.android.widget.picker.MediaPickerActivity;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.model.server.cloud.socket.ByteBufferDesc;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.MessageEntity;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.ChatService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group chat from the chat tab of the main screen, against the replacement chat server.
 */
public class ChatTest extends BackendTest
{
    /** The group "گفتگوی مادران باردار" opened from the chat tab. */
    private ActivityController<PublicGroupsChatActivity> openGroup() throws InterruptedException
    {
        // Starts on the main screen with the chat tab selected, then taps the group by its label;
        // the tap only records an intent, which is checked and then built into a real activity.
        ContentActivity main = Screen.mainScreen("گفتگو");
        Screen.tap(main.getWindow().getDecorView(), "گفتگوی مادران باردار");
        Screen.settle(main, 500);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicGroupsChatActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PublicGroupsChatActivity> group = open(Robolectric.buildActivity(PublicGroupsChatActivity.class, open).setup());
        // The longer wait gives the group screen time to connect and load its history before tests
        // inspect it.
        Screen.settle(group.get(), 3000);
        return group;
    }

    static void send(ChatActivity chat, String text) throws InterruptedException
    {
        // Fills the message box and clicks send, then waits two seconds for the round trip to the
        // server.
        View screen = chat.getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.chat_edit_text1)).setText(text);
        screen.findViewById(R.id.enter_chat1).performClick();
        Screen.settle(chat, 2000);
    }

    /** The user leaves the group's screen. */
    private static void leave(ActivityController<PublicGroupsChatActivity> group) throws InterruptedException
    {
        // Back is pressed first, as the user would, and the lifecycle is then run to destroy;
        // settle here takes no activity because the screen is already gone.
        group.get().onBackPressed();
        group.pause().stop().destroy();
        Screen.settle(1000);
    }

    /** The group opened again after leaving it. */
    private ActivityController<PublicGroupsChatActivity> reopen(ActivityController<PublicGroupsChatActivity> group) throws InterruptedException
    {
        leave(group);
        // Built from the first screen's intent so that the same group opens, and registered so
        // that the @After step can leave it too.
        return open(Robolectric.buildActivity(PublicGroupsChatActivity.class, group.getIntent()).setup());
    }

    /**
     * Every group screen a test opened, in the order opened, including ones already left.
     */
    private final List<ActivityController<PublicGroupsChatActivity>> opened = new ArrayList<>();

    private ActivityController<PublicGroupsChatActivity> open(ActivityController<PublicGroupsChatActivity> group)
    {
        opened.add(group);
        return group;
    }

    /** A group screen a test left open is left, so that it takes no later test's messages. */
    @After
    public void leaveOpenGroups() throws InterruptedException
    {
        // Screens already destroyed, for example by reopen, are skipped so that none is left
        // twice.
        for (ActivityController<PublicGroupsChatActivity> group : opened)
            if (!group.get().isDestroyed())
                leave(group);
    }

    @Test
    public void messageSentInAGroupIsInItsHistoryWhenTheGroupIsOpenedAgain() throws Exception
    {
        returningUser();
        ActivityController<PublicGroupsChatActivity> group = openGroup();
        send(group.get(), "سلام به همه");
        assertNotNull(Screen.withText(group.get().getWindow().getDecorView(), "سلام به همه"));

        // the server cuts the connection: a text sent meanwhile goes out on the next one and is kept
        backend.chat().dropConnections();
        send(group.get(), "دوباره سلام");
        Screen.settle(group.get(), 15000);
        assertNotNull(Screen.await(reopen(group).get(), "دوباره سلام", 15000));
    }

    @Test
    public void instructorSeesTheGroupsMembersAndKicksOne() throws Exception
    {
        // another mother, online in the group on her own phone
        LoginResponse other = backend.session("989350009999");
        // The nickname is set on the server's user record before joining, so the instructor's
        // member list shows it.
        backend.user(other.UserId).User.Nickname = "نگار";
        // The second member's own socket keeps her online in group 31 for the rest of the test.
        Socket member = join(other, 31);

        returningUser("9120000011"); // Maryam Ahmadi, an instructor
        ActivityController<PublicGroupsChatActivity> group = openGroup();
        PublicGroupsChatActivity chat = group.get();
        // Tapping the group's name on its chat screen opens the member list as a dialog; each
        // later getLatestDialog returns whichever dialog opened most recently: the member's
        // actions, then the confirmation.
        Screen.tap(chat.getWindow().getDecorView(), "گفتگوی مادران باردار");
        Screen.settle(chat, 1000);
        View members = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screen.tap(members, "نگار");
        Screen.settle(chat, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "اخراج از این گروه");
        Screen.settle(chat, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "بله");
        Screen.settle(chat, 2000);
        // The member list dialog, captured before the kick, should no longer contain the kicked
        // member once scrolled through.
        assertNull(Screen.scrollTo(members, "نگار"));
        member.close();
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void videoFromTheGalleryAsksForStorageFirstThenIsSentAndPlaysForAnotherMember() throws Exception
    {
        LoginResponse other = backend.session("989350008888");
        // The member joins before the sender opens the group, so the video message is pushed to
        // her socket.
        Socket member = join(other, 31);
        returningUser();
        ActivityController<PublicGroupsChatActivity> group = openGroup();
        PublicGroupsChatActivity chat = group.get();
        View screen = chat.getWindow().getDecorView();
        Screen.tap(screen.findViewById(R.id.btnAttach));
        Screen.settle(chat, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ویدیو");
        Screen.settle(chat, 500);
        // The first attempt, made without storage permission, is expected only to request it.
        assertTrue(Arrays.asList(shadowOf(chat).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // allowed; the gallery holds one clip
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers Gallery under the media store authority, so the picker's queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Screen.tap(screen.findViewById(R.id.btnAttach));
        Screen.settle(chat, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ویدیو");
        Screen.settle(chat, 500);
        // the phone is turned while the albums show: their screen is made again from its saved state
        Intent albums = shadowOf(chat).getNextStartedActivity();
        Bundle state = new Bundle();
        // Builds the album screen, saves its state and destroys it, then rebuilds it from that
        // state, as a rotation would.
        Robolectric.buildActivity(MediaPickerActivity.class, albums).setup().saveInstanceState(state).pause().stop().destroy();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, albums).setup(state).get();
        Screen.settle(picker, 1000);
        Screen.tap(picker.getWindow().getDecorView(), "تمامی ویدیو ها");
        Screen.settle(picker, 1000);
        // First child of the album list's first row, which is the only clip Gallery returns.
        Screen.tap(((ViewGroup) ((ViewGroup) picker.findViewById(R.id.albumList)).getChildAt(0)).getChildAt(0));
        Screen.settle(chat, 5000);

        // the other member gets it, and its file from the server
        RequestMessage.VideoMessage video = nextVideo(member);
        // Looks the media up by the id and guid the message carries, then checks that the served
        // file is 4096 bytes, the size Gallery writes.
        Media sent = new ChatService().getMediaById(video.mediaID, video.guid);
        HttpURLConnection file = (HttpURLConnection) new URL(sent.mediaUrl).openConnection();
        assertEquals(4096, file.getContentLength());
        file.disconnect();
        member.close();

        // the sender plays it too, and taps the playing video
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Screen.tap(playButton(screen));
        Screen.settle(chat, 1000);
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof VideoViewDialog);
        SurfaceView surface = player.findViewById(R.id.myVideo);
        // The shadow surface never creates itself, so its registered callbacks are invoked by
        // hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder()); // as the device makes the surface
        Screen.tap(player.findViewById(R.id.containerLayout));
        Screen.settle(chat, 1000);
        boolean controls = false;
        ShadowWindowManagerImpl windows = Shadow.extract(chat.getSystemService(Context.WINDOW_SERVICE));
        // The controller shows in its own window, so every view held by the window manager is
        // searched for it.
        for (View window : windows.getViews())
            controls |= Screen.first(window, CVideoController.class) != null;
        assertTrue(controls);
    }

    /** The action button of the first video cell shown. */
    private static View playButton(View screen)
    {
        // The cell's clickable child that is currently shown is taken as its action button; null
        // if there is none.
        ViewGroup cell = Screen.first(screen, VideoChatCell.class);
        for (int i = 0; i < cell.getChildCount(); i++)
            if (cell.getChildAt(i).hasOnClickListeners() && cell.getChildAt(i).isShown())
                return cell.getChildAt(i);
        return null;
    }

    /** The phone's gallery: one video clip. */
    public static class Gallery extends ContentProvider
    {
        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            // Each query writes a fresh 4096-byte file to the cache directory, so the row's path
            // and size always match a real file.
            File clip = new File(getContext().getCacheDir(), "clip.mp4");
            try (FileOutputStream out = new FileOutputStream(clip))
            {
                out.write(new byte[4096]);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
            MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN});
            // Only the external video URI gets the row: id 1, bucket 7, 3000 ms long and taken
            // now. Any other URI gets an empty cursor with the same columns.
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI))
                videos.addRow(new Object[]{1, 7, "Camera", clip.getPath(), clip.length(), 3000, System.currentTimeMillis()});
            return videos;
        }

        @Override
        public String getType(Uri uri)
        {
            // The remaining members return null or zero because the picker is only expected to
            // query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    /** Another member's own connection to the chat server, framed as the app frames its packets. */
    private static Socket join(LoginResponse session, long groupId) throws IOException
    {
        // Connects to the chat server's port on loopback and sends the same packet objects the app
        // sends, framed by Chat.
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), backend.chat().port());
        RequestMessage.Handshake hello = new RequestMessage.Handshake();
        hello.userId = session.UserId;
        hello.sessionId = session.sessionId;
        hello.sessionSecret = session.sessionSecret;
        // The handshake carries the session's user id, session id and secret from the backend's
        // login response.
        hello.cmc = new byte[16];
        write(socket, hello);
        RequestMessage.SubscribeToPeer subscribe = new RequestMessage.SubscribeToPeer();
        // Subscribing to the public group with the given id makes the server deliver that group's
        // messages to this socket.
        subscribe.peer = new RequestMessage.Peer_PublicGroup();
        subscribe.peer.peer_id = groupId;
        write(socket, subscribe);
        // The caller owns the socket and has to close it.
        return socket;
    }

    /** The next video a member's connection is sent. */
    private static RequestMessage.VideoMessage nextVideo(Socket socket) throws IOException
    {
        // The ten-second read timeout makes a missing video fail the test with a timeout instead
        // of hanging it.
        socket.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true)
        {
            ByteBufferDesc frame = Chat.readFrame(in);
            // Skips the leading 64-bit field of each frame before the packet is decoded.
            frame.readInt64();
            MessageEntity message = RequestMessage.instantiate(frame);
            // Anything that is not a held video message is skipped and the loop reads on.
            if (message instanceof RequestMessage.MessageHolder && ((RequestMessage.MessageHolder) message).message instanceof RequestMessage.VideoMessage)
                return (RequestMessage.VideoMessage) ((RequestMessage.MessageHolder) message).message;
        }
    }

    private static void write(Socket socket, MessageEntity message) throws IOException
    {
        // Chat.frame builds the bytes with a fresh System.nanoTime value for each frame.
        socket.getOutputStream().write(Chat.frame(message, System.nanoTime()));
    }
}
