/*
 * Keeps one socket connection to a server chosen from a list, handshakes over it, and exchanges
 * framed packets using three single-thread pools. One pool reads frames and publishes them through
 * CallbackCenter, one drains the outgoing queue, and one requeues tracked packets whose
 * acknowledgement has not arrived. Before doing any work, the reader and sender loops each call
 * handshake() while holding handshakeLock; handshake() connects, optionally sends the random AES
 * key and IV, sends the session handshake and waits for an "OK" reply. Received packets come back
 * into callback(), which answers pings with pongs and acknowledges other messages, while incoming
 * acknowledgements clear the resend map. A lost connection goes through closeSocket to a timed
 * reconnect, and read or handshake timeouts rotate to the next server; startListen supplies the
 * server list and stopListen stops everything without reconnecting.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket;

import com.talnebex.manmamanam.content.common.Encryption;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.ZigorServer;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.FileInfo;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.RequestType;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.MessageEntity;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.StandardData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class SocketServerManager implements IServerManager<PacketMessage, PacketMessage>, CallbackObserver {

    private static final int RESEND_NO_ACK_PACKETS_TIME = 5000;     // How long a sent packet may wait for its ACK before being resent
    private static final int RESEND_NO_ACK_PACKETS_INTERVAL = 2000; // The interval time for resending NO ACK messages  
    /**
     * Used in three places: as the limit on waiting for a handshake reply, as the silence after
     * which the watchdog switches servers, and halved (6000 ms) as both the ping threshold and the
     * watchdog period.
     */
    private static final int SOCKET_READ_TIMEOUT = 12000;
    /**
     * The reconnect delay starts at 125 ms and doubles after each failed reconnect as long as the
     * doubled value stays within 2000, so it runs 125, 250, 500, 1000, 2000 and then stays at
     * 2000.
     */
    private static final int MIN_RECONNECTION_INTERVAL = 125;
    private static final int MAX_RECONNECTION_INTERVAL = 2000;
    public static final String TAG = "CHAT_SOCKET";
    
    /**
     * Both the reader and sender loops hold this around handshake(), so only one thread at a time
     * connects and handshakes.
     */
    public final Object handshakeLock = new Object();
    /**
     * Four-byte frame marker, built from the int in little-endian order, which
     * getPacketFromClientStream matches one byte at a time before it reads a length.
     */
    private static final byte[] validPsb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0xFFFEFFFF).array();

    /**
     * Current connection; it is replaced on each attempt in connect and closed by closeSocket.
     */
    private Socket client;
    /**
     * The IV and key are filled by init, sent to the server by sendInitEncrypt, and used for AES
     * in both directions whenever the current server has UseSelfEncryption set.
     */
    private byte[] iv;
    private byte[] keyArray;

    /**
     * Watchdog timer, created in connect only while this field is null; the networkDisconnected
     * callback and stopListen cancel it and set it back to null.
     */
    private Timer receivePacketTimer;
    /**
     * Holds at most one pending reconnect, because intervalConnect cancels the previous timer
     * before scheduling a new one.
     */
    private Timer reconnectTimer;

    private List<ZigorServer> servers;
    /**
     * Maps priority-2 packets, once written, to the time they were written; access is guarded by
     * locking the map itself. The ack callback removes entries, and resendRunnable requeues
     * entries older than RESEND_NO_ACK_PACKETS_TIME without removing them, so the send loop puts
     * them back with a fresh time.
     */
    private final Map<PacketMessage, Long> sentPacketNoAck = new HashMap<>();
    /**
     * Outgoing packets, guarded by locking the queue. Each add is paired with one release of
     * sendPacketConsumer, and the head is polled only after its write succeeds, so a write that
     * throws leaves the packet queued.
     */
    private final Queue<PacketMessage> toSendMessageQueue = new LinkedList<>();

    private SocketServerQueryBuilder queryBuilder;

    /**
     * Set true only in handshake() after an "OK" reply; connect and closeSocket reset it, which
     * makes both loops handshake again.
     */
    private volatile boolean successfulHandshake = false;

    private ExecutorService handshakeExecutor;
    private ThreadPoolExecutor readThreadPool;
    private ThreadPoolExecutor sendThreadPool;
    private ThreadPoolExecutor reSendThreadPool;

    /**
     * Index into servers; switchToNextServer advances it and setServersAddress re-points it.
     */
    private int serverIndex = 0;
    /**
     * Set only by closeSocket(true) and cleared by startListen; the read, handshake and send loops
     * check it to exit.
     */
    private boolean stopped = false;
    /**
     * Updated for every byte read; the watchdog compares it with the current time to decide
     * between pinging and switching servers.
     */
    private volatile long lastReceiveTime = 0;
    /**
     * Keeps resendRunnable looping; stopListen clears it.
     */
    private boolean listening = false;

    private int reconnectTimeInterval = MIN_RECONNECTION_INTERVAL;
    /**
     * Counts consecutive failed connect attempts across calls: it is incremented before each
     * attempt and reset to 0 once the socket connects. On the second consecutive failure, or on
     * any connect timeout, connect switches to the next server.
     */
    private int connectionFailedCount = 0;
    /**
     * Counts queued packets and starts at zero; the sender loop blocks on it until a packet is
     * added.
     */
    private Semaphore sendPacketConsumer;
    
    /**
     * Each pool has one thread, and the idle checks before execute start each loop on its own
     * thread; init then creates the session key material.
     */
    public SocketServerManager() {
        queryBuilder = new SocketServerQueryBuilder();
        sendPacketConsumer = new Semaphore(0);
        handshakeExecutor = Executors.newSingleThreadExecutor();
        readThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        sendThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        reSendThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        init();
    }

    /**
     * Draws a fresh random 16-byte key and 16-byte IV; these replace any earlier values used by
     * key exchange, encryption of sends and decryption of reads.
     */
    public void init() {
        iv = new byte[16];
        keyArray = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(keyArray);
        secureRandom.nextBytes(iv);
    }

    /**
     * Handles the four CallbackCenter events that startListen registers for.
     */
    @Override
    public void callback(int key, Object... params) {
        if (key == CallbackCenter.networkConnected) {
            try {
                // Connects directly when the network returns; errors are only printed in debug
                // mode, and reconnecting is left to the reader loop and timers.
                connect();
            } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
                if (UserConfig.DEBUG_MODE) {
                    e.printStackTrace();
                }
            }
        } else if (key == CallbackCenter.networkDisconnected) {
            // Stops the watchdog so it neither pings nor switches servers while offline; connect
            // creates a new one because it checks this field for null.
            synchronized (this) {
                if (receivePacketTimer != null) {
                    receivePacketTimer.cancel();
                    receivePacketTimer.purge();
                    receivePacketTimer = null;
                }
            }
        } else if (key == CallbackCenter.ack) {
            // Finds the first tracked packet whose ID matches the acknowledgement, reports its
            // original message as receivedAck and stops tracking it, so it is no longer resent. An
            // unmatched acknowledgement is ignored.
            RequestMessage.PacketAcknowledge ack = (RequestMessage.PacketAcknowledge) params[0];
            PacketMessage toRemove = null;
            synchronized (sentPacketNoAck) {
                for (PacketMessage packetMessage : sentPacketNoAck.keySet()) {
                    if (packetMessage.packetID == ack.packetId) {
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.receivedAck, packetMessage.message);
                        toRemove = packetMessage;
                        break;
                    }
                }
                if (toRemove != null) {
                    sentPacketNoAck.remove(toRemove);
                }
            }
        } else if (key == CallbackCenter.receivedPacket) {
            // Every incoming message is republished as receivedMessage first. A ping is answered
            // with a pong; acknowledgements, handshake responses and pongs get no reply, and every
            // other message is acknowledged with its packet ID.
            PacketMessage packet = (PacketMessage) params[0];
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.receivedMessage, packet.message);
            if (packet.message instanceof RequestMessage.Ping) {
                sendPong();
            } else if(!(packet.message instanceof RequestMessage.PacketAcknowledge) && 
                    !(packet.message instanceof RequestMessage.Handshake_Response) &&
                    !(packet.message instanceof RequestMessage.Pong)) {
                sendPacketAcknowledge(packet);
            }
        }
    }

    /**
     * Cancels any pending reconnect and schedules a single reconnect() after the current
     * reconnectTimeInterval. It is called from closeSocket(false), from a failed reconnect, and
     * from the reader loop after an I/O error.
     */
    private void intervalConnect() {
        synchronized (this) {
            synchronized (this) {
                if (reconnectTimer != null) {
                    reconnectTimer.cancel();
                    reconnectTimer.purge();
                    reconnectTimer = null;
                }
            }
            reconnectTimer = new Timer();
            reconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reconnect();
                }
            }, reconnectTimeInterval);
        }
    }

    /**
     * With no servers, it stops listening and then throws an unchecked exception, which the
     * checked-exception handlers in the loops do not catch.
     */
    private ZigorServer getCurrentServer() {
        if (servers == null || servers.isEmpty()) {
            Log.i(TAG, "ZigorServer list is null or empty.");
            stopListen();
            throw new RuntimeException("Unable to retrieve servers.");
        } else {
            return servers.get(serverIndex);
        }
    }

    /**
     * Wraps the index around, so with three servers index 2 becomes 0. It then closes the socket
     * without stopping, which reports queued packets as not sent and schedules a reconnect.
     */
    private void switchToNextServer() {
        if (servers.size() > 1) {
            this.serverIndex = (serverIndex + 1) % servers.size();
        } else {
            this.serverIndex = 0;
        }
        closeSocket(false);
    }

    /**
     * Does nothing once stopped. It connects if needed; if still disconnected afterwards it grows
     * the delay and schedules another try, and on success it resets the delay to the minimum.
     */
    private synchronized void reconnect() {
        if (stopped) {
            return;
        }
        try {
            if (!isConnected()) {
                connect();
            }
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            if (UserConfig.DEBUG_MODE) {
                e.printStackTrace();
            }
        } finally {
            if (!isConnected()) {
                // For example, 500 becomes 1000, and 2000 stays 2000 because 4000 would exceed the
                // cap.
                if (reconnectTimeInterval * 2 <= MAX_RECONNECTION_INTERVAL) {
                    reconnectTimeInterval = reconnectTimeInterval * 2;
                }
                intervalConnect();
            } else { 
                reconnectTimeInterval = MIN_RECONNECTION_INTERVAL;
            }
        }
    }

    public boolean isSuccessfulHandshake() {
        return successfulHandshake;
    }

    /**
     * Keeps the current server selected if the new list contains it, using the list's indexOf
     * equality. For example, if the old list is [A, B] with B current and the new list is [C, B,
     * D], the index becomes 1. Otherwise the index becomes 0 and an open socket is closed, which
     * schedules a reconnect to the new first server.
     */
    private void setServersAddress(List<ZigorServer> servers) {
        if (this.servers != null && !this.servers.isEmpty()) {
            int i = servers.indexOf(getCurrentServer());
            if (i == -1) {
                serverIndex = 0;
                if (client != null) {
                    closeSocket(false);
                }
            } else {
                serverIndex = i;
            }
        }
        this.servers = servers;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Rejects a null or empty list with IllegalStateException. It then installs the servers,
     * registers for the four callback events, clears stopped, and starts the reader and resend
     * loops if their threads are idle.
     */
    public void startListen(List<ZigorServer> servers) {
        if (servers == null || servers.isEmpty()) {
            throw new IllegalStateException("Servers must not be empty.");
        }
        try {
            setServersAddress(servers);
            CallbackCenter.getInstance().registerObserver(CallbackCenter.networkConnected, this);
            CallbackCenter.getInstance().registerObserver(CallbackCenter.networkDisconnected, this);
            CallbackCenter.getInstance().registerObserver(CallbackCenter.ack, this);
            CallbackCenter.getInstance().registerObserver(CallbackCenter.receivedPacket, this);
            listening = true;
        } catch (Exception e) {
            if (UserConfig.DEBUG_MODE) {
                e.printStackTrace();
            }
        }
        stopped = false;
        listenForResponds();
        startResendMessagesThread();
    }

    /**
     * When called by stop, it marks the manager stopped and silently discards the queue. Otherwise
     * it reports queued packets through packetsNotSent before discarding them. Permits are drained
     * together with the queue, so the semaphore count keeps matching the queue size.
     */
    private void closeSocket(boolean byStop) {
        try {
            if (byStop) {
                stopped = true;
                synchronized (toSendMessageQueue) {
                    sendPacketConsumer.drainPermits();
                    toSendMessageQueue.clear();
                }
            } else {
                synchronized (toSendMessageQueue) {
                    if (!toSendMessageQueue.isEmpty()) {
                        try {
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.packetsNotSent, new ArrayList<>(toSendMessageQueue));
                        } finally {
                            sendPacketConsumer.drainPermits();
                            toSendMessageQueue.clear();
                        }
                    }
                }
            }
            successfulHandshake = false;
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            if (UserConfig.DEBUG_MODE) {
                e.printStackTrace();
            }
            Log.w(TAG, "Failed to close socket:" + e.getMessage());
        } finally {
            // Always announces liveServerDisconnected, even when closing failed, but schedules a
            // reconnect only when the close did not come from a stop.
            Log.i(TAG, "Socket closed.");
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.liveServerDisconnected);
            if(!byStop) {
                intervalConnect();
            }
        }
    }

    /**
     * Unregisters first so no more callbacks arrive, cancels both timers, then closes by stop.
     * Clearing listening ends the resend loop on its next check, which then reports any packets
     * still unacknowledged.
     */
    public void stopListen() {
        listening = false;
        CallbackCenter.getInstance().unregisterAll(this);
        synchronized (this) {
            if (receivePacketTimer != null) {
                receivePacketTimer.cancel();
                receivePacketTimer.purge();
                receivePacketTimer = null;
            }
        }
        synchronized (this) {
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
                reconnectTimer.purge();
                reconnectTimer = null;
            }
        }
        closeSocket(true);
    }

    @Override
    public synchronized PacketMessage getResponse(PacketMessage toSend) {
        if (toSend != null) {
            synchronized (toSendMessageQueue) {
                toSendMessageQueue.add(toSend);
                sendPacketConsumer.release();
            }
        }
        if (servers != null){
            if (sendThreadPool.getActiveCount() == 0) {
                sendThreadPool.execute(sendPacketsRunnable);
            }
        }
        else {
            closeSocket(false);
        }

        return null;
    }

    @Override
    public synchronized void listenForResponds() {
        if (readThreadPool.getActiveCount() == 0) {
            readThreadPool.execute(listenForRespondsRunnable);
        }
    }

    /**
     * Starts the resend loop only if its single thread is idle, so repeated startListen calls do
     * not stack loops.
     */
    private synchronized void startResendMessagesThread() {
        if (reSendThreadPool.getActiveCount() == 0) {
            reSendThreadPool.execute(resendRunnable);
        }
    }

    /**
     * This manager only moves packets over its socket; the URL, upload and command operations
     * throw UnsupportedOperationException, and getFileInfo returns null.
     */
    @Override
    public InputStream loadInputStream(String url) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ServerType getServerType() {
        return ServerType.SOCKET;
    }

    @Override
    public FileInfo getFileInfo(String data) throws IOException {
        return null;
    }

    @Override
    public String upload(String url, byte[] bytes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getServerURL(RequestType action) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SocketServerQueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    @Override
    public void sendCommand(PacketMessage query) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads one frame: the four-byte marker, a four-byte little-endian length, then that many body
     * bytes, decrypted when the server requires it and parsed by readPacket. It returns null on an
     * out-of-range length, on end of stream, or once stopped.
     */
    private PacketMessage getPacketFromClientStream() throws IOException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        InputStream inFromServer = client.getInputStream();
        DataInputStream in = new DataInputStream(inFromServer);
        int read;
        int all;
        int readCounter;
        byte[] b;
        int msgLength;
        byte[] psb = new byte[4];
        PacketMessage packet;
        int i = 0;
        while (!stopped) {
            // Reads a single byte into the marker slot i; a byte that does not match resets the
            // buffer and the progress to the start.
            if ((read = in.read(psb, i, 1)) >= 0) {
                // Any received byte counts as activity for the watchdog, even bytes that are not
                // part of a valid frame.
                lastReceiveTime = System.currentTimeMillis();
                if (validPsb[i] == psb[i]) {
                    i += read;
                } else {
                    Log.w(TAG, "Unknown pseudo");
                    for (int j = 0; j < psb.length; j++) {
                        psb[j] = 0;
                    }
                    i = 0;
                }
                if (i == psb.length) {
                    byte[] lenByte = new byte[4];
                    all = 0;
                    // Loops because one read may return fewer than the four length bytes.
                    do {
                        read = in.read(lenByte, all, lenByte.length - all);
                        if (read < 0) {
                            break;
                        }
                        all += read;
                    } while (all != lenByte.length);
                    msgLength = ByteBuffer.wrap(lenByte).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    // Accepts lengths from 12 to 5,000,000 inclusive; for example, 11 is rejected.
                    // Returning null leaves the socket open, and the reader loop simply reads
                    // again.
                    if (msgLength > (5000 * 1000) || msgLength < 12) {
                        Log.w(TAG, "Packet length is abnormal(" + msgLength + ")");
                        return null;
                    }
                    b = new byte[msgLength];
                    readCounter = msgLength;
                    all = 0;
                    // Reads until msgLength bytes have arrived; readCounter tracks the bytes still
                    // owed and throws if more are counted than were asked for.
                    do {
                        read = in.read(b, all, msgLength - all);
                        lastReceiveTime = System.currentTimeMillis();
                        all += read;
                        readCounter -= read;
                        if (readCounter < 0) {
                            throw new RuntimeException("Read from stream more than expected.");
                        }
                    } while (read > 0 && readCounter != 0 && msgLength - all != 0);

                    StandardData buffer;
                    // Decryption uses the current server's setting and algorithm with this
                    // session's key and IV, matching what sendInitEncrypt handed over.
                    ZigorServer server = getCurrentServer();
                    if (server.UseSelfEncryption) {
                        buffer = new ByteBufferDesc(Encryption.aesDecrypt(b, iv, keyArray, "AES", server.EncryptionAlgorithm));
                    } else {
                        buffer = new ByteBufferDesc(b);
                    }
                    packet = readPacket(buffer);
                    if (packet != null) {
                        packet.packetLength = msgLength;
                        Log.i(TAG, "Received: " + packet);
                    } else {
                        Log.w(TAG, "Received: NULL PACKET");
                    }
                    return packet;
                }
            } else {
                // End of stream: the socket is closed without stopping, which schedules a
                // reconnect, and null is returned.
                Log.w(TAG, "Unable to read anything from server.");
                closeSocket(false);
                in.close();
                return null;
            }
        }
        Log.i(TAG, "Listen stopped. Returning null packet.");
        return null;
    }

    /**
     * Synchronized on the manager, so the sender loop and the handshake do not interleave writes.
     * It writes the whole backing array of the buffer regardless of position and limit, then
     * clears the buffer.
     */
    private synchronized void sendData(StandardData query) throws IOException{
        OutputStream outToServer = client.getOutputStream();
        DataOutputStream out = new DataOutputStream(outToServer);
        ByteBuffer outgoingBuffer = ((ByteBufferDesc) query).buffer;
        outgoingBuffer.rewind().flip();
        out.write(outgoingBuffer.array());
        out.flush();
        outgoingBuffer.clear();
    }

    /**
     * Repeats until the handshake succeeds or the manager stops. Once successfulHandshake is true,
     * the first check returns at once, so the loops can call this on every round at almost no
     * cost.
     */
    private void handshake() throws IOException, HandshakeFailedException, KeyManagementException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        do {
            // Counts attempts across calls; the count drives the sleep and server rotation below.
            tryHandshakeCount++;
            // Returns immediately when already connected; otherwise it connects, and any failure
            // is rethrown out of handshake.
            connect();
            if(successfulHandshake){
                return;
            }
            ZigorServer currentServer = getCurrentServer();
            if (currentServer.UseSelfEncryption) {
                Log.i(TAG, "Init Encryption...");
                // The key and IV must reach the server before the handshake, because the handshake
                // itself is then encrypted with them.
                sendInitEncrypt();
            }

            Log.i(TAG, "Handshaking...");
            sendHandshake();

            // The reply is read on handshakeExecutor so the wait can be bounded by
            // SOCKET_READ_TIMEOUT (12 s) instead of blocking on the socket.
            Future<PacketMessage> future = handshakeExecutor.submit(new Callable<PacketMessage>() {
                @Override
                public PacketMessage call() throws Exception {
                    return getPacketFromClientStream();
                }
            });

            PacketMessage handshakeResponsePacket = null;
            try {
                handshakeResponsePacket = future.get(SOCKET_READ_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                if (UserConfig.DEBUG_MODE) {
                    e.printStackTrace();
                }
                // A timeout or read failure rotates to the next server, and the null response
                // falls into the retry branch below.
                switchToNextServer();
            }

            if (handshakeResponsePacket != null && handshakeResponsePacket.message instanceof RequestMessage.Handshake_Response) {
                String response = ((RequestMessage.Handshake_Response) handshakeResponsePacket.message).response;
                // Any response other than "OK" throws HandshakeFailedException, which ends the
                // calling loop and is reported as failureHandshake.
                if (!response.equals("OK")) {
                    Log.i(TAG, "Handshake failed. Reason: " + response);
                    throw new HandshakeFailedException(response);
                }
                successfulHandshake = true;
                Log.i(TAG, "Handshake successful.");
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.successfulHandshake);
                notifyListenForResponds();
            } else {
                Log.w(TAG, "Failed to get expected handshake response packet. got " + (handshakeResponsePacket != null ? handshakeResponsePacket.toString() : "Null"));
                // From the fourth attempt on, each failed round sleeps 1 s. Every fifth attempt
                // rotates the server and the others only close the socket, so attempt 5 switches
                // and attempts 4 and 6 reconnect to the same server.
                if (tryHandshakeCount > 3) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        if (UserConfig.DEBUG_MODE) {
                            e.printStackTrace();
                        }
                    }
                }
                if (tryHandshakeCount % 5 == 0) {
                    switchToNextServer();
                } else {
                    closeSocket(false);
                }
            }
        } while (!stopped && !successfulHandshake);
    }

    /**
     * Packs the key and IV into an InitEncryption message, which queryBuilder encodes using the
     * current server's Modulus, Exponent and KeyExchange values. Any encoding or write failure is
     * rethrown as IOException.
     */
    private void sendInitEncrypt() throws IOException {
        StandardData initEncryptQuery;
        RequestMessage.InitEncryption message = new RequestMessage.InitEncryption();
        message.encryptionType = 1;
        message.keyLength = 128; //16 * 8 bits
        message.key = keyArray;
        message.iv = iv;
        PacketMessage initPacket = createPacket(message);
        ZigorServer currentServer = getCurrentServer();
        try {
            initEncryptQuery = queryBuilder.sendInitEncryptPacket(initPacket, currentServer.Modulus, currentServer.Exponent, currentServer.KeyExchange);
            sendData(initEncryptQuery);
        } catch (Exception e) {
            throw new IOException(e);
        }
        Log.i(TAG, "Sent: " + initPacket);
    }

    /**
     * Without a user session, it closes the socket and throws IOException. Otherwise it sends the
     * user ID, session ID, session secret and CMC, encrypted when the current server requires it.
     */
    private void sendHandshake() throws IOException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException {
        if (UserConfig.currentUserSession == null) {
            closeSocket(false);
            throw new IOException("App resources released.");
        }
        RequestMessage.Handshake handshakeMessage = new RequestMessage.Handshake();
        handshakeMessage.userId = UserConfig.currentUserSession.getUser().UserId;
        handshakeMessage.sessionId = UserConfig.currentUserSession.getSessionID();
        handshakeMessage.sessionSecret = UserConfig.currentUserSession.getSessionSecret();
        handshakeMessage.cmc = UserConfig.CMC;
        PacketMessage handshakePacket = createPacket(handshakeMessage);
        ZigorServer currentServer = getCurrentServer();
        StandardData handShakeQuery;
        if (currentServer.UseSelfEncryption) {
            handShakeQuery = queryBuilder.sendPacket(handshakePacket, iv, keyArray);
        } else {
            handShakeQuery = queryBuilder.sendPacket(handshakePacket);
        }
        sendData(handShakeQuery);
        Log.i(TAG, "Sent: " + handshakePacket);
    }

    /**
     * Echoes the received packet's ID, which the peer uses to match the acknowledgement.
     */
    private void sendPacketAcknowledge(PacketMessage packet) {
        RequestMessage.PacketAcknowledge message = new RequestMessage.PacketAcknowledge();
        message.packetId = packet.packetID;
        sendCommonPacket(message);
    }

    private void sendPing() {
        RequestMessage.Ping message = new RequestMessage.Ping();
        sendCommonPacket(message);
    }

    /**
     * Wraps the message in a new packet and queues it through getResponse, so control messages
     * share the normal send loop.
     */
    private void sendCommonPacket(MessageEntity message) {
        PacketMessage packet = createPacket(message);
        getResponse(packet);
    }

    /**
     * The packet ID and the sent time are both taken from the current time in milliseconds; the
     * sent time is later used in the send log to report queueing delay.
     */
    private PacketMessage createPacket(MessageEntity message) {
        PacketMessage packet = new PacketMessage();
        packet.message = message;
        packet.packetID = System.currentTimeMillis();
        packet.packetSentTime = System.currentTimeMillis();
        return packet;
    }

    private void sendPong() {
        RequestMessage.Pong message = new RequestMessage.Pong();
        sendCommonPacket(message);
    }

    /**
     * True only while a socket exists, has connected and has not been closed.
     */
    public synchronized boolean isConnected() {
        return client != null && client.isConnected() && !client.isClosed();
    }

    /**
     * Loops while disconnected, but the catch rethrows, so a single failed attempt leaves the
     * method. Each attempt resets the handshake flag and builds a fresh socket.
     */
    private synchronized void connect() throws IOException, NoSuchAlgorithmException, KeyManagementException {
        while (!isConnected()) {
            try {
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.liveServerConnecting);
                successfulHandshake = false;
                waitListenForResponds();
                successfulHandshake = false;

                ZigorServer zigorServer = getCurrentServer();
                SocketFactory factory;

                // TLS uses the platform's default key and trust managers, and the host name is
                // then checked with the default HTTPS verifier. A mismatch closes the socket and
                // throws SSLPeerUnverifiedException, an IOException handled by the catch below.
                if (zigorServer.ForceSecureConnection) {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new SecureRandom());
                    factory = sc.getSocketFactory();
                } else {
                    factory = SocketFactory.getDefault();
                }

                client = factory.createSocket();
                Log.i(TAG, "Connecting to " + zigorServer);
                connectionFailedCount++;
                client.connect(new InetSocketAddress(zigorServer.Address, zigorServer.Port), 7000);
                if (client instanceof SSLSocket && !HttpsURLConnection.getDefaultHostnameVerifier().verify(zigorServer.Address, ((SSLSocket) client).getSession())) {
                    client.close();
                    throw new SSLPeerUnverifiedException("Host name not verified: " + zigorServer.Address);
                }
                connectionFailedCount = 0;

                Log.i(TAG, "Connected.");
                listenForResponds();
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.connectedToLiveServer);

                // Created once per timer lifetime: its first run is after 12 s and it then runs
                // every 6 s. For example, 7 s of silence sends a ping, and 13 s switches servers.
                if (receivePacketTimer == null) {
                    receivePacketTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (SocketServerManager.this) {
                                long time = System.currentTimeMillis();
                                long diff = time - lastReceiveTime;
                                if (diff > SOCKET_READ_TIMEOUT) {
                                    Log.i(TAG, "Socket read timeout");
                                    switchToNextServer();
                                } else if (diff >= SOCKET_READ_TIMEOUT / 2 && isConnected()) {
                                    sendPing();
                                }
                            }
                        }
                    };
                    receivePacketTimer.scheduleAtFixedRate(timerTask, SOCKET_READ_TIMEOUT, SOCKET_READ_TIMEOUT / 2);
                }
            } catch (IOException e) {
                // Switches servers on a connect timeout or on the second consecutive failure,
                // unless stopped; the exception is still rethrown to the caller.
                if (e instanceof SocketTimeoutException || connectionFailedCount >= 2) {
                    Log.i(TAG, "Failed to connect: " + e.toString());
                    if (!stopped) {
                        connectionFailedCount = 0;
                        switchToNextServer();
                    }
                }
                throw e; 
            }
        }
    }

    /**
     * The body starts with an 8-byte packet ID followed by the message. A message that cannot be
     * instantiated still yields a packet whose message is null.
     */
    private synchronized PacketMessage readPacket(StandardData incomingBuffer) {
        long packetID = incomingBuffer.readInt64();
        MessageEntity message = RequestMessage.instantiate(incomingBuffer);
        if (message == null) {
            Log.w(TAG, "----------------------->ERROR: Unable to instantiate message of packet : " + packetID);
        }
        PacketMessage p = new PacketMessage();
        p.packetID = packetID;
        p.message = message;
        return p;
    }

    /**
     * Each round handshakes, which costs nothing once done, reads one frame and publishes a
     * non-null packet as receivedPacket. I/O and crypto errors schedule a reconnect if the socket
     * is down. The loop ends when stopped or when the handshake flag is cleared, and a rejected
     * handshake ends it with failureHandshake.
     */
    private Runnable listenForRespondsRunnable = new Runnable() {
        @Override
        public void run() {
            PacketMessage packet;
            try {
                do {
                    try {
                        synchronized (handshakeLock) {
                            handshake();
                        }
                        packet = getPacketFromClientStream();
                        if (packet != null) {
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.receivedPacket, packet);
                        }
                    } catch (IOException | IllegalBlockSizeException | InvalidKeySpecException | BadPaddingException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | KeyManagementException | NoSuchAlgorithmException e) {
                        if (UserConfig.DEBUG_MODE) {
                            e.printStackTrace();
                        }
                        if (!stopped && !isConnected()) {
                            intervalConnect();
                        }
                    }
                } while (!stopped && successfulHandshake);
            } catch (HandshakeFailedException e) {
                if (UserConfig.DEBUG_MODE) {
                    e.printStackTrace();
                }
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.failureHandshake, e.getMessage());
            }
        }
    };

    /**
     * Attempt counter used only by handshake().
     */
    private int tryHandshakeCount = 0;

    /**
     * Handshakes, then sends queued packets one at a time. An exception ends the loop but leaves
     * the head packet queued, and the next getResponse restarts the loop if its thread is idle.
     */
    private Runnable sendPacketsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // This locks the Runnable instance, not the manager.
                synchronized (this) {
                    while (true) {
                        synchronized (handshakeLock) {
                            handshake();
                        }
                        // Blocks until a packet is queued. closeSocket drains the permits along
                        // with the queue, so a wake-up with an empty queue gives a null peek.
                        // Leaving without sending, the loop gives back the permit of a packet it
                        // leaves queued.
                        sendPacketConsumer.acquireUninterruptibly();
                        if (stopped || !successfulHandshake) {
                            synchronized (toSendMessageQueue) {
                                if (!toSendMessageQueue.isEmpty()) {
                                    sendPacketConsumer.release();
                                }
                            }
                            break;
                        }
                        PacketMessage packet;
                        synchronized (toSendMessageQueue) {
                            packet = toSendMessageQueue.peek();
                        }
                        if (packet != null) {
                            StandardData sendQuery;
                            final ZigorServer server = getCurrentServer();
                            if (server.UseSelfEncryption) {
                                sendQuery = queryBuilder.sendPacket(packet, iv, keyArray);
                            } else {
                                sendQuery = queryBuilder.sendPacket(packet);
                            }
                            // Measures only the socket write, which is reported as the net delay
                            // in the log.
                            long sendTime = System.currentTimeMillis();
                            sendData(sendQuery);
                            long sendDuration = System.currentTimeMillis() - sendTime;
                            synchronized (toSendMessageQueue) {
                                toSendMessageQueue.poll();
                            }
                            Log.i(TAG, "Sent: " + packet + " in " + (System.currentTimeMillis() - packet.packetSentTime) + "ms. Net delay: " + sendDuration);
                            // priority 2 packets are tracked until acknowledged and resent otherwise
                            if (packet.priority == 2) {
                                synchronized (sentPacketNoAck) {
                                    sentPacketNoAck.put(packet, System.currentTimeMillis());
                                }
                            }
                        } else {
                            Log.i(TAG, "Reached a null packet in to send queue. Size: " + toSendMessageQueue.size());
                        }
                        // A send can clear the handshake flag through closeSocket, so this is
                        // checked again before blocking on the next permit.
                        if (stopped || !successfulHandshake) {
                            break;
                        }
                    }
                }
            } catch (HandshakeFailedException | NoSuchAlgorithmException | KeyManagementException e) {
                Log.w(TAG, "Handshake failed" + e.getMessage());
                if (UserConfig.DEBUG_MODE) {
                    e.printStackTrace();
                }
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.failureHandshake, e.getMessage());
            } catch (IOException | InvalidKeyException | IllegalBlockSizeException | InvalidKeySpecException | BadPaddingException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
                Log.i(TAG, "Send packet failed: " + e.toString());
                if (UserConfig.DEBUG_MODE) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Every 2 s while listening and connected, it requeues each tracked packet at least 5 s old,
     * pausing 10 ms between them; for example, a packet written at t=0 and still unacknowledged is
     * requeued on the first check at or after t=5 s. When listening ends, it reports the packets
     * still unacknowledged as packetsNotSent and clears the map.
     */
    private Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            while (listening) {
                if (isConnected()) {
                    List<PacketMessage> toResendPackets = new ArrayList<>();
                    synchronized (sentPacketNoAck) {
                        for (Map.Entry<PacketMessage, Long> entry : sentPacketNoAck.entrySet()) {
                            if (System.currentTimeMillis() - entry.getValue() >= RESEND_NO_ACK_PACKETS_TIME) {
                                toResendPackets.add(entry.getKey());
                            }
                        }
                    }
                    for (PacketMessage packet : toResendPackets) {
                        Log.i(TAG, "Resending " + packet);
                        getResponse(packet);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            if (UserConfig.DEBUG_MODE) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(RESEND_NO_ACK_PACKETS_INTERVAL);
                } catch (InterruptedException e) {
                    if (UserConfig.DEBUG_MODE) {
                        e.printStackTrace();
                    }
                }
            }
            synchronized (sentPacketNoAck) {
                if (!sentPacketNoAck.isEmpty()) {
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.packetsNotSent, new ArrayList<>(sentPacketNoAck.keySet()));
                    sentPacketNoAck.clear();
                }
            }
        }
    };

    /**
     * Carries the server's non-"OK" handshake response text, which is passed on as the
     * failureHandshake parameter.
     */
    private static class HandshakeFailedException extends Exception {
        private HandshakeFailedException(String msg) {
            super(msg);
        }
    }

    private void waitListenForResponds() {
    }

    private void notifyListenForResponds() {
    }
}
