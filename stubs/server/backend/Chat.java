/*
 * Runs a chat socket server on the loopback address only, and keeps each chat's history, its
 * stopped consultations, its ratings and the reports in memory, so they last only as long as the
 * process. An accept thread starts one daemon thread per client. Each client thread reads frames,
 * and until a handshake names a session that the backend accepts it handles nothing else. After
 * each applied message other than an ack, ping or pong, it sends an ack. Posts, statuses, kicks
 * and deletes go to every connection subscribed to the chat. A consultation chat has an id of
 * 1000000 or more, and its id modulo 1000000 gives its user's id.
 */
package backend;

import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.server.cloud.socket.ByteBufferDesc;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.MessageEntity;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the replacement backend: the chat socket server that /Chat/InitiateZigor hands out. It
 * speaks the frames of the app's SocketServerQueryBuilder (marker, little-endian length, packet id,
 * RequestMessage), without the optional self-encryption, which the servers it lists turn off.
 * After a handshake with a valid HTTP session it subscribes users to chats, keeps each chat's
 * history, acks and relays messages and status, echoes deletes, answers pings, and carries out
 * kicks, stopping a consultation and its rating.
 */
public class Chat
{
    private static final int MARKER = PacketMessage.pseudo;
    private static final int HISTORY_PAGE = 20;
    /** Roles the app reads from senderRole and roleType. */
    static final int ROLE_ADMIN = 0x13, ROLE_EXPERT = 0x14;

    private final Backend backend;
    private final ServerSocket server;
    private final AtomicLong packetIds = new AtomicLong(System.currentTimeMillis());
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Map<Long, List<RequestMessage.MessageHolder>> history = new ConcurrentHashMap<>();
    private final Set<Long> stopped = ConcurrentHashMap.newKeySet();
    final List<RequestMessage.ReportMessage> reports = new CopyOnWriteArrayList<>();
    private final Map<Long, Integer> ratings = new ConcurrentHashMap<>();

    private Chat(Backend backend, ServerSocket server)
    {
        this.backend = backend;
        this.server = server;
    }

