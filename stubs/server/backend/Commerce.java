/*
 * Serves the wallet, invoice and shop routes from the backend's in-memory store. Each invoice has
 * one item with 9% tax added: an amount of 100000 gives a tax of 9000 and a final price of 109000.
 * A percent discount code recomputes every item, and the total is fixed for 15 minutes. An invoice
 * belongs to the user who created it, so another user's id reads as not found. Only product and
 * consultation invoices can be paid from the wallet, which debits the balance at once through
 * credit. A gateway checkout only returns the gate's action with {invoice} and {key} filled in.
 */
package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnebex.manmamanam.content.common.PaymentAction;
import com.talnebex.manmamanam.content.common.entity.CreditCard;
import com.talnebex.manmamanam.content.common.entity.CreditTransaction;
import com.talnebex.manmamanam.content.common.entity.Invoice;
import com.talnebex.manmamanam.content.common.entity.PayGateGroup;
import com.talnebex.manmamanam.content.common.entity.Price;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.Wallet;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.common.widget.ItemList;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.talnebex.manmamanam.content.common.widget.RowTopicListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import backend.Backend.ApiError;
import backend.Backend.Call;

/**
 * Part of the replacement backend: wallets, invoices and payment, and the shop. Billing answers
 * unpaid: a gateway checkout never pays, and only a test's own call marks an invoice paid or adds
 * credit or a voucher. Invoice item type 1 charges a wallet, type 2 buys a product.
 */
class Commerce
{
    static final long MIN_CHARGE = 10000, MAX_CHARGE = 5000000;
    static final int CHARGE = 1, PRODUCT = 2;

