package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.CallInfo;
import com.talnebex.manmamanam.content.common.entity.ChatInfo;
import com.talnebex.manmamanam.content.common.entity.Consultation;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;
import com.talnebex.manmamanam.content.common.entity.PublicGroup;
import com.talnebex.manmamanam.content.common.entity.PublicGroupsCategory;
import com.talnebex.manmamanam.content.common.entity.SendingOptions;
import com.talnebex.manmamanam.content.common.entity.TimeTable;
import com.talnebex.manmamanam.content.common.entity.ZigorServer;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.ListSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.Backend.ApiError;
import backend.Backend.Call;

/**
 * Part of the replacement backend: the academy and the home showcase (Dynamo), instructors and
 * their phone and chat consultations, and chat over HTTP (servers, groups, media slots). A
 * consultation chat is a group of its own for each user and consultation, opened once it is paid.
 */
class Academy
{
    static void routes(Backend b)
    {
        Store s = b.store;
        b.openRoute("Dynamo/Showcase", c -> c.put("sections", s.showcases.get("Dynamo")));
        b.openRoute("Dynamo/GetBundle", c -> bundle(b, c));
        b.openRoute("Academy/Showcase", c -> c.put("sections", asSeenBy(b, c, s.showcases.get("Academy"))));
        b.openRoute("Academy/GetBundle", c -> bundle(b, c));
        b.route("Dynamo/LoopbackAction", c -> c.put("action", loopback(b, c, c.need("data"))));
        // Every code is refused here once both fields are present, whereas the real confirmation
        // step accepts a correct code.
        b.route("Dynamo/CommitCBC", c -> {
            c.need("reference");
            c.need("otp");
            throw new ApiError(Backend.INVALID_ARGUMENTS, "کد تأیید پذیرفته نشد.");
        });
        b.openRoute("Academy/GetInstructor", c -> {
            Instructor instructor = instructor(b, c.id("Id"));
            ObjectNode node = b.json.valueToTree(instructor);
            if (instructor.Reviews != null)
                node.set("Reviews", Commerce.reviews(b, c, instructor.Reviews.CLID));
            c.put("instructor", node);
        });
        b.openRoute("Academy/ConsultationCallInfo", c -> c.put("consultationCallInfo", forCaller(b, c, phoneCall(b, c.id("Id")))));
        b.openRoute("Academy/InstructorCallInfo", c -> c.put("instructorCallInfoes",
                ofInstructor(b, s.phoneCalls, c.id("Id")).stream().map(call -> forCaller(b, c, call)).collect(Collectors.toList())));
        b.route("Academy/ConsultationChatInfo", c -> c.put("consultationChatInfo", chatInfo(b, c, c.id("Id"))));
        b.route("Academy/InstructorChatInfo", c -> {
            List<ChatInfo> list = new ArrayList<>();
            for (ChatInfo info : ofInstructor(b, s.chatInfos, c.id("Id")))
                list.add(chatInfo(b, c, info.RefId));
            c.put("instructorChatInfo", list);
        });
        b.route("Academy/RequestInstructorCall", c -> {
            PhoneCallInfo call = phoneCall(b, c.id("Id"));
            String phone = c.need("phoneNumber");
            if (!phone.matches("\\+?[0-9]{8,15}"))
                throw new ApiError(Backend.INVALID_OPERATION, "شماره تلفن معتبر نیست.");
            if (!call.CanCall || !TimeTable.isOpen(call.TimeTable, System.currentTimeMillis()))
                throw new ApiError(Backend.INVALID_OPERATION, "مشاور اکنون در دسترس نیست.");
            long price = call.Price != null ? call.Price.Price : 0;
            if (Commerce.wallet(b, c.user().UserId).Balance < price)
                throw new ApiError(Backend.INSUFFICIENT_FUNDS, "اعتبار کافی نیست.");
            if (price > 0)
                Commerce.credit(b, c.user().UserId, -price, call.Title);
            Store.setOf(s.callRequests, call.RefId).add(c.user().UserId);
            c.out.put("msg", "درخواست تماس ثبت شد؛ مشاور با شماره " + phone + " تماس می‌گیرد.");
        });
        // Always one server, on the loopback address at this backend's chat port, whereas the real
        // service names chat servers that the device can reach.
        b.route("Chat/InitiateZigor", c -> {
            ZigorServer server = new ZigorServer();
            server.Address = "127.0.0.1";
            server.Port = b.chatPort();
            c.put("Servers", Collections.singletonList(server));
        });
        b.route("Chat/GetGroupCategories", c -> {
            List<PublicGroupsCategory> categories = new ArrayList<>();
            for (PublicGroupsCategory category : s.groupCategories)
            {
                PublicGroupsCategory copy = b.copy(category, PublicGroupsCategory.class);
                copy.OnlineUsers = 0;
                for (PublicGroup group : copy.Groups)
                {
                    asSeenBy(b, c, group);
                    group.OnlineUsers = (int) b.online(group.Id);
                    copy.OnlineUsers += group.OnlineUsers;
                }
                categories.add(copy);
            }
            c.put("groupCategories", categories);
        });
        b.route("Chat/GetGroupCategoriesOnlineCount", c -> {
            Map<Long, Long> counts = new LinkedHashMap<>();
            for (PublicGroupsCategory category : s.groupCategories)
                counts.put(category.Id, category.Groups.stream().mapToLong(g -> b.online(g.Id)).sum());
            c.put("categoriesOnlineInfo", counts);
        });
        b.route("Chat/GetGroup", c -> c.put("group", asSeenBy(b, c, group(b, c.id("Id")))));
        b.route("Chat/CreateMedia", c -> {
            int type = (int) c.id("type");
            if (type != 1 && type != 2 && type != 64)
                throw new ApiError(Backend.INVALID_ARGUMENTS, "Media type must be 1, 2 or 64");
            Media media = b.newMedia(type);
            c.put("media", media).put("uploadUri", b.uploadUri(media));
        });
        b.route("Chat/GetMedia", c -> {
            Media media = s.media.get(c.id("id"));
            if (media == null || !b.hex(media.mGUID).equals(c.need("guid")))
                throw new ApiError(Backend.NOT_FOUND, "No such media");
            c.put("media", media);
        });
    }

