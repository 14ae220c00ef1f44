package backend;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talnebex.manmamanam.content.common.Util;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.SendingOptions;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.common.widget.ItemList;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;
import com.talnebex.manmamanam.content.common.widget.ListItem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which cannot be had: the HTTP API that the app's services call
 * (paths and parameters as RemoteServerQueryBuilder builds them), on a loopback port. Every request
 * is a form POST; answers are the {isSuccessful, err, msg} envelope with the payload beside it,
 * written from the app's own entity classes. State is kept in memory, seeded from data.json, and
 * every answer is computed from the request and that state. Sign-in "sends" its one-time code by
 * printing it; billing answers unpaid, and only a test's own call (markPaid, addCredit, addVoucher,
 * subscribeBySms) changes that. Media and upload addresses point back at this server.
 */
public class Backend
{
    static final int NOT_AUTHENTICATED = 1, ACCESS_DENIED = 4, INVALID_OPERATION = 5, INVALID_ARGUMENTS = 7, INSUFFICIENT_FUNDS = 11, NOT_FOUND = 404;

    /** A refused request: its err code and message go into the envelope. */
    static class ApiError extends RuntimeException
    {
        final int err;

        ApiError(int err, String msg)
        {
            super(msg);
            this.err = err;
        }
    }

    /** One request: its form parameters and, when it carries a valid session, its user. */
    class Call
    {
        final Map<String, List<String>> params;
        final UserProfile user;
        final ObjectNode out = json.createObjectNode();

        Call(Map<String, List<String>> params, UserProfile user)
        {
            this.params = params;
            this.user = user;
        }

        String get(String key)
        {
            List<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String key)
        {
            List<String> values = params.get(key);
            return values == null ? new ArrayList<String>() : values;
        }

        String need(String key)
        {
            String value = get(key);
            if (value == null)
                throw new ApiError(INVALID_ARGUMENTS, key + " is missing");
            return value;
        }

        long id(String key)
        {
            try
            {
                return Long.parseLong(need(key));
            }
            catch (NumberFormatException e)
            {
                throw new ApiError(INVALID_ARGUMENTS, key + " is not a number");
            }
        }

        /** The signed-in user; err 1 without a session. */
        UserProfile user()
        {
            if (user == null)
                throw new ApiError(NOT_AUTHENTICATED, "Not authenticated");
            return user;
        }

        long userId()
        {
            return user == null ? 0 : user.UserId;
        }

        Call put(String key, Object value)
        {
            out.set(key, json.valueToTree(value));
            return this;
        }
    }

    interface Route
    {
        void handle(Call call) throws Exception;
    }

    static class Session
    {
        long userId, sessionId, sessionSecret;
    }

    public final String base;
    final ObjectMapper json;
    final Store store;
    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Paths whose answers need no session; a valid session that is sent still names the user. */
    private final Set<String> open = new HashSet<>();
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<Long, byte[]> files = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    private Chat chat;
    private Ntp ntp;

