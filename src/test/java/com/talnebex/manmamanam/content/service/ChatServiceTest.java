/*
 * Drives group chat end to end against the test chat server. Before each test the class signs in,
 * registers itself with CallbackCenter for the keys in KEYS, starts the MessageParser and then the
 * ChatService, and subscribes the service to public group 31, expecting an OK. Every callback is
 * pushed onto a blocking queue, and next(key) drains that queue, so assertions read results in the
 * order the service reports them. RawClient is a second chat member that writes and reads frames
 * itself over a plain socket; it is used to check delivery to others and the handshake refusal.
 * After each test the service and parser are stopped and the observer is removed.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.ChatContext;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.server.cloud.socket.ByteBufferDesc;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;
import com.talnebex.manmamanam.content.model.server.cloud.socket.SocketServerQueryBuilder;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.MessageEntity;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Chat through ChatService, MessageParser and SocketServerManager against the replacement chat
 * server; a second member of the chat is a plain socket client of the same protocol.
 */
public class ChatServiceTest extends BackendTest implements CallbackObserver
{
    /**
     * These are the only keys this class observes. An event whose key is missing here never
     * reaches the queue, so a next call for it would fail after its timeout.
     */
    private static final int[] KEYS = {CallbackCenter.SubscribeToPeer_Response, CallbackCenter.Message_Sent,
            CallbackCenter.MessageList_Received, CallbackCenter.ChatMessage_Deleted, CallbackCenter.TextMessage_Received};
    /**
     * Written by whatever thread delivers callbacks and read by the test thread. Each entry is the
     * key followed by the callback's parameters.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private final ChatContext group = new ChatContext();
    private ChatService chat;
    private MessageParser parser;
    private User me;

    /**
     * Puts the key in front of the parameters, so params[i] becomes event[i + 1]. For example, a
     * call with params (a, b) is stored as [key, a, b], which is why the tests read index 2 to get
     * the second parameter.
     */
    @Override
    public void callback(int key, Object... params)
    {
        Object[] event = new Object[params.length + 1];
        event[0] = key;
        System.arraycopy(params, 0, event, 1, params.length);
        events.add(event);
    }

    /**
     * Takes events until one has the wanted key and returns it. Events with other keys are dropped
     * for good, so a later call cannot see them. The error is raised only after 15 seconds pass
     * with no event at all, so steady unrelated traffic can make the wait longer.
     */
    private Object[] next(int key) throws InterruptedException
    {
        for (Object[] event; (event = events.poll(15, TimeUnit.SECONDS)) != null; )
            if ((int) event[0] == key)
                return event;
        throw new AssertionError("No event " + key);
    }

    @Before
    public void connect() throws InterruptedException
    {
        me = signIn();
        // Registration happens before the service starts, so events raised during start-up are not
        // lost.
        for (int key : KEYS)
            CallbackCenter.getInstance().registerObserver(key, this);
        parser = new MessageParser();
        parser.start();
        chat = new ChatService();
        chat.start(chat.getZigorServers());
        group.id = 31;
        group.type = ChatContext.PUBLIC_GROUP_CHAT;
        // Polls every 100 ms for at most 100 rounds, about ten seconds. If the service is still
        // not running, the loop just ends and the subscription below is tried anyway.
        for (int i = 0; i < 100 && !chat.isRunning(); i++)
            Thread.sleep(100);
        chat.subscribeToContext(group);
        assertEquals("OK", next(CallbackCenter.SubscribeToPeer_Response)[2]);
    }

    @After
    public void disconnect()
    {
        // Stops in the reverse order of start-up. Unregistering afterwards keeps the shared
        // CallbackCenter instance from calling this test object during later tests.
        chat.stop();
        parser.stop();
        CallbackCenter.getInstance().unregisterAll(this);
    }

    private ChatMessage text(String words)
    {
        ChatMessage message = new ChatMessage();
        message.sender = me;
        message.messageText = words;
        // Only the low 32 bits of nanoTime are kept. Together with sentTime, this value is what
        // aDeleteIsEchoed compares with the delete event.
        message.random = (int) System.nanoTime();
        message.sentTime = System.currentTimeMillis();
        message.peerType = 1;
        return message;
    }