    static void routes(Backend b)
    {
        Store s = b.store;
        b.route("Wallet/GetMyWallets", c -> c.put("wallets", Collections.singletonList(wallet(b, c.user().UserId))));
        b.route("Wallet/GetWalletsTransactions", c -> {
            Wallet wallet = own(b, c, c.id("id"));
            long lastId = c.get("lastId") == null ? -1 : c.id("lastId");
            List<CreditTransaction> list = new ArrayList<>(s.transactions.getOrDefault(wallet.Id, Collections.emptyList()));
            Collections.reverse(list);
            c.put("transactions", list.stream().filter(t -> lastId <= 0 || t.Id < lastId).limit(Content.PAGE_SIZE).collect(Collectors.toList()));
        });
        b.route("Wallet/GetChargeInfo", c -> {
            own(b, c, c.id("id"));
            c.put("isCustomChargeAvailable", true).put("isRedeemCodeAvailable", true);
            c.put("minimumCustomCharge", MIN_CHARGE).put("maximumCustomCharge", MAX_CHARGE);
            c.put("chargeCards", s.chargeCards);
        });
        b.route("Wallet/ChargeCardInvoice", c -> {
            Wallet wallet = own(b, c, c.id("walletId"));
            long cardId = c.id("id");
            CreditCard card = s.chargeCards.stream().filter(x -> x.Id == cardId).findFirst()
                    .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such charge card"));
            invoiceAnswer(b, c, newInvoice(b, c, CHARGE, wallet.Id, card.Value, "افزایش اعتبار " + card.Credit + " ریال", false));
        });
        b.route("Wallet/CustomChargeInvoice", c -> {
            Wallet wallet = own(b, c, c.id("walletId"));
            long amount = c.id("chargeAmount");
            if (amount < MIN_CHARGE || amount > MAX_CHARGE)
                throw new ApiError(Backend.INVALID_ARGUMENTS, "مبلغ باید بین " + MIN_CHARGE + " و " + MAX_CHARGE + " ریال باشد.");
            invoiceAnswer(b, c, newInvoice(b, c, CHARGE, wallet.Id, amount, "افزایش اعتبار " + amount + " ریال", false));
        });
        b.route("Wallet/GetInvoice", c -> invoiceAnswer(b, c, invoice(b, c, c.id("id"))));
        b.route("Wallet/ApplyDiscountOnInvoice", c -> {
            Invoice invoice = invoice(b, c, c.id("id"));
            Integer percent = s.discountCodes.get(c.need("discountCode").trim().toUpperCase());
            if (percent == null)
                throw new ApiError(Backend.NOT_FOUND, "کد تخفیف معتبر نیست.");
            if (invoice.IsPaid)
                throw new ApiError(Backend.INVALID_OPERATION, "این صورتحساب پرداخت شده است.");
            for (Invoice.Item item : invoice.Items)
            {
                item.Discount = item.Amount * percent / 100;
                item.FinalPrice = item.Amount - item.Discount + item.Tax;
            }
            total(invoice);
            invoiceAnswer(b, c, invoice);
        });
        b.route("Wallet/RedeemVoucher", c -> {
            Wallet wallet = own(b, c, c.id("walletId"));
            String voucher = c.need("voucher").trim();
            Long amount = s.vouchers.get(voucher);
            if (amount == null || !s.usedVouchers.add(voucher))
                throw new ApiError(Backend.NOT_FOUND, "کد شارژ معتبر نیست.");
            CreditTransaction transaction = credit(b, c.user().UserId, amount, "شارژ با کد " + voucher);
            c.put("chargeAmount", amount).put("transactionId", transaction.Id).put("newBalance", wallet.Balance);
            c.out.put("msg", "اعتبار شما " + amount + " ریال افزایش یافت.");
        });
        b.route("Wallet/InvoiceCheckout", c -> {
            Invoice invoice = invoice(b, c, c.id("id"));
            long gateId = c.id("payGateId");
            PayGateGroup.PayGate gate = s.payGateGroups.stream().flatMap(g -> g.PayGates.stream())
                    .filter(g -> g.Id != null && g.Id == gateId).findFirst()
                    .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such pay gate"));
            if (!gate.IsAvailable)
                throw new ApiError(Backend.INVALID_OPERATION, gate.HintMessage);
            PaymentAction action = b.copy(gate.Action, PaymentAction.class);
            if (action.Parameter != null)
                action.Parameter = filled(action.Parameter, invoice);
            c.put("paymentAction", action);
        });
        b.route("Wallet/InvoiceCheckoutWallet", c -> {
            Invoice invoice = invoice(b, c, c.id("id"));
            if (invoice.IsPaid || invoice.WalletFixPrice == null)
                throw new ApiError(Backend.INVALID_OPERATION, "این صورتحساب از کیف پول پرداخت نمی‌شود.");
            Wallet wallet = wallet(b, c.user().UserId);
            if (wallet.Balance < invoice.WalletFixPrice)
                throw new ApiError(Backend.INSUFFICIENT_FUNDS, "اعتبار کافی نیست.");
            credit(b, c.user().UserId, -invoice.WalletFixPrice, "پرداخت صورتحساب " + invoice.Id);
            invoice.IsPaid = true;
            Invoice.Item item = invoice.Items.get(0);
            ClickAction action = new ClickAction();
            if (item.ItemType == PRODUCT)
            {
                action.Type = ClickAction.TYPE_OPEN_PRODUCT;
                action.Data = String.valueOf(item.ItemRefId);
            }
            else
            {
                action.Type = ClickAction.TYPE_OPEN_PRIVATE_CLASS;
                action.Context = Academy.consultationGroup(b, c.user().UserId, s.chatInfos.stream()
                        .filter(i -> i.RefId == item.ItemRefId).findFirst().get());
            }
            c.put("action", action);
        });
        b.openRoute("Shop/ProductShowCase", c -> {
            long lastId = c.id("id");
            c.put("Posts", s.products.stream().sorted((x, y) -> Long.compare(y.Id, x.Id))
                    .filter(p -> lastId <= 0 || p.Id < lastId).limit(Content.PAGE_SIZE)
                    .map(p -> product(b, c, p)).collect(Collectors.toList()));
        });
        b.openRoute("Shop/Showcase", c -> c.put("sections", s.showcases.get("Shop")));
        b.openRoute("Shop/GetProduct", c -> c.put("product", product(b, c, product(b, c.id("Id")))));
        b.openRoute("Shop/GetProductSpecs", c -> c.put("specifications", product(b, c.id("Id")).Specifications));
        b.openRoute("Shop/GetProductRelateds", c -> {
            Product of = product(b, c.id("Id"));
            List<RowTopicListItem> items = new ArrayList<>();
            for (Product p : s.products)
            {
                if (p.Id == of.Id || Collections.disjoint(labels(p), labels(of)))
                    continue;
                RowTopicListItem item = new RowTopicListItem();
                item.Title = p.Title;
                item.Description = p.Description;
                item.Cover = p.Media != null && !p.Media.isEmpty() ? p.Media.get(0) : null;
                item.Action = new ClickAction();
                item.Action.Type = ClickAction.TYPE_OPEN_PRODUCT;
                item.Action.Data = String.valueOf(p.Id);
                items.add(item);
            }
            ListSection<RowTopicListItem> section = new ListSection<>();
            section.Title = "محصولات مرتبط";
            section.Items = new ItemList<>(ItemList.TYPE_ROW_TOPIC, items);
            c.put("title", of.Title).put("sections", Collections.singletonList(section));
        });
        b.route("Shop/CreateProductInvoice", c -> {
            Product product = product(b, c.id("productId"));
            if (!product.IsAvailable)
                throw new ApiError(Backend.INVALID_OPERATION, "این محصول موجود نیست.");
            Invoice invoice = newInvoice(b, c, PRODUCT, product.Id, product.Price.Price, product.Title, true);
            invoiceAnswer(b, c, invoice);
        });
    }