    private static void bundle(Backend b, Call c)
    {
        if ("Purchased".equals(c.need("Id")))
        {
            c.put("title", "خریدهای من").put("sections", Commerce.purchased(b, c));
            return;
        }
        Store.Bundle bundle = b.store.bundles.get(c.need("Id"));
        if (bundle == null)
            throw new ApiError(Backend.NOT_FOUND, "No such bundle: " + c.get("Id"));
        c.out.setAll((ObjectNode) b.json.valueToTree(bundle));
    }

    static boolean isInstructor(Backend b, long userId)
    {
        return b.store.instructors.stream().anyMatch(i -> i.Profile.UserId == userId);
    }

    /**
     * What an instructor, an expert in every group, may do beside the group's own allowances:
     * delete others' messages, kick, see the members and kick from every group (AllowActions bits).
     */
    private static final int INSTRUCTOR_ACTIONS = 1 << 4 | 1 << 5 | 1 << 8 | 1 << 9;

    private static PublicGroup asSeenBy(Backend b, Call c, PublicGroup group)
    {
        if (group.Id < 1000000L && isInstructor(b, c.userId()))
            group.AllowActions = AllowActions.from(b.json.valueToTree(group.AllowActions).asInt() | INSTRUCTOR_ACTIONS);
        return group;
    }

    /** Showcase sections whose group actions carry the groups as this user sees them. */
    private static ArrayNode asSeenBy(Backend b, Call c, List<ListSection> sections)
    {
        ArrayNode tree = b.json.valueToTree(sections);
        if (isInstructor(b, c.userId()))
            for (JsonNode action : tree.findValues("Action"))
                if (action.path("Type").asInt() == ClickAction.TYPE_GROUP && action.path("Context").has("AllowActions"))
                    ((ObjectNode) action.get("Context")).put("AllowActions", action.get("Context").get("AllowActions").asInt() | INSTRUCTOR_ACTIONS);
        return tree;
    }

    private static Instructor instructor(Backend b, long userId)
    {
        return b.store.instructors.stream().filter(i -> i.Profile.UserId == userId).findFirst()
                .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such instructor: " + userId));
    }