    @Test
    public void aMessageIsAckedAndDeliveredAndKeptInTheHistory() throws Exception
    {
        // signedIn and subscribe each wait for an OK, so the raw client is already in group 31
        // before the message below is sent.
        RawClient other = RawClient.signedIn(backend.session("989350009999"));
        other.subscribe(31);

        chat.sendMessage(group, text("سلام به همه"));

        ChatMessage sent = (ChatMessage) next(CallbackCenter.Message_Sent)[2];
        assertEquals("سلام به همه", sent.messageText);
        // Frames of other types, such as acknowledgements, are skipped until a MessageHolder
        // arrives.
        RequestMessage.MessageHolder delivered = other.next(RequestMessage.MessageHolder.class);
        assertEquals("سلام به همه", ((RequestMessage.TextMessage) delivered.message).message);
        assertEquals(me.UserId, delivered.message.messageID.sender.peer_id);

        // initMessages answers through MessageList_Received. The message just sent is expected to
        // be the last entry in that list.
        chat.initMessages(group);
        @SuppressWarnings("unchecked")
        List<ChatMessage> history = (List<ChatMessage>) next(CallbackCenter.MessageList_Received)[2];
        assertEquals("سلام به همه", history.get(history.size() - 1).messageText);
        other.close();
    }

    @Test
    public void aDeleteIsEchoed() throws Exception
    {
        ChatMessage message = text("پیام اشتباه");
        chat.sendMessage(group, message);
        next(CallbackCenter.Message_Sent);

        chat.deleteMessage(group, message);

        Object[] deleted = next(CallbackCenter.ChatMessage_Deleted);
        // The third and fourth callback parameters must match the sentTime and random of the
        // message that was sent.
        assertEquals(message.sentTime, deleted[3]);
        assertEquals(message.random, deleted[4]);
    }

    @Test
    public void aWrongSessionIsRefusedAtHandshake() throws Exception
    {
        LoginResponse wrong = backend.session("989350008888");
        // Adding one makes the secret differ from the one the backend issued, while the user and
        // session ids stay valid.
        wrong.sessionSecret++;

        RawClient client = RawClient.connect(wrong);

        assertEquals("Unauthorized", client.next(RequestMessage.Handshake_Response.class).response);
        // After refusing, the server must close the connection, which read reports as -1.
        assertEquals(-1, client.in.read());
    }

    /** A member of the chat that speaks the frames directly. */
    static class RawClient
    {
        final Socket socket;
        final DataInputStream in;

        private RawClient(Socket socket) throws IOException
        {
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
        }

        /**
         * Connects to the chat port on the local host and sends the handshake without reading the
         * answer. signedIn, or the caller, reads the Handshake_Response.
         */
        static RawClient connect(LoginResponse session) throws IOException
        {
            RawClient client = new RawClient(new Socket("127.0.0.1", backend.chat().port()));
            RequestMessage.Handshake handshake = new RequestMessage.Handshake();
            handshake.userId = session.UserId;
            handshake.sessionId = session.sessionId;
            handshake.sessionSecret = session.sessionSecret;
            client.send(handshake);
            return client;
        }

        static RawClient signedIn(LoginResponse session) throws IOException
        {
            RawClient client = connect(session);
            assertEquals("OK", client.next(RequestMessage.Handshake_Response.class).response);
            return client;
        }

        void subscribe(long groupId) throws IOException
        {
            RequestMessage.SubscribeToPeer subscribe = new RequestMessage.SubscribeToPeer();
            subscribe.peer = new RequestMessage.Peer_PublicGroup();
            subscribe.peer.peer_id = groupId;
            send(subscribe);
            assertEquals("OK", next(RequestMessage.SubscribeToPeer_Response.class).response);
        }

        void send(MessageEntity message) throws IOException
        {
            PacketMessage packet = new PacketMessage();
            // nanoTime is used only to give each packet a different id.
            packet.packetID = System.nanoTime();
            packet.message = message;
            socket.getOutputStream().write(((ByteBufferDesc) new SocketServerQueryBuilder().sendPacket(packet)).buffer.array());
        }

        <T extends MessageEntity> T next(Class<T> type) throws IOException
        {
            // Every blocking read on this socket fails with a SocketTimeoutException after 15
            // seconds, which ends the loop below.
            socket.setSoTimeout(15000);
            while (true)
            {
                // Frame integers are little-endian, so each big-endian readInt is reversed. For
                // example, the bytes 10 00 00 00 read as 0x10000000 and become 16. The first int
                // must be the PacketMessage marker and the second is the body length.
                assertEquals(PacketMessage.pseudo, Integer.reverseBytes(in.readInt()));
                byte[] body = new byte[Integer.reverseBytes(in.readInt())];
                in.readFully(body);
                ByteBufferDesc buffer = new ByteBufferDesc(body);
                // The leading 64-bit value of the body is skipped so that decoding starts at the
                // entity.
                buffer.readInt64();
                MessageEntity message = RequestMessage.instantiate(buffer);
                assertNotNull(message);
                if (type.isInstance(message))
                    return type.cast(message);
            }
        }

        void close() throws IOException
        {
            socket.close();
        }
    }
}
