/*
 * Registers routes on Backend that read and change the shared Store: post feeds, bookmarks, likes,
 * comments, replies and reviews, page subscriptions and categories, search, notification settings
 * and SMS subscription state. Every list of posts goes through posts(), which sorts by descending
 * PostId, keeps only those below lastId and takes at most PAGE_SIZE. post() then adds this
 * caller's like count, liked and bookmarked flags and page subscription. Top-level comments are
 * kept in Store.comments keyed by CLID, and replies in Store.replies keyed by their parent
 * comment's Id, while Store.commentOwners records each writer. shown() builds per-caller copies of
 * comments, walking their reply trees recursively.
 */
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.CommentConfig;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.NotificationSetting;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PageCategory;
import com.talnebex.manmamanam.content.common.entity.PageProfile;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.SubscriptionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import backend.Backend.ApiError;
import backend.Backend.Call;

/**
 * Part of the replacement backend: posts, likes, bookmarks, comments and reviews, pages, search and
 * settings.
 */
class Content
{
    static final int PAGE_SIZE = 10;
    /** The app takes a page of fewer than 20 comments as the last. */
    static final int COMMENT_PAGE_SIZE = 20;

    static void routes(Backend b)
    {
        Store s = b.store;
        b.openRoute("Content/GetContentFeedForUser", c -> c.put("Posts", posts(b, c, feed(b, c), c.id("lastId"))));
        b.openRoute("Content/GetPageContent", c -> {
            long pageId = c.id("Id");
            c.put("Posts", posts(b, c, s.posts.stream().filter(p -> p.Page != null && p.Page.Id == pageId).collect(Collectors.toList()), c.id("lastId")));
        });
        b.openRoute("Content/GetSingleContentById", c -> c.put("Post", post(b, c, find(b, c.id("Id")))));
        b.openRoute("Content/GetContentRelateds", c -> {
            com.talnebex.manmamanam.content.common.entity.Content of = find(b, c.id("id"));
            List<com.talnebex.manmamanam.content.common.entity.Content> related = s.posts.stream()
                    .filter(p -> p.PostId != of.PostId && p.Page != null && of.Page != null && p.Page.Id == of.Page.Id)
                    .collect(Collectors.toList());
            c.put("Posts", posts(b, c, related, -1));
        });
        b.route("Content/Bookmark", c -> Store.setOf(s.bookmarks, c.user().UserId).add(find(b, c.id("Id")).PostId));
        b.route("Content/UnBookmark", c -> Store.setOf(s.bookmarks, c.user().UserId).remove(c.id("Id")));
        b.route("Content/MyBookmarks", c -> {
            List<com.talnebex.manmamanam.content.common.entity.Content> marked = new ArrayList<>();
            for (long id : Store.setOf(s.bookmarks, c.userId()))
                marked.add(find(b, id));
            Collections.reverse(marked);
            c.put("Posts", posts(b, c, marked, -1));
        });
        b.route("PeopleParam/Like", c -> like(b, c, true));
        b.route("PeopleParam/Unlike", c -> like(b, c, false));
        b.openRoute("PeopleParam/GetCommentList", c -> c.put("outComments", page(b, c, s.comments.getOrDefault(c.id("clid"), Collections.emptyList()), c.id("lastId"))));
        b.openRoute("PeopleParam/GetReplyList", c -> c.put("outComments", page(b, c, s.replies.getOrDefault((int) c.id("CommentId"), Collections.emptyList()), c.id("LastId"))));
        b.openRoute("PeopleParam/GetComment", c -> c.put("comment", view(b, c, comment(b, (int) c.id("id")))));
        b.route("PeopleParam/AddComment", c -> addComment(b, c));
        b.route("PeopleParam/DeleteComment", c -> {
            Comment comment = comment(b, (int) c.id("CommentId"));
            if (s.commentOwners.get(comment.Id) != c.user().UserId)
                throw new ApiError(Backend.INVALID_OPERATION, "Only its writer may delete a comment.");
            for (List<Comment> list : s.comments.values())
                list.remove(comment);
            for (List<Comment> list : s.replies.values())
                if (list.remove(comment))
                    parentOf(b, list).ReplyCount--;
        });
        b.route("PeopleParam/ReportComment", c -> s.reportedComments.add(comment(b, (int) c.id("CommentId")).Id));
        b.route("Pages/Subscribe", c -> Store.setOf(s.subscriptions, c.user().UserId).add(page(b, c.id("Id")).Id));
        b.route("Pages/UnSubscribe", c -> Store.setOf(s.subscriptions, c.user().UserId).remove(page(b, c.id("Id")).Id));
        b.openRoute("Pages/GetExploreData", c -> {
            List<PageCategory> all = new ArrayList<>();
            for (PageCategory category : s.pageCategories)
                all.add(category(b, c, category));
            c.put("allCategories", all);
            c.put("featuredCategories", all.stream().filter(x -> x.isFeatured).collect(Collectors.toList()));
        });
        b.openRoute("Pages/GetCategory", c -> {
            long id = c.id("Id");
            PageCategory category = s.pageCategories.stream().filter(x -> x.Id == id).findFirst()
                    .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such category"));
            PageCategory full = category(b, c, category);
            PageCategory pages = b.copy(full, PageCategory.class), topics = b.copy(full, PageCategory.class);
            pages.Pages = full.Pages.stream().filter(p -> p.Type == 1).collect(Collectors.toList());
            topics.Pages = full.Pages.stream().filter(p -> p.Type == 2).collect(Collectors.toList());
            c.put("categoryPages", pages).put("categoryTopics", topics);
            c.put("featured", s.pageCategories.stream().filter(x -> x.isFeatured && x.Id != id).map(x -> category(b, c, x)).collect(Collectors.toList()));
        });
        b.openRoute("Pages/GetPage", c -> {
            Page page = page(b, c.id("Id"));
            PageProfile profile = b.copy(s.pageProfiles.getOrDefault(page.Id, new PageProfile()), PageProfile.class);
            profile.Page = withSubscription(b, c, page);
            c.put("PageProfile", profile);
        });
        b.openRoute("Pages/GetIntroData", c -> c.put("topics", s.introTopics));
        b.route("Pages/SetIntroData", c -> {
            List<Long> chosen = new ArrayList<>();
            for (String id : c.all("data"))
            {
                long topicId = Long.parseLong(id);
                if (s.introTopics.stream().noneMatch(t -> t.Id == topicId))
                    throw new ApiError(Backend.INVALID_ARGUMENTS, "No such topic: " + id);
                chosen.add(topicId);
            }
            s.introChoices.put(c.user().UserId, chosen);
        });
        b.openRoute("Search", c -> search(b, c));
        b.route("Settings/GetNotificationSettings", c -> c.put("notifySettings", notifySettings(b, c)));
        b.route("Settings/SetNotifySetting", c -> {
            String type = c.need("type");
            if (s.notificationTypes.stream().noneMatch(t -> t.Name.equals(type)))
                throw new ApiError(Backend.INVALID_ARGUMENTS, "No such notification type");
            s.notifySettings.computeIfAbsent(c.user().UserId, k -> new ConcurrentHashMap<>()).put(type, Boolean.parseBoolean(c.need("isEnabled")));
            c.put("notifySettings", notifySettings(b, c));
        });
        b.route("Settings/UpdateNotificationToken", c -> s.pushTokens.put(c.user().UserId, c.need("DeviceToken")));
        b.route("Settings/GetNotificationTypes", c -> c.put("notificationTypes", s.notificationTypes));
        b.route("Settings/RevokeSubscription", c -> {
            if (!s.smsSubscribers.remove(c.user().UserId))
                throw new ApiError(Backend.INVALID_OPERATION, "اشتراکی برای لغو وجود ندارد.");
        });
        b.route("Settings/GetSubscriptionInfo", c -> {
            SubscriptionInfo info = new SubscriptionInfo();
            info.IsSubscribed = s.smsSubscribers.contains(c.user().UserId);
            info.SubscriptionDetails = info.IsSubscribed ? "اشتراک فعال است." : "اشتراکی ندارید.";
            info.Hint = info.IsSubscribed ? "برای لغو اشتراک، گزینه لغو را بزنید." : "";
            c.put("subscriptionInfo", info);
        });
    }