    /** The calls or chats of an instructor's consultations. */
    private static <T extends CallInfo> List<T> ofInstructor(Backend b, List<T> infos, long instructorId)
    {
        Instructor instructor = instructor(b, instructorId);
        List<Long> ids = new ArrayList<>();
        for (List<Consultation> list : Arrays.asList(instructor.Consultations, instructor.ChatConsultations))
            if (list != null)
                for (Consultation consultation : list)
                    ids.add(consultation.Id);
        return infos.stream().filter(i -> ids.contains(i.RefId)).collect(Collectors.toList());
    }

    private static PhoneCallInfo phoneCall(Backend b, long consultationId)
    {
        return b.store.phoneCalls.stream().filter(p -> p.RefId == consultationId).findFirst()
                .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such consultation: " + consultationId));
    }

    /** A call costs its price at once: the caller's balance gives its full time, or none. */
    private static PhoneCallInfo forCaller(Backend b, Call c, PhoneCallInfo call)
    {
        PhoneCallInfo copy = b.copy(call, PhoneCallInfo.class);
        long price = call.Price != null ? call.Price.Price : 0;
        long balance = c.user != null ? Commerce.wallet(b, c.userId()).Balance : 0;
        copy.MaxCallTime = price == 0 || balance >= price ? call.MaxCallTime : 0;
        return copy;
    }

    private static ChatInfo chatInfo(Backend b, Call c, long consultationId)
    {
        ChatInfo info = b.store.chatInfos.stream().filter(p -> p.RefId == consultationId).findFirst()
                .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such consultation: " + consultationId));
        ChatInfo copy = b.copy(info, ChatInfo.class);
        copy.IsPurchased = paid(b, c, consultationId);
        return copy;
    }

    /** Whether this user has a paid invoice for the consultation (invoice item type 3). */
    private static boolean paid(Backend b, Call c, long consultationId)
    {
        return b.store.invoices.values().stream().anyMatch(i -> i.IsPaid
                && b.store.invoiceWallets.get(i.Id) == c.userId()
                && i.Items.get(0).ItemType == 3 && i.Items.get(0).ItemRefId == consultationId);
    }

    /**
     * "SingleChatConsultation:id" opens the consultation chat once it is paid, and its invoice
     * before that; other data names an action of the seed.
     */
    private static ClickAction loopback(Backend b, Call c, String data)
    {
        if (data.startsWith("SingleChatConsultation:"))
        {
            long consultationId = Long.parseLong(data.substring(data.indexOf(':') + 1));
            ChatInfo info = chatInfo(b, c, consultationId);
            ClickAction action = new ClickAction();
            if (!info.IsPurchased)
            {
                action.Type = ClickAction.TYPE_OPEN_INVOICE;
                action.Data = String.valueOf(Commerce.consultationInvoice(b, c, info).Id);
                return action;
            }
            action.Type = ClickAction.TYPE_OPEN_PRIVATE_CLASS;
            action.Context = consultationGroup(b, c.userId(), info);
            return action;
        }
        ClickAction action = b.store.loopbackActions.get(data);
        if (action == null)
            throw new ApiError(Backend.NOT_FOUND, "No such action: " + data);
        return action;
    }

    /** The chat of one user's consultation: a group with its own id, open for text and media. */
    static PublicGroup consultationGroup(Backend b, long userId, CallInfo info)
    {
        PublicGroup group = new PublicGroup();
        group.Id = 1000000L * info.RefId + userId;
        group.Name = info.Title;
        group.Description = info.Hint;
        group.canJoin = true;
        group.SendingOptions = SendingOptions.from(SendingOptions.TEXT_FLAG | SendingOptions.IMAGE_FLAG | SendingOptions.VIDEO_FLAG | SendingOptions.VOICE_FLAG);
        group.AllowActions = AllowActions.from(0x7FF & ~(1 << 5) & ~(1 << 9));
        return group;
    }

    static PublicGroup group(Backend b, long id)
    {
        for (PublicGroupsCategory category : b.store.groupCategories)
            for (PublicGroup group : category.Groups)
                if (group.Id == id)
                {
                    PublicGroup copy = b.copy(group, PublicGroup.class);
                    copy.OnlineUsers = (int) b.online(id);
                    return copy;
                }
        for (ChatInfo info : b.store.chatInfos)
            if (id / 1000000L == info.RefId)
                return consultationGroup(b, id % 1000000L, info);
        throw new ApiError(Backend.NOT_FOUND, "No such group: " + id);
    }
}