    private Backend(HttpServer http) throws IOException
    {
        this.http = http;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.json = mapper();
        try (InputStream in = Backend.class.getResourceAsStream("data.json"))
        {
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
            this.store = json.readValue(text, Store.class);
        }
        routes();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Starts on loopback ports, the HTTP API's and the chat server's; 0 takes a free one. The app
     * keeps the chat address it was handed, so a backend started again takes the same ports.
     */
    public static Backend start(int port, int chatPort) throws IOException
    {
        Backend backend = new Backend(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        backend.http.start();
        backend.chat = Chat.start(backend, chatPort);
        backend.ntp = Ntp.start();
        return backend;
    }

    public int port()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
        chat.stop();
        ntp.stop();
    }

    public Ntp ntp()
    {
        return ntp;
    }

    public Chat chat()
    {
        return chat;
    }

    //region The test's own calls
    /** The last one-time code "sent by SMS" to a phone number (prefix and number). */
    public String lastCode(String phoneNumber)
    {
        return codes.get(phoneNumber);
    }

    /** A session for a phone number, as signing in with its code gives. */
    public LoginResponse session(String phoneNumber)
    {
        return signIn(phoneNumber);
    }

    public void markPaid(long invoiceId)
    {
        Commerce.markPaid(this, invoiceId);
    }

    public void addCredit(long userId, long amount)
    {
        Commerce.credit(this, userId, amount, "Credit added by a test");
    }

    public void addVoucher(String voucher, long amount)
    {
        store.vouchers.put(voucher, amount);
    }

    /** A carrier SMS subscription, which no sign-in starts. */
    public void subscribeBySms(long userId)
    {
        store.smsSubscribers.add(userId);
    }

    public UserProfile user(long userId)
    {
        return store.users.get(userId);
    }
    //endregion

    //region Routes
    void route(String path, Route route)
    {
        routes.put(path, route);
    }

    void openRoute(String path, Route route)
    {
        routes.put(path, route);
        open.add(path);
    }

    private void routes()
    {
        openRoute("Server/Time", c -> c.put("dateTime", System.currentTimeMillis()));
        openRoute("Server/MetaData", c -> {
            c.out.setAll((ObjectNode) json.valueToTree(store.metaData));
            c.put("dateTime", System.currentTimeMillis());
        });
        openRoute("SignIn/RequestSignIn", this::requestSignIn);
        openRoute("SignIn/RequestVerification", this::requestVerification);
        route("SignIn/SignOut", c -> sessions.remove(Long.parseLong(c.need("SessionID"))));
        Content.routes(this);
        Commerce.routes(this);
        Academy.routes(this);
        Profile.routes(this);
    }

    /** The number as stored: after Iran's code 98 the app takes 09... and 9... as the same number. */
    private static String phoneNumber(Call c)
    {
        String phone = c.need("PhoneNumber");
        return phone.startsWith("980") ? "98" + phone.substring(3) : phone;
    }

    private void requestSignIn(Call c)
    {
        String phone = phoneNumber(c);
        if (!phone.matches("\\+?[0-9]{8,15}"))
            throw new ApiError(INVALID_ARGUMENTS, "شماره تلفن معتبر نیست.");
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        LoginResponse answer = new LoginResponse();
        answer.isSuccessful = true;
        answer.UserId = -1;
        answer.AuthMethod = 1;
        answer.verification_type = c.get("verification_type");
        c.out.setAll((ObjectNode) json.valueToTree(answer));
    }

    private void requestVerification(Call c)
    {
        String phone = phoneNumber(c);
        String code = c.need("OTPC");
        if (!code.equals(codes.get(phone)))
            throw new ApiError(INVALID_ARGUMENTS, "کد وارد شده اشتباه است.");
        codes.remove(phone);
        c.out.setAll((ObjectNode) json.valueToTree(signIn(phone)));
    }

    /** Opens a session for the phone's user, making the user on a first sign-in. */
    private LoginResponse signIn(String phone)
    {
        UserProfile user = null;
        for (UserProfile candidate : store.users.values())
        {
            if (candidate.ContactInfo != null && phone.equals(candidate.ContactInfo.PhoneNumber))
                user = candidate;
        }
        if (user == null)
            user = Profile.newUser(this, phone);
        Session session = new Session();
        session.userId = user.UserId;
        session.sessionId = random.nextLong() & Long.MAX_VALUE;
        session.sessionSecret = random.nextLong() & Long.MAX_VALUE;
        sessions.put(session.sessionId, session);
        LoginResponse answer = new LoginResponse();
        answer.isSuccessful = true;
        answer.UserId = user.UserId;
        answer.sessionId = session.sessionId;
        answer.sessionSecret = session.sessionSecret;
        answer.filledProfile = user.User.FirstName != null && !user.User.FirstName.isEmpty();
        return answer;
    }

    /** The user of a valid session, or null. */
    UserProfile sessionUser(long userId, long sessionId, long secret)
    {
        Session session = sessions.get(sessionId);
        return session != null && session.userId == userId && session.sessionSecret == secret ? store.users.get(userId) : null;
    }

    /** The user of a valid session (UserID, SessionID, SessionSecret), null for none, err 1 for a wrong one. */
    UserProfile session(String userId, String sessionId, String secret)
    {
        if (userId == null && sessionId == null)
            return null;
        try
        {
            Session session = sessions.get(Long.parseLong(sessionId));
            if (session != null && session.userId == Long.parseLong(userId) && session.sessionSecret == Long.parseLong(secret))
                return store.users.get(session.userId);
        }
        catch (NumberFormatException | NullPointerException e)
        {
            // falls through to the refusal
        }
        throw new ApiError(NOT_AUTHENTICATED, "Not authenticated");
    }
    //endregion

    //region HTTP
    private void serve(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring(1);
        try
        {
            if (path.startsWith("media/"))
            {
                media(exchange, Long.parseLong(path.substring(6).replaceAll("\\..*", "")));
                return;
            }
            if (path.equals("emoji_v7.zip"))
            {
                emojiPack(exchange);
                return;
            }
            if (path.startsWith("upload/"))
            {
                upload(exchange, Long.parseLong(path.substring(7)));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, List<String>> params = form(new String(body, StandardCharsets.UTF_8));
            String answer;
            try
            {
                if (path.endsWith("/") && path.length() > 1 && !routes.containsKey(path))
                    path = path.substring(0, path.length() - 1);
                Route route = routes.get(path);
                if (route == null)
                {
                    send(exchange, 404, "{\"isSuccessful\":false,\"err\":404,\"msg\":\"No such path\"}");
                    return;
                }
                UserProfile user;
                try
                {
                    user = session(first(params, "UserID"), first(params, "SessionID"), first(params, "SessionSecret"));
                }
                catch (ApiError e)
                {
                    // An open path answers a stale session as it answers no session.
                    if (!open.contains(path))
                        throw e;
                    user = null;
                }
                if (user == null && !open.contains(path))
                    throw new ApiError(NOT_AUTHENTICATED, "Not authenticated");
                Call call = new Call(params, user);
                call.out.put("isSuccessful", true).put("err", 0).put("msg", "");
                route.handle(call);
                answer = json.writeValueAsString(call.out);
            }
            catch (ApiError e)
            {
                ObjectNode out = json.createObjectNode();
                out.put("isSuccessful", false).put("err", e.err).put("msg", e.getMessage());
                answer = json.writeValueAsString(out);
            }
            send(exchange, 200, answer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(exchange, 500, "{\"isSuccessful\":false,\"err\":500,\"msg\":\"" + e + "\"}");
        }
    }

    private static String first(Map<String, List<String>> params, String key)
    {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    static Map<String, List<String>> form(String body) throws IOException
    {
        Map<String, List<String>> params = new LinkedHashMap<>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            params.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), k -> new ArrayList<>())
                    .add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /** A stored file, or for seed media a small solid image in a colour of its own. */
    private void media(HttpExchange exchange, long mediaId) throws IOException
    {
        byte[] bytes = files.get(mediaId);
        if (bytes == null)
        {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(Color.getHSBColor((mediaId * 0.137f) % 1f, 0.5f, 0.85f));
            graphics.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            bytes = png.toByteArray();
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            if (!"HEAD".equals(exchange.getRequestMethod()))
                out.write(bytes);
        }
    }

    /** The chat's emoji pack: the list of emoji the picker offers, one a line, in emoji.txt. */
    private void emojiPack(HttpExchange exchange) throws IOException
    {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip))
        {
            out.putNextEntry(new ZipEntry("emoji.txt"));
            out.write(String.join("\n", EMOJI).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody())
        {
            body.write(bytes);
        }
    }

    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22", "\uD83D\uDC4D",
            "\uD83D\uDE4F", "\u2764", "\uD83C\uDF38", "\uD83D\uDC76", "\uD83C\uDF7C"};

    /** Stores an upload for a media id handed out before: a multipart file part, or the raw body. */
    private void upload(HttpExchange exchange, long mediaId) throws IOException
    {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            body = multipartFile(body, type.substring(type.indexOf("boundary=") + 9));
        if (!store.pendingUploads.remove(mediaId))
        {
            send(exchange, 200, "{\"isSuccessful\":false,\"err\":404,\"msg\":\"Unknown upload\"}");
            return;
        }
        files.put(mediaId, body);
        send(exchange, 200, "{\"isSuccessful\":true,\"err\":0,\"msg\":\"\",\"mediaId\":" + mediaId + "}");
    }

    static byte[] multipartFile(byte[] body, String boundary)
    {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] closing = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, headerEnd, 0) + headerEnd.length;
        int end = indexOf(body, closing, start);
        return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
            {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A new media id whose upload is awaited, and its address. */
    Media newMedia(int type)
    {
        Media media = new Media();
        media.MediaId = store.nextId();
        media.Type = type;
        media.mGUID = new byte[16];
        random.nextBytes(media.mGUID);
        // the app names its cache file by the address's extension
        media.mediaUrl = base + "media/" + media.MediaId + (type == Media.TYPE_VIDEO ? ".mp4" : type == Media.TYPE_AUDIO ? ".mp3" : type == Media.TYPE_VOICE ? ".m4a" : ".jpg");
        media.tUrl = media.mediaUrl;
        store.media.put(media.MediaId, media);
        store.pendingUploads.add(media.MediaId);
        return media;
    }

    /** Members online in a chat group, as the chat socket server counts them. */
    long online(long groupId)
    {
        return chat.online(groupId);
    }

    int chatPort()
    {
        return chat.port();
    }

    String hex(byte[] bytes)
    {
        return Util.convertToHexString(bytes);
    }

    String uploadUri(Media media)
    {
        return base + "upload/" + media.MediaId;
    }
    //endregion

    //region JSON in the forms the app reads (see EntityUtils)
    /** GUIDs go out as hex; the app sends them back as hex or, inside JSON it writes, Base64. */
    abstract static class MediaForm
    {
        @JsonSerialize(using = HexSerializer.class)
        @JsonDeserialize(using = GuidDeserializer.class)
        public byte[] mGUID;
    }

    static class GuidDeserializer extends JsonDeserializer<byte[]>
    {
        private final EntityUtils.CustomGUIDDeserializer hex = new EntityUtils.CustomGUIDDeserializer();

        @Override
        public byte[] deserialize(JsonParser p, DeserializationContext ctxt) throws IOException
        {
            String text = p.getText();
            return text.replace("-", "").matches("[0-9a-fA-F]{32}") ? hex.deserialize(p, ctxt) : Base64.getDecoder().decode(text);
        }
    }

    static class HexSerializer extends JsonSerializer<byte[]>
    {
        @Override
        public void serialize(byte[] value, JsonGenerator gen, SerializerProvider serializers) throws IOException
        {
            gen.writeString(Util.convertToHexString(value));
        }
    }

    private static ObjectMapper mapper()
    {
        SimpleModule module = new SimpleModule();
        module.setMixInAnnotation(Media.class, MediaForm.class);
        module.addSerializer(ItemList.class, new JsonSerializer<ItemList>()
        {
            @Override
            public void serialize(ItemList value, JsonGenerator gen, SerializerProvider serializers) throws IOException
            {
                gen.writeStartObject();
                gen.writeNumberField("Type", value.Type);
                gen.writeArrayFieldStart("List");
                for (Object item : value)
                    gen.writeObject((ListItem) item);
                gen.writeEndArray();
                gen.writeEndObject();
            }
        });
        module.addSerializer(SendingOptions.class, new JsonSerializer<SendingOptions>()
        {
            @Override
            public void serialize(SendingOptions o, JsonGenerator gen, SerializerProvider serializers) throws IOException
            {
                boolean[] bits = {o.audio, o.video, o.text, o.image, o.sticker, o.emoji, o.link, o.location, o.file, o.voice, o.contact};
                gen.writeNumber(flags(bits));
            }
        });
        module.addSerializer(AllowActions.class, new JsonSerializer<AllowActions>()
        {
            @Override
            public void serialize(AllowActions a, JsonGenerator gen, SerializerProvider serializers) throws IOException
            {
                boolean[] bits = {a.copy, a.reply, a.forward, a.deleteSelfMessages, a.deleteOthersMessage, a.kickUsers, a.editSelfMessages, a.report, a.viewGroupUsers, a.powerKick, a.stopConsultation};
                gen.writeNumber(flags(bits));
            }
        });
        // Public fields only, under their exact names: getters would add lower-case twins.
        return new ObjectMapper().registerModule(module)
                .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
                .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
                .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    private static int flags(boolean[] bits)
    {
        int flags = 0;
        for (int i = 0; i < bits.length; i++)
            flags |= bits[i] ? 1 << i : 0;
        return flags;
    }

    <T> T copy(T value, Class<T> type)
    {
        return json.convertValue(json.valueToTree(value), type);
    }

    static User basic(UserProfile profile)
    {
        return profile == null ? null : profile.User;
    }
    //endregion
}