    //region Wallets
    static Wallet wallet(Backend b, long userId)
    {
        return b.store.wallets.computeIfAbsent(userId, id -> {
            Wallet wallet = new Wallet();
            wallet.Id = b.store.nextId();
            return wallet;
        });
    }

    /** The caller's wallet; id 0 names it when the app has none at hand. */
    private static Wallet own(Backend b, Call c, long walletId)
    {
        Wallet wallet = wallet(b, c.user().UserId);
        if (walletId != 0 && wallet.Id != walletId)
            throw new ApiError(Backend.ACCESS_DENIED, "این کیف پول از آن شما نیست.");
        return wallet;
    }

    static CreditTransaction credit(Backend b, long userId, long amount, String description)
    {
        Wallet wallet = wallet(b, userId);
        synchronized (wallet)
        {
            wallet.Balance += amount;
            CreditTransaction transaction = new CreditTransaction();
            transaction.Id = b.store.nextId();
            transaction.PayDate = new Date();
            transaction.Amount = Math.abs(amount);
            transaction.Type = amount >= 0 ? 1 : 2;
            transaction.NewBalance = wallet.Balance;
            transaction.Description = description;
            b.store.transactions.computeIfAbsent(wallet.Id, k -> Collections.synchronizedList(new ArrayList<>())).add(transaction);
            return transaction;
        }
    }
    //endregion

    //region Invoices
    private static Invoice newInvoice(Backend b, Call c, int type, long refId, long amount, String title, boolean payableFromWallet)
    {
        Invoice invoice = new Invoice();
        invoice.Id = b.store.nextId();
        invoice.InvoiceKey = UUID.randomUUID().toString();
        invoice.GenerationDate = System.currentTimeMillis() / 1000; // seconds, as the invoice screen reads it
        invoice.User = c.user().User;
        invoice.PriceUnit = "ریال";
        Invoice.Item item = new Invoice.Item();
        item.Id = b.store.nextId();
        item.ItemType = type;
        item.ItemRefId = refId;
        item.Amount = amount;
        item.Title = title;
        item.Tax = amount * 9 / 100;
        item.FinalPrice = item.Amount + item.Tax;
        invoice.Items = new ArrayList<>(Collections.singletonList(item));
        invoice.MoreInfo = new ArrayList<>();
        total(invoice);
        if (!payableFromWallet)
            invoice.WalletFixPrice = null;
        b.store.invoices.put(invoice.Id, invoice);
        b.store.invoiceWallets.put(invoice.Id, c.user().UserId);
        return invoice;
    }

    /** An invoice for a chat consultation (item type 3), payable from the wallet too. */
    static Invoice consultationInvoice(Backend b, Call c, com.talnebex.manmamanam.content.common.entity.CallInfo info)
    {
        return newInvoice(b, c, 3, info.RefId, info.Price != null ? info.Price.Price : 0, info.Title, true);
    }

    private static void total(Invoice invoice)
    {
        long total = 0;
        for (Invoice.Item item : invoice.Items)
        {
            total += item.FinalPrice;
            // the item's price as the invoice screen shows it: after the discount, and before it when there is one
            item.Pricing = new Price();
            item.Pricing.Price = (int) (item.Amount - item.Discount);
            item.Pricing.PriceNoDiscount = item.Discount > 0 ? item.Amount : null;
            item.Pricing.UnitName = invoice.PriceUnit;
        }
        invoice.FixedPrice = total;
        invoice.FixedPriceValidUntil = System.currentTimeMillis() / 1000 + 15 * 60;
        if (invoice.WalletFixPrice != null || invoice.Items.get(0).ItemType != CHARGE)
            invoice.WalletFixPrice = total;
    }

    private static Invoice invoice(Backend b, Call c, long id)
    {
        Invoice invoice = b.store.invoices.get(id);
        if (invoice == null || b.store.invoiceWallets.get(id) != c.user().UserId)
            throw new ApiError(Backend.NOT_FOUND, "صورتحساب پیدا نشد.");
        return invoice;
    }