    //region Posts
    private static List<com.talnebex.manmamanam.content.common.entity.Content> feed(Backend b, Call c)
    {
        Set<Long> subscribed = b.store.subscriptions.getOrDefault(c.userId(), Collections.emptySet());
        if (subscribed.isEmpty())
            return b.store.posts;
        return b.store.posts.stream().filter(p -> p.Page != null && subscribed.contains(p.Page.Id)).collect(Collectors.toList());
    }

    static com.talnebex.manmamanam.content.common.entity.Content find(Backend b, long postId)
    {
        return b.store.posts.stream().filter(p -> p.PostId == postId).findFirst()
                .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such post: " + postId));
    }

    /** Newest first, a page at a time after lastId (-1 or 0 for the first page). */
    private static ArrayNode posts(Backend b, Call c, List<com.talnebex.manmamanam.content.common.entity.Content> posts, long lastId)
    {
        ArrayNode out = b.json.createArrayNode();
        posts.stream().sorted((x, y) -> Long.compare(y.PostId, x.PostId))
                .filter(p -> lastId <= 0 || p.PostId < lastId).limit(PAGE_SIZE)
                .forEach(p -> out.add(post(b, c, p)));
        return out;
    }

    /** A post as this user sees it: likes, bookmark and the page's subscription. */
    private static ObjectNode post(Backend b, Call c, com.talnebex.manmamanam.content.common.entity.Content post)
    {
        ObjectNode node = b.json.valueToTree(post);
        Set<Long> likers = b.store.likes.getOrDefault(post.LLID, Collections.emptySet());
        int seeded = post.PeopleParam != null ? post.PeopleParam.LikeCount : 0;
        node.putObject("PeopleParam").put("LikeCount", seeded + likers.size());
        node.put("isLiked", likers.contains(c.userId()));
        node.put("isBookmarked", b.store.bookmarks.getOrDefault(c.userId(), Collections.emptySet()).contains(post.PostId));
        if (post.Page != null)
            node.set("Page", b.json.valueToTree(withSubscription(b, c, page(b, post.Page.Id))));
        // the posts here are free: every reader holds them (the app caches held posts)
        if (post.PurchaseInfo == null)
            node.putObject("PurchaseInfo").put("IsPurchased", true);
        return node;
    }

