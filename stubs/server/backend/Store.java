package backend;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talnebex.manmamanam.content.common.ServerMetaData;
import com.talnebex.manmamanam.content.common.entity.ChatInfo;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.CreditCard;
import com.talnebex.manmamanam.content.common.entity.CreditTransaction;
import com.talnebex.manmamanam.content.common.entity.Instructor;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.PageCategory;
import com.talnebex.manmamanam.content.common.entity.PageProfile;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.common.entity.PhoneCallInfo;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.entity.PublicGroupsCategory;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.common.entity.Wallet;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.ListSection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the replacement backend: its state. The seed fields are read from data.json (in the JSON
 * forms the app reads); the rest is what users do while it runs.
 */
public class Store
{
    /** A bundle as /Academy/GetBundle answers it. */
    public static class Bundle
    {
        public String title;
        public String description;
        public String shareInfo;
        public Media cover;
        public List<ListSection> sections;
    }

    //region Seed
    public Map<Long, UserProfile> users = new ConcurrentHashMap<>();
    public List<Page> pages = new ArrayList<>();
    public List<Content> posts = new ArrayList<>();
    public List<PageCategory> pageCategories = new ArrayList<>();
    public Map<Long, PageProfile> pageProfiles = new LinkedHashMap<>();
    public List<IntroTopic> introTopics = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public Map<String, List<ListSection>> showcases = new LinkedHashMap<>();
    public Map<String, Bundle> bundles = new LinkedHashMap<>();
    public List<Instructor> instructors = new ArrayList<>();
    public List<PhoneCallInfo> phoneCalls = new ArrayList<>();
    public List<ChatInfo> chatInfos = new ArrayList<>();
    public List<PublicGroupsCategory> groupCategories = new ArrayList<>();
    public List<CreditCard> chargeCards = new ArrayList<>();
    public List<PayGateGroup> payGateGroups = new ArrayList<>();
    public Map<String, Integer> discountCodes = new LinkedHashMap<>();
    public List<NotificationType> notificationTypes = new ArrayList<>();
    public Map<String, ClickAction> loopbackActions = new LinkedHashMap<>();
    public ServerMetaData metaData;
    //endregion

    //region What users do
    @JsonIgnore final AtomicLong ids = new AtomicLong(100000);
    @JsonIgnore final Map<Long, Media> media = new ConcurrentHashMap<>();
    @JsonIgnore final Set<Long> pendingUploads = ConcurrentHashMap.newKeySet();
    @JsonIgnore final Map<Long, List<Comment>> comments = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Integer, List<Comment>> replies = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Integer, Long> commentOwners = new ConcurrentHashMap<>();
    @JsonIgnore final Set<Integer> reportedComments = ConcurrentHashMap.newKeySet();
    @JsonIgnore final Map<Long, Set<Long>> likes = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, Set<Long>> bookmarks = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, Set<Long>> subscriptions = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, List<Long>> introChoices = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, Map<String, Boolean>> notifySettings = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, String> pushTokens = new ConcurrentHashMap<>();
    @JsonIgnore final Set<Long> smsSubscribers = ConcurrentHashMap.newKeySet();
    @JsonIgnore final Map<Long, Wallet> wallets = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, List<CreditTransaction>> transactions = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, Invoice> invoices = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, Long> invoiceWallets = new ConcurrentHashMap<>();
    @JsonIgnore final Map<String, Long> vouchers = new ConcurrentHashMap<>();
    @JsonIgnore final Set<String> usedVouchers = ConcurrentHashMap.newKeySet();
    @JsonIgnore final Map<Long, Child> children = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, Long> scores = new ConcurrentHashMap<>();
    @JsonIgnore final Map<Long, Set<Long>> callRequests = new ConcurrentHashMap<>();
    //endregion

    long nextId()
    {
        return ids.incrementAndGet();
    }

    static <K, V> Set<V> setOf(Map<K, Set<V>> map, K key)
    {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }
}