    static Chat start(Backend backend, int port) throws IOException
    {
        Chat chat = new Chat(backend, new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
        Thread accept = new Thread(chat::accept, "chat-accept");
        accept.setDaemon(true);
        accept.start();
        return chat;
    }

    public int port()
    {
        return server.getLocalPort();
    }

    void stop()
    {
        try
        {
            server.close();
        }
        catch (IOException ignored)
        {
        }
        for (Connection connection : connections)
            connection.close();
    }

    /** Closes every client's connection, as a restart of this server or a network cut does. */
    public void dropConnections()
    {
        for (Connection connection : connections)
            connection.close();
    }

    /** The rating a consultation chat was given, or null. */
    public Integer rating(long chatId)
    {
        return ratings.get(chatId);
    }

    /** The texts in a chat's history. */
    public List<String> texts(long chatId)
    {
        List<String> texts = new ArrayList<>();
        for (RequestMessage.MessageHolder holder : history.getOrDefault(chatId, Collections.emptyList()))
            if (holder.message instanceof RequestMessage.TextMessage)
                texts.add(((RequestMessage.TextMessage) holder.message).message);
        return texts;
    }

    /** Users subscribed to a chat now. */
    long online(long chatId)
    {
        return connections.stream().filter(c -> c.chats.contains(chatId)).map(c -> c.user.UserId).distinct().count();
    }

    private void accept()
    {
        while (!server.isClosed())
        {
            try
            {
                Connection connection = new Connection(server.accept());
                Thread thread = new Thread(connection::serve, "chat-connection");
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    /** One client: its socket, its user after the handshake and the chats it is subscribed to. */
    private class Connection
    {
        final Socket socket;
        final Set<Long> chats = ConcurrentHashMap.newKeySet();
        UserProfile user;

        Connection(Socket socket)
        {
            this.socket = socket;
        }

        void serve()
        {
            try
            {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true)
                {
                    ByteBufferDesc body = readFrame(in);
                    long packetId = body.readInt64();
                    MessageEntity message = RequestMessage.instantiate(body);
                    if (user == null)
                    {
                        if (!handshake(message))
                            return;
                        continue;
                    }
                    // acked once applied
                    handle(message);
                    if (!(message instanceof RequestMessage.PacketAcknowledge || message instanceof RequestMessage.Ping || message instanceof RequestMessage.Pong))
                        ack(packetId);
                }
            }
            catch (IOException | RuntimeException e)
            {
                // the client went away or sent what this server cannot read
            }
            finally
            {
                close();
            }
        }

        private boolean handshake(MessageEntity message) throws IOException
        {
            if (message instanceof RequestMessage.Handshake)
            {
                RequestMessage.Handshake handshake = (RequestMessage.Handshake) message;
                user = backend.sessionUser(handshake.userId, handshake.sessionId, handshake.sessionSecret);
            }
            RequestMessage.Handshake_Response response = new RequestMessage.Handshake_Response();
            response.response = user != null ? "OK" : "Unauthorized";
            send(response);
            if (user == null)
                return false;
            connections.add(this);
            return true;
        }

        void close()
        {
            connections.remove(this);
            for (long chat : chats)
                groupStatus(chat, this, 0);
            chats.clear();
            try
            {
                socket.close();
            }
            catch (IOException ignored)
            {
            }
        }

        synchronized void send(MessageEntity message)
        {
            try
            {
                OutputStream out = socket.getOutputStream();
                out.write(frame(message, packetIds.incrementAndGet()));
                out.flush();
            }
            catch (IOException e)
            {
                close();
            }
        }

        void ack(long packetId)
        {
            RequestMessage.PacketAcknowledge ack = new RequestMessage.PacketAcknowledge();
            ack.packetId = packetId;
            send(ack);
        }

        private void handle(MessageEntity message)
        {
            if (message instanceof RequestMessage.Ping)
                send(new RequestMessage.Pong());
            else if (message instanceof RequestMessage.SubscribeToPeer)
                subscribe(((RequestMessage.SubscribeToPeer) message).peer);
            else if (message instanceof RequestMessage.UnsubscribeFromPeer)
            {
                long chat = ((RequestMessage.UnsubscribeFromPeer) message).peer.peer_id;
                if (chats.remove(chat))
                    groupStatus(chat, this, 0);
            }
            else if (message instanceof RequestMessage.InitMessages)
                sendHistory(((RequestMessage.InitMessages) message).peer, null, 1);
            else if (message instanceof RequestMessage.RetrieveMessages)
            {
                RequestMessage.RetrieveMessages retrieve = (RequestMessage.RetrieveMessages) message;
                sendHistory(retrieve.peer, retrieve.messageID, retrieve.flag);
            }
            else if (message instanceof RequestMessage.MessageHolder)
                post((RequestMessage.MessageHolder) message);
            else if (message instanceof RequestMessage.Message)
            {
                RequestMessage.MessageHolder holder = new RequestMessage.MessageHolder();
                holder.message = (RequestMessage.Message) message;
                post(holder);
            }
            else if (message instanceof RequestMessage.TextMessage_UpdateStatus)
                seen((RequestMessage.TextMessage_UpdateStatus) message);
            else if (message instanceof RequestMessage.DeleteMessage)
                delete((RequestMessage.DeleteMessage) message);
            else if (message instanceof RequestMessage.KickUser)
                kick((RequestMessage.KickUser) message);
            else if (message instanceof RequestMessage.ReportMessage)
                reports.add((RequestMessage.ReportMessage) message);
            else if (message instanceof RequestMessage.StopConsultation)
                stopConsultation(((RequestMessage.StopConsultation) message).peer);
            else if (message instanceof RequestMessage.Peer_UpdateStatus)
            {
                RequestMessage.Peer_UpdateStatus status = (RequestMessage.Peer_UpdateStatus) message;
                if (chats.contains(status.receiver.peer_id))
                    broadcast(status.receiver.peer_id, status, this);
            }
        }

        private void subscribe(RequestMessage.Peer peer)
        {
            RequestMessage.SubscribeToPeer_Response response = new RequestMessage.SubscribeToPeer_Response();
            response.peer = peer;
            response.response = mayJoin(peer.peer_id) ? "OK" : "Forbidden";
            send(response);
            if (!"OK".equals(response.response) || !chats.add(peer.peer_id))
                return;
            RequestMessage.UserListContainer members = new RequestMessage.UserListContainer();
            members.messages = new ArrayList<>();
            for (Connection other : connections)
                if (other.chats.contains(peer.peer_id) && other != this)
                    members.messages.add(entity(other.user));
            send(members);
            groupStatus(peer.peer_id, this, 1);
        }

        /**
         * Subscribed to the chat, or free to join it: a connection made again sends before it
         * subscribes again.
         */
        private boolean member(long chat)
        {
            return chats.contains(chat) || mayJoin(chat);
        }

        /** A public group, or a consultation chat of this user or of its instructor. */
        private boolean mayJoin(long chat)
        {
            try
            {
                PublicGroup group = Academy.group(backend, chat);
                return group.canJoin && (chat < 1000000L || chat % 1000000L == user.UserId || role(user) != 0);
            }
            catch (Backend.ApiError e)
            {
                return false;
            }
        }

        private void post(RequestMessage.MessageHolder holder)
        {
            RequestMessage.Message message = holder.message;
            long chat = message.peer.peer_id;
            // a stopped chat takes only its rating
            boolean rating = message instanceof RequestMessage.RateInlineServiceMessage;
            if (!member(chat) || stopped.contains(chat) && !rating || message.messageID.sender.peer_id != user.UserId)
                return;
            message.dateTime = System.currentTimeMillis();
            message.senderRole = role(user);
            holder.userData = new RequestMessage.UserData();
            holder.userData.nickname = user.User.Nickname != null ? user.User.Nickname : user.User.FirstName;
            holder.userData.mediaId = user.User.ProfilePic != null ? user.User.ProfilePic.MediaId : 0;
            if (holder.originMessages != null)
                for (RequestMessage.OriginMessage origin : holder.originMessages)
                {
                    origin.receivedMessageHolder = find(chat, origin.toSendMessageId);
                    origin.toSendMessageId = null;
                }
            if (rating)
                rate((RequestMessage.RateInlineServiceMessage) message);
            history.computeIfAbsent(chat, k -> new CopyOnWriteArrayList<>()).add(holder);
            broadcast(chat, holder, this);
        }

        private void rate(RequestMessage.RateInlineServiceMessage rating)
        {
            if (rating.rate < 1 || rating.rate > 5 || rating.rater == null || rating.rater.peer_id != user.UserId)
                return;
            ratings.put(rating.peer.peer_id, (int) rating.rate);
            // The request for a rating is answered: it leaves the history.
            List<RequestMessage.MessageHolder> list = history.getOrDefault(rating.peer.peer_id, Collections.emptyList());
            list.removeIf(h -> h.message instanceof RequestMessage.RateInlineServiceMessage && ((RequestMessage.RateInlineServiceMessage) h.message).rate == 0);
        }

        private void sendHistory(RequestMessage.Peer peer, RequestMessage.MessageID from, int flag)
        {
            if (!chats.contains(peer.peer_id))
                return;
            List<RequestMessage.MessageHolder> list = new ArrayList<>(history.getOrDefault(peer.peer_id, Collections.emptyList()));
            int at = from == null ? list.size() : indexOf(list, from);
            List<RequestMessage.MessageHolder> page;
            if (at < 0)
                page = Collections.emptyList();
            else if (flag == 2)
                page = list.subList(at + 1, Math.min(list.size(), at + 1 + HISTORY_PAGE));
            else
                page = list.subList(Math.max(0, at - HISTORY_PAGE), at);
            RequestMessage.MessageContainer container = new RequestMessage.MessageContainer();
            container.messages = new ArrayList<>(page);
            send(container);
        }

        private void seen(RequestMessage.TextMessage_UpdateStatus status)
        {
            RequestMessage.MessageHolder holder = find(status.peer.peer_id, status.messageID);
            if (holder == null || (status.status & 2) == 0 || holder.message.messageID.sender.peer_id == user.UserId)
                return;
            holder.message.flag |= 2;
            for (Connection other : connections)
                if (other.user.UserId == holder.message.messageID.sender.peer_id && other.chats.contains(status.peer.peer_id))
                    other.send(status);
        }

        private void delete(RequestMessage.DeleteMessage delete)
        {
            long chat = delete.peer.peer_id;
            RequestMessage.MessageHolder holder = find(chat, delete.messageID);
            if (holder == null || (holder.message.messageID.sender.peer_id != user.UserId && role(user) == 0))
                return;
            remove(delete.peer, holder);
        }

        private void kick(RequestMessage.KickUser kick)
        {
            long chat = kick.peer.peer_id;
            if (role(user) == 0 || !member(chat))
                return;
            if (kick instanceof RequestMessage.KickUserByMessage)
            {
                RequestMessage.MessageHolder holder = find(chat, ((RequestMessage.KickUserByMessage) kick).messageID);
                if (holder != null && holder.message.messageID.sender.peer_id == kick.kickedPeer.peer_id)
                    remove(kick.peer, holder);
            }
            RequestMessage.ServiceMessage notice = new RequestMessage.ServiceMessage();
            notice.peer = kick.peer;
            notice.kind = 1;
            UserProfile kicked = backend.user(kick.kickedPeer.peer_id);
            String name = kicked != null && kicked.User.Nickname != null ? kicked.User.Nickname : String.valueOf(kick.kickedPeer.peer_id);
            notice.stringMessage = name + " از گفتگو بیرون گذاشته شد.";
            RequestMessage.KickUser answer = new RequestMessage.KickUser();
            answer.peer = kick.peer;
            answer.kickedPeer = kick.kickedPeer;
            answer.kickServiceMessage = notice;
            broadcast(chat, answer, null);
            boolean everywhere = kick instanceof RequestMessage.PowerKickUser;
            for (Connection other : connections)
                if (other.user.UserId == kick.kickedPeer.peer_id)
                    for (long left : everywhere ? new ArrayList<>(other.chats) : Collections.singletonList(chat))
                        if (other.chats.remove(left))
                            groupStatus(left, other, 0);
        }

        /** Locks the chat and asks its user for a rating. */
        private void stopConsultation(RequestMessage.Peer peer)
        {
            long chat = peer.peer_id;
            if (chat < 1000000L || !member(chat) || !stopped.add(chat))
                return;
            RequestMessage.StopConsultation stop = new RequestMessage.StopConsultation();
            stop.peer = peer;
            broadcast(chat, stop, null);
            RequestMessage.RateInlineServiceMessage ask = new RequestMessage.RateInlineServiceMessage();
            ask.peer = peer;
            ask.messageID = new RequestMessage.MessageID();
            ask.messageID.random = backend.random.nextInt();
            ask.messageID.time = System.currentTimeMillis();
            ask.messageID.sender = new RequestMessage.Peer_Single();
            ask.messageID.sender.peer_id = user.UserId;
            ask.dateTime = ask.messageID.time;
            ask.message = "به این مشاوره امتیاز دهید.";
            ask.rater = new RequestMessage.Peer_Single();
            ask.rater.peer_id = chat % 1000000L;
            RequestMessage.MessageHolder holder = new RequestMessage.MessageHolder();
            holder.message = ask;
            holder.userData = new RequestMessage.UserData();
            holder.userData.nickname = user.User.Nickname;
            history.computeIfAbsent(chat, k -> new CopyOnWriteArrayList<>()).add(holder);
            broadcast(chat, holder, null);
        }
    }

    /** Takes a message out of its chat's history and tells the chat's members. */
    private void remove(RequestMessage.Peer peer, RequestMessage.MessageHolder holder)
    {
        history.get(peer.peer_id).remove(holder);
        RequestMessage.DeleteMessage delete = new RequestMessage.DeleteMessage();
        delete.peer = peer;
        delete.messageID = holder.message.messageID;
        broadcast(peer.peer_id, delete, null);
    }

    private void broadcast(long chat, MessageEntity message, Connection except)
    {
        for (Connection connection : connections)
            if (connection != except && connection.chats.contains(chat))
                connection.send(message);
    }

    /** Tells the chat's members that a member joined (flag 1) or left (flag 0). */
    private void groupStatus(long chat, Connection member, int flag)
    {
        RequestMessage.GroupUserStatus status = new RequestMessage.GroupUserStatus();
        status.receiver = new RequestMessage.Peer_PublicGroup();
        status.receiver.peer_id = chat;
        status.sender = new RequestMessage.Peer_Single();
        status.sender.peer_id = member.user.UserId;
        status.flag = flag;
        status.onlineCount = (int) online(chat);
        status.userEntity = entity(member.user);
        broadcast(chat, status, member);
    }

    private RequestMessage.UserEntity entity(UserProfile user)
    {
        int role = role(user);
        RequestMessage.UserEntity entity;
        if (role != 0)
        {
            RequestMessage.UserEntityWithRole withRole = new RequestMessage.UserEntityWithRole();
            withRole.roleType = role;
            entity = withRole;
        }
        else
            entity = new RequestMessage.UserEntity();
        entity.userId = user.UserId;
        entity.nickName = user.User.Nickname != null ? user.User.Nickname : user.User.FirstName;
        entity.PPID = user.User.ProfilePic != null ? user.User.ProfilePic.MediaId : 0;
        entity.date = System.currentTimeMillis();
        return entity;
    }

    /** Instructors are experts in every chat; other users have no role. */
    private int role(UserProfile user)
    {
        return Academy.isInstructor(backend, user.UserId) ? ROLE_EXPERT : 0;
    }

    private RequestMessage.MessageHolder find(long chat, RequestMessage.MessageID id)
    {
        List<RequestMessage.MessageHolder> list = history.getOrDefault(chat, Collections.emptyList());
        int at = indexOf(list, id);
        return at < 0 ? null : list.get(at);
    }

    private static int indexOf(List<RequestMessage.MessageHolder> list, RequestMessage.MessageID id)
    {
        for (int i = 0; i < list.size(); i++)
        {
            RequestMessage.MessageID other = list.get(i).message.messageID;
            if (id != null && other.random == id.random && other.time == id.time && other.sender.peer_id == id.sender.peer_id)
                return i;
        }
        return -1;
    }

    /** A packet framed as both sides frame it: marker, little-endian length, packet id, message. */
    public static byte[] frame(MessageEntity message, long packetId)
    {
        ByteBufferDesc measure = new ByteBufferDesc(true);
        message.serialize(measure);
        ByteBufferDesc body = new ByteBufferDesc(measure.length());
        message.serialize(body);
        return ByteBuffer.allocate(16 + measure.length()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(MARKER).putInt(8 + measure.length()).putLong(packetId).put(body.buffer.array()).array();
    }

    /** The body of the next frame, from its packet id on. */
    public static ByteBufferDesc readFrame(DataInputStream in) throws IOException
    {
        int marker = Integer.reverseBytes(in.readInt());
        if (marker != MARKER)
            throw new IOException("Not a frame");
        int length = Integer.reverseBytes(in.readInt());
        if (length < 12 || length > 5000000)
            throw new IOException("Bad frame length " + length);
        byte[] body = new byte[length];
        in.readFully(body);
        return new ByteBufferDesc(body);
    }
}