    private static void like(Backend b, Call c, boolean like)
    {
        long llid = c.id("LLID");
        boolean known = b.store.posts.stream().anyMatch(p -> p.LLID == llid) || b.store.products.stream().anyMatch(p -> p.LLID == llid);
        if (!known)
            throw new ApiError(Backend.NOT_FOUND, "Nothing to like: " + llid);
        Set<Long> likers = Store.setOf(b.store.likes, llid);
        if (like)
            likers.add(c.user().UserId);
        else
            likers.remove(c.user().UserId);
        c.put("likeCount", likers.size());
    }
    //endregion

    //region Comments
    private static Comment comment(Backend b, int id)
    {
        for (List<Comment> list : b.store.comments.values())
            for (Comment comment : list)
                if (comment.Id == id)
                    return comment;
        for (List<Comment> list : b.store.replies.values())
            for (Comment comment : list)
                if (comment.Id == id)
                    return comment;
        throw new ApiError(Backend.NOT_FOUND, "No such comment: " + id);
    }

    private static Comment parentOf(Backend b, List<Comment> replies)
    {
        for (Map.Entry<Integer, List<Comment>> entry : b.store.replies.entrySet())
            if (entry.getValue() == replies)
                return comment(b, entry.getKey());
        throw new ApiError(Backend.NOT_FOUND, "No parent");
    }

    /**
     * New comment (CLID of a post, product or instructor), review (with Rate), reply (with ReplyTo)
     * or, when CLID names the user's own comment, an edit of it.
     */
    private static void addComment(Backend b, Call c)
    {
        long clid = c.id("CLID");
        String text = c.get("Text");
        String rate = c.get("Rate");
        Long owner = clid <= Integer.MAX_VALUE ? b.store.commentOwners.get((int) clid) : null;
        if (owner != null)
        {
            if (owner != c.user().UserId)
                throw new ApiError(Backend.INVALID_OPERATION, "Only its writer may edit a comment.");
            Comment comment = comment(b, (int) clid);
            if (text != null)
                comment.Text = text;
            if (rate != null && comment instanceof Review)
                ((Review) comment).Rate = Integer.parseInt(rate);
            c.put("CommentId", comment.Id);
            return;
        }
        if (!commentable(b, clid))
            throw new ApiError(Backend.NOT_FOUND, "Nothing to comment on: " + clid);
        if ((text == null || text.trim().isEmpty()) && rate == null)
            throw new ApiError(Backend.INVALID_ARGUMENTS, "متن نظر خالی است.");
        Comment comment;
        if (rate != null)
        {
            Review review = new Review();
            review.Rate = Integer.parseInt(rate);
            if (review.Rate < 1 || review.Rate > 5)
                throw new ApiError(Backend.INVALID_ARGUMENTS, "Rate must be 1 to 5");
            comment = review;
        }
        else
            comment = new Comment();
        comment.Id = (int) b.store.nextId();
        comment.Text = text;
        comment.Date = new Date();
        comment.User = c.user().User;
        comment.Replies = new ArrayList<>();
        b.store.commentOwners.put(comment.Id, c.user().UserId);
        String replyTo = c.get("ReplyTo");
        if (replyTo != null)
        {
            Comment parent = comment(b, Integer.parseInt(replyTo));
            b.store.replies.computeIfAbsent(parent.Id, k -> Collections.synchronizedList(new ArrayList<>())).add(comment);
            parent.ReplyCount++;
        }
        else
            b.store.comments.computeIfAbsent(clid, k -> Collections.synchronizedList(new ArrayList<>())).add(comment);
        c.put("CommentId", comment.Id);
    }