    /** The invoice with its pay gates, their parameters filled for it. */
    private static void invoiceAnswer(Backend b, Call c, Invoice invoice)
    {
        List<PayGateGroup> groups = new ArrayList<>();
        for (PayGateGroup group : b.store.payGateGroups)
        {
            PayGateGroup copy = b.copy(group, PayGateGroup.class);
            for (PayGateGroup.PayGate gate : copy.PayGates)
                if (gate.Action != null && gate.Action.Parameter != null)
                    gate.Action.Parameter = filled(gate.Action.Parameter, invoice);
            groups.add(copy);
        }
        c.put("invoice", invoice).put("payGateGroups", groups);
    }

    private static String filled(String parameter, Invoice invoice)
    {
        return parameter.replace("{invoice}", String.valueOf(invoice.Id)).replace("{key}", invoice.InvoiceKey);
    }

    /** The test's own call: the invoice is paid, as a gateway would report. */
    static void markPaid(Backend b, long invoiceId)
    {
        Invoice invoice = b.store.invoices.get(invoiceId);
        if (invoice == null || invoice.IsPaid)
            return;
        invoice.IsPaid = true;
        Invoice.Item item = invoice.Items.get(0);
        if (item.ItemType == CHARGE)
            credit(b, b.store.invoiceWallets.get(invoiceId), item.Amount, "افزایش اعتبار، صورتحساب " + invoiceId);
    }
    //endregion

    /** What this user has paid for, as one section of rows that open it. */
    static List<ListSection> purchased(Backend b, Call c)
    {
        List<RowTopicListItem> items = new ArrayList<>();
        for (Invoice invoice : b.store.invoices.values())
        {
            Invoice.Item item = invoice.Items.get(0);
            if (!invoice.IsPaid || item.ItemType == CHARGE || b.store.invoiceWallets.get(invoice.Id) != c.user().UserId)
                continue;
            RowTopicListItem row = new RowTopicListItem();
            row.Title = item.Title;
            row.Description = invoice.FixedPrice + " " + invoice.PriceUnit;
            row.Action = new ClickAction();
            row.Action.Type = item.ItemType == PRODUCT ? ClickAction.TYPE_OPEN_PRODUCT : ClickAction.TYPE_OPEN_INSTRUCTOR_CHAT;
            row.Action.Data = String.valueOf(item.ItemRefId);
            items.add(row);
        }
        ListSection<RowTopicListItem> section = new ListSection<>();
        section.Title = "خریدها";
        section.Items = new ItemList<>(ItemList.TYPE_ROW_TOPIC, items);
        return Collections.singletonList(section);
    }

    //region Products
    private static Product product(Backend b, long id)
    {
        return b.store.products.stream().filter(p -> p.Id == id).findFirst()
                .orElseThrow(() -> new ApiError(Backend.NOT_FOUND, "No such product: " + id));
    }

    private static List<String> labels(Product product)
    {
        List<String> labels = new ArrayList<>();
        if (product.Tags != null)
            for (Product.ProductTag tag : product.Tags)
                labels.add(tag.Label);
        return labels;
    }

    /** A product as this user sees it: liked or not, and its reviews. */
    private static ObjectNode product(Backend b, Call c, Product product)
    {
        ObjectNode node = b.json.valueToTree(product);
        node.put("IsLiked", b.store.likes.getOrDefault(product.LLID, Collections.emptySet()).contains(c.userId()));
        if (product.Reviews != null)
            node.set("Reviews", reviews(b, c, product.Reviews.CLID));
        return node;
    }

    /** Count, a histogram of rates 1 to 5, the latest reviews and this user's own. */
    static ObjectNode reviews(Backend b, Call c, long clid)
    {
        List<Review> reviews = b.store.comments.getOrDefault(clid, Collections.emptyList()).stream()
                .filter(x -> x instanceof Review).map(x -> (Review) x).collect(Collectors.toList());
        int[] rates = new int[5];
        Review own = null;
        for (Review review : reviews)
        {
            rates[review.Rate - 1]++;
            if (b.store.commentOwners.getOrDefault(review.Id, -1L) == c.userId())
                own = review;
        }
        ObjectNode node = b.json.createObjectNode();
        node.put("CLID", clid).put("Count", reviews.size()).put("CanReview", c.user != null && own == null);
        node.set("Rates", b.json.valueToTree(rates));
        node.set("UserComment", b.json.valueToTree(own));
        ArrayNode latest = node.putArray("Reviews");
        for (int i = reviews.size() - 1; i >= 0 && latest.size() < 3; i--)
            latest.add(b.json.valueToTree(reviews.get(i)));
        return node;
    }
    //endregion
}