    private static boolean commentable(Backend b, long clid)
    {
        return b.store.posts.stream().anyMatch(p -> p.CLID == clid)
                || b.store.products.stream().anyMatch(p -> p.Reviews != null && p.Reviews.CLID == clid)
                || b.store.instructors.stream().anyMatch(i -> i.Reviews != null && i.Reviews.CLID == clid);
    }

    private static ArrayNode page(Backend b, Call c, List<Comment> comments, long lastId)
    {
        ArrayNode out = b.json.createArrayNode();
        new ArrayList<>(comments).stream().sorted((x, y) -> Integer.compare(y.Id, x.Id))
                .filter(x -> lastId <= 0 || x.Id < lastId).limit(COMMENT_PAGE_SIZE)
                .forEach(x -> out.add(view(b, c, x)));
        return out;
    }

    private static ObjectNode view(Backend b, Call c, Comment comment)
    {
        return b.json.valueToTree(shown(b, c, comment));
    }

    /** A comment with its replies and what this user may do with each. */
    private static Comment shown(Backend b, Call c, Comment comment)
    {
        boolean own = b.store.commentOwners.getOrDefault(comment.Id, -1L) == c.userId();
        CommentConfig config = new CommentConfig();
        config.setIsDeletable(own);
        config.setIsEditable(own);
        config.setIsReplyEnable(c.user != null);
        config.setIsReportable(c.user != null && !own);
        Comment shown = comment instanceof Review ? new Review() : new Comment();
        shown.Id = comment.Id;
        shown.User = comment.User;
        shown.Date = comment.Date;
        shown.Text = comment.Text;
        shown.ReplyCount = comment.ReplyCount;
        shown.commentConfig = config;
        shown.Replies = new ArrayList<>();
        for (Comment reply : new ArrayList<>(b.store.replies.getOrDefault(comment.Id, Collections.emptyList())))
            shown.Replies.add(shown(b, c, reply));
        if (comment instanceof Review)
            ((Review) shown).Rate = ((Review) comment).Rate;
        return shown;
    }
    //endregion

    //region Pages
    static Page page(Backend b, long id)
    {
        return b.store.pages.stream().filter(p -> p.Id == id).findFirst()
                .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such page: " + id));
    }

    private static Page withSubscription(Backend b, Call c, Page page)
    {
        Page copy = b.copy(page, Page.class);
        copy.isSubscribed = b.store.subscriptions.getOrDefault(c.userId(), Collections.emptySet()).contains(page.Id);
        return copy;
    }

    private static PageCategory category(Backend b, Call c, PageCategory category)
    {
        PageCategory full = b.copy(category, PageCategory.class);
        full.Pages = new ArrayList<>();
        for (Page page : category.Pages)
            full.Pages.add(withSubscription(b, c, page(b, page.Id)));
        return full;
    }

    private static void search(Backend b, Call c)
    {
        String q = c.need("q").trim().toLowerCase();
        if (q.isEmpty())
            throw new ApiError(Backend.INVALID_ARGUMENTS, "عبارت جستجو خالی است.");
        List<Page> pages = new ArrayList<>(), topics = new ArrayList<>();
        for (Page page : b.store.pages)
        {
            if (contains(page.Name, q) || contains(page.Username, q))
                (page.Type == 2 ? topics : pages).add(withSubscription(b, c, page));
        }
        c.put("Pages", pages).put("Topics", topics);
        c.put("Posts", posts(b, c, b.store.posts.stream()
                .filter(p -> contains(p.Title, q) || contains(p.BriefDescription, q) || contains(p.Content, q))
                .collect(Collectors.toList()), -1));
    }

    private static boolean contains(String text, String q)
    {
        return text != null && text.toLowerCase().contains(q);
    }
    //endregion

    private static List<NotificationSetting> notifySettings(Backend b, Call c)
    {
        Map<String, Boolean> chosen = b.store.notifySettings.getOrDefault(c.user().UserId, Collections.emptyMap());
        List<NotificationSetting> settings = new ArrayList<>();
        for (NotificationType type : b.store.notificationTypes)
        {
            NotificationSetting setting = new NotificationSetting();
            setting.Type = type;
            setting.Enabled = chosen.getOrDefault(type.Name, true);
            settings.add(setting);
        }
        return settings;
    }
}
