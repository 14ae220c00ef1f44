/*
 * Builds an HttpRequest for each remote call. It joins a base address, chosen per RequestType by
 * the server manager, with an endpoint path and a URL-encoded query string. Most builders go
 * through createApplicationQuery, which puts the shared session parameters in prm ahead of the
 * call's own pairs; createQuery then writes the combined list as key=value pairs joined by '&'.
 * init fills prm from the current user session and the logged-out callback empties it, so init
 * must run after sign-in for authenticated calls to carry the session. A few requests, such as
 * verification, server time and intro data, skip prm and send only their own pairs.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.talnebex.manmamanam.content.common.Pair;
import com.talnebex.manmamanam.content.common.Util;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.common.tools.EntityUtils;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.IServerQueryBuilder;
import com.talnebex.manmamanam.content.model.RequestType;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Observes callbacks so that a logout can reset the shared parameters. The interface binds
 * HttpRequest as the type every query method returns.
 */
public class RemoteServerQueryBuilder implements IServerQueryBuilder<HttpRequest>, CallbackObserver {

    /**
     * Cast from the IServerManager given to the constructor; supplies the base URL for each
     * RequestType used below.
     */
    private final RemoteServerManager serverManager;
    /**
     * Session parameters copied to the front of every application query, in the order CMC, UserID,
     * SessionID, SessionSecret. The list is empty until init runs and becomes empty again after a
     * logout callback.
     */
    private final List<Pair<String, String>> prm = new ArrayList<>();

    /**
     * Throws ClassCastException unless the manager is a RemoteServerManager. Registering here
     * means a userLoggedOut event raised through CallbackCenter clears prm for this builder.
     */
    public RemoteServerQueryBuilder(IServerManager serverManager) {
        this.serverManager = (RemoteServerManager) serverManager;
        CallbackCenter.getInstance().registerObserver(CallbackCenter.userLoggedOut, this);
    }

    /**
     * Makes one pair per topic, all with the key "data", so the server receives a repeated
     * parameter. Two topics with Ids 3 and 7 become data=3&data=7 once createQuery joins them. An
     * empty list gives an empty array and adds no topic parameters.
     */
    private static Pair[] convertToHttpArray(List<IntroTopic> topics) {
        Pair[] keyValues = new Pair[topics.size()];
        for (int i = 0; i < topics.size(); i++) {
            keyValues[i] = Pair.of("data", topics.get(i).Id);
        }
        return keyValues;
    }

    /**
     * Rebuilds prm from UserConfig.currentUserSession, so a session with a user must exist.
     * Clearing first means a repeated call replaces the four entries rather than duplicating them.
     * CMC is sent as a hex string from Util.convertToHexString. The method is synchronized, so two
     * concurrent calls do not interleave their adds.
     */
    public synchronized void init() {
        prm.clear();
        prm.add(Pair.of("CMC", Util.convertToHexString(UserConfig.CMC)));
        prm.add(Pair.of("UserID", String.valueOf(UserConfig.currentUserSession.getUser().UserId)));
        prm.add(Pair.of("SessionID", String.valueOf(UserConfig.currentUserSession.getSessionID())));
        prm.add(Pair.of("SessionSecret", String.valueOf(UserConfig.currentUserSession.getSessionSecret())));
    }

    /**
     * Reacts only to the userLoggedOut key and ignores every other key. After the clear,
     * application queries carry just their own parameters until init is called again.
     */
    @Override
    public void callback(int key, Object... params) {
        if (key == CallbackCenter.userLoggedOut) {
            prm.clear();
        }
    }

    /**
     * The address ends in '?' so that appended pairs form a valid query string; every endpoint
     * below that takes parameters follows the same pattern.
     */
    @Override
    public HttpRequest serverMetaDataQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SERVER) + "/MetaData?");
    }


    /**
     * Built with createQuery and no pairs, so the URL needs no '?' and goes out as-is, without
     * session parameters.
     */
    public HttpRequest serverCurrentDateQuery() {
        return createQuery(serverManager.getServerURL(RequestType.SERVER) + "/Time");
    }

    /**
     * PhoneNumber is the prefix and the number joined with no separator; for example, prefix "44"
     * and number "7000" give "447000".
     */
    @Override
    public HttpRequest loginQuery(String phonePrefix, String phoneNumber, String verificationType, String supportedHandlers) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SIGN_IN) + "/RequestSignIn?", Pair.of("PhoneNumber", phonePrefix + phoneNumber), Pair.of("verification_type", verificationType), Pair.of("supportedHandlers", supportedHandlers));
    }

    /**
     * Hits the same SignOut endpoint as signOutQuery but sends only the session parameters, with
     * no LGN pair.
     */
    @Override
    public HttpRequest logoutQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SIGN_IN) + "/SignOut?");
    }

    @Override
    public HttpRequest getNotificationSettings() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SETTINGS) + "/GetNotificationSettings?");
    }

    @Override
    public HttpRequest updateNotificationSettings(NotificationType setting, boolean isEnabled) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SETTINGS) + "/SetNotifySetting?", Pair.of("type", setting.Name), Pair.of("isEnabled", String.valueOf(isEnabled)));
    }

    /**
     * The token sent is UserConfig.pushNotificationTokenPrefix followed by the given token, the
     * same DeviceToken form that verificationQuery uses.
     */
    @Override
    public HttpRequest updateDeviceToken(String deviceToken) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SETTINGS) + "/UpdateNotificationToken?", Pair.of("DeviceToken", UserConfig.pushNotificationTokenPrefix + deviceToken));
    }

    @Override
    public HttpRequest getNotificationTypes() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SETTINGS) + "/GetNotificationTypes?");
    }

    public HttpRequest revokeSubscription() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SETTINGS) + "/RevokeSubscription?");
    }

    public HttpRequest getSubscriptionInfo() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SETTINGS) + "/GetSubscriptionInfo?");
    }

    /**
     * The search text is URL-encoded in createQuery, so "a b" is sent as q=a+b after the session
     * parameters.
     */
    @Override
    public HttpRequest searchQuery(String text) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SEARCH) + "/?", Pair.of("q", text));
    }

    /**
     * LGN is "Androidv" followed by the version; for example, version "5.2" gives Androidv5.2.
     */
    @Override
    public HttpRequest signOutQuery(String version) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SIGN_IN) + "/SignOut?", Pair.of("LGN", "Androidv" + version));
    }

    /**
     * Uses createQuery rather than createApplicationQuery, so no prm values are added and CMC
     * comes from the cmc argument. When authHeaders is non-null it is sent as XAuthHeaders in
     * place of OTPC, and verificationCode is dropped. A null tokenId puts a null entry in the
     * list, which createQuery skips, so DeviceToken is left out.
     */
    @Override
    public HttpRequest verificationQuery(String phonePrefix, String phoneNumber, String verificationCode, byte[] cmc, String tokenId, String version, String authHeaders) {
        return createQuery(
                serverManager.getServerURL(RequestType.SIGN_IN) + "/RequestVerification?",
                Pair.of("PhoneNumber", phonePrefix + phoneNumber),
                authHeaders != null ? Pair.of("XAuthHeaders", authHeaders) : Pair.of("OTPC", verificationCode),
                Pair.of("CMC", Util.convertToHexString(cmc)),
                tokenId != null ? Pair.of("DeviceToken", UserConfig.pushNotificationTokenPrefix + tokenId) : null,
                Pair.of("LGN", "Androidv" + version)
        );
    }

    @Override
    public HttpRequest getContentQueryRelated(long id) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CONTENT) + "/GetContentRelateds?", Pair.of("id", String.valueOf(id)));
    }


    @Override
    public HttpRequest contentFeedForUserQuery(long lastId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CONTENT) + "/GetContentFeedForUser?", Pair.of("lastId", String.valueOf(lastId)));
    }

    /**
     * Sends the page's Id, and sends lastIndex under the key lastId.
     */
    @Override
    public HttpRequest contentListQuery(Page page, long lastIndex) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CONTENT) + "/GetPageContent?", Pair.of("Id", String.valueOf(page.Id)), Pair.of("lastId", String.valueOf(lastIndex)));
    }

    @Override
    public HttpRequest productFeedForUserQuery(long id) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SHOP) + "/ProductShowCase?", Pair.of("id", String.valueOf(id)));
    }

    @Override
    public HttpRequest getShopShowcaseQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SHOP) + "/Showcase?");
    }

    @Override
    public HttpRequest getShopBundleQuery(String data) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/GetBundle?",
                Pair.of("Id", String.valueOf(data)));
    }

    @Override
    public HttpRequest createProductInvoiceQuery(long productId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SHOP) + "/CreateProductInvoice?", Pair.of("productId", String.valueOf(productId)));
    }


    /**
     * Returns the media object's own URL unchanged; no server base and no session parameters are
     * added.
     */
    @Override
    public String mediaPath(Media queryExample) {
        return queryExample.getMediaUrl();
    }

    /**
     * Returns the bare EMOJI base URL, with no path or query appended.
     */
    @Override
    public String emojiesPath() {
        return serverManager.getServerURL(RequestType.EMOJI);
    }


    @Override
    public HttpRequest singleContentById(long id) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CONTENT) + "/GetSingleContentById?",
                Pair.of("Id", String.valueOf(id)));
    }

    public HttpRequest singleProductByIdQuery(long id) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SHOP) + "/GetProduct?",
                Pair.of("Id", String.valueOf(id)));
    }

    public HttpRequest getProductRelatedSectionsQuery(long id) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SHOP) + "/GetProductRelateds?",
                Pair.of("Id", String.valueOf(id)));
    }

    public HttpRequest getProductSpecs(long id) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.SHOP) + "/GetProductSpecs?",
                Pair.of("Id", String.valueOf(id)));
    }


    @Override
    public HttpRequest commentList(long id, long lastCommentId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/GetCommentList?", Pair.of("clid", String.valueOf(id)), Pair.of("lastId", String.valueOf(lastCommentId)));
    }

    @Override
    public HttpRequest replyList(long commentId, long lastCommentId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/GetReplyList?", Pair.of("CommentId", String.valueOf(commentId)), Pair.of("LastId", String.valueOf(lastCommentId)));
    }

    /**
     * Text passes through String.valueOf, so a null Text is sent as the literal text null.
     */
    @Override
    public HttpRequest sendComment(Comment commentItem) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/AddComment?",
                Pair.of("CLID", String.valueOf(commentItem.Id)),
                Pair.of("Text", String.valueOf(commentItem.Text)));
    }

    /**
     * Text is sent only when it is non-null and non-empty. Otherwise the request carries just CLID
     * and Rate, so a rating can go out on its own. Both branches use the same AddComment endpoint
     * as plain comments.
     */
    @Override
    public HttpRequest sendReview(Review commentItem) {
        HttpRequest httpRequest;
        if (commentItem.Text != null && !commentItem.Text.isEmpty())
            httpRequest = createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/AddComment?",
                    Pair.of("CLID", String.valueOf(commentItem.Id)),
                    Pair.of("Text", String.valueOf(commentItem.Text)),
                    Pair.of("Rate", String.valueOf(commentItem.Rate)));
        else
            httpRequest = createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/AddComment?",
                    Pair.of("CLID", String.valueOf(commentItem.Id)),
                    Pair.of("Rate", String.valueOf(commentItem.Rate)));
        return httpRequest;
    }

    /**
     * Uses the same AddComment endpoint as sendComment; the extra ReplyTo pair carries the target
     * comment's id.
     */
    @Override
    public HttpRequest sendReply(Comment commentItem, long targetCommentID) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/AddComment?",
                Pair.of("CLID", String.valueOf(commentItem.Id)),
                Pair.of("Text", String.valueOf(commentItem.Text)),
                Pair.of("ReplyTo", String.valueOf(targetCommentID)));
    }

    @Override
    public HttpRequest deleteCommentQuery(Comment comment) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/DeleteComment?", Pair.of("CommentId", String.valueOf(comment.Id)));
    }

    /**
     * Delegates to sendComment, so an edit is sent as the same AddComment request as a new
     * comment.
     */
    @Override
    public HttpRequest updateCommentQuery(Comment comment) {
        return sendComment(comment);
    }

    /**
     * Delegates to sendReview, which keeps its rule of leaving out empty text.
     */
    @Override
    public HttpRequest updateReviewQuery(Review review) {
        return sendReview(review);
    }

    @Override
    public HttpRequest reportCommentQuery(Comment comment) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/ReportComment?", Pair.of("CommentId", String.valueOf(comment.Id)));
    }

    @Override
    public HttpRequest getCommentQuery(long commentId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/GetComment?",
                Pair.of("id", String.valueOf(commentId)));
    }

    @Override
    public HttpRequest loadUserProfileQuery(long userID) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PROFILE) + "/GetProfile?",
                Pair.of("User", String.valueOf(userID)));
    }

    @Override
    public HttpRequest loadBasicUserQuery(long userID) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PROFILE) + "/GetBasicProfile?",
                Pair.of("User", String.valueOf(userID)));
    }

    @Override
    public HttpRequest uploadProfilePic() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PROFILE) + "/UpdateProfilePic?");
    }

    /**
     * queryByExample turns the profile into JSON, which is sent as one data value; createQuery
     * then URL-encodes it. If serialization fails, toJson returns null, and encodeQueryValue turns
     * that into the text null.
     */
    @Override
    public HttpRequest updateUserQuery(UserProfile user) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PROFILE) + "/UpdateProfile?", Pair.of("data", queryByExample(user)));
    }

    @Override
    public HttpRequest setProfilePic(long mediaId) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.PROFILE) + "/SetProfilePic?",
                Pair.of("mediaId", String.valueOf(mediaId)));
    }

    /**
     * LLID carries the given id; unlikeQuery sends the same key to the Unlike endpoint.
     */
    @Override
    public HttpRequest likeQuery(long llid) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/Like?",
                Pair.of("LLID", String.valueOf(llid)));
    }

    @Override
    public HttpRequest unlikeQuery(long llid) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PEOPLE_PARAM) + "/Unlike?",
                Pair.of("LLID", String.valueOf(llid)));
    }

    /**
     * pageId is boxed, so String.valueOf sends a null id as the text null.
     */
    @Override
    public HttpRequest subscribePageQuery(Long pageId) {

        return createApplicationQuery(
                serverManager.getServerURL(RequestType.PAGE) + "/Subscribe?",
                Pair.of("Id", String.valueOf(pageId)));
    }


    @Override
    public HttpRequest unsubscribePageQuery(Long pageId) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.PAGE) + "/UnSubscribe?",
                Pair.of("Id", String.valueOf(pageId)));
    }

    @Override
    public HttpRequest getPageCategoriesQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PAGE) + "/GetExploreData?");
    }

    @Override
    public HttpRequest getPageCategoryQuery(long pageCategoryId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PAGE) + "/GetCategory?",
                Pair.of("Id", String.valueOf(pageCategoryId)));
    }

    @Override
    public HttpRequest getPageProfileQuery(long pageId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PAGE) + "/GetPage?",
                Pair.of("Id", String.valueOf(pageId)));
    }

    /**
     * convertToHttpArray turns each topic into its own data pair, and these are appended after the
     * session parameters.
     */
    @Override
    public HttpRequest setIntroDataQuery(List<IntroTopic> introTopics) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.PAGE) + "/SetIntroData?", convertToHttpArray(introTopics));
    }

    /**
     * Uses createQuery, so no session parameters from prm are attached.
     */
    @Override
    public HttpRequest getIntroDataQuery() {
        return createQuery(
                serverManager.getServerURL(RequestType.PAGE) + "/GetIntroData?");
    }

    @Override
    public HttpRequest getPublicGroupCategoriesQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CHAT) + "/GetGroupCategories?");
    }

    @Override
    public HttpRequest getAcademySectionsQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/Showcase?");
    }

    @Override
    public HttpRequest getAcademyBundleQuery(String data) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/GetBundle?",
                Pair.of("Id", String.valueOf(data)));
    }

    @Override
    public HttpRequest getSingleGroupDataQuery(long groupId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CHAT) + "/GetGroup?", Pair.of("Id", String.valueOf(groupId)));
    }


    @Override
    public HttpRequest getZigorServersQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CHAT) + "/InitiateZigor?");
    }

    @Override
    public HttpRequest getInstructorQuery(Long id) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/GetInstructor?",
                Pair.of("Id", String.valueOf(id)));
    }

    @Override
    public HttpRequest getConsultationCallInfoQuery(long consultationId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/ConsultationCallInfo?",
                Pair.of("Id", String.valueOf(consultationId)));
    }

    @Override
    public HttpRequest getInstructorCallInfoQuery(long instructorId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/InstructorCallInfo?",
                Pair.of("Id", String.valueOf(instructorId)));
    }

    @Override
    public HttpRequest getConsultationChatInfoQuery(long consultationId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/ConsultationChatInfo?",
                Pair.of("Id", String.valueOf(consultationId)));
    }

    @Override
    public HttpRequest getInstructorChatInfoQuery(long instructorId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/InstructorChatInfo?",
                Pair.of("Id", String.valueOf(instructorId)));
    }

    @Override
    public HttpRequest requestToCallFromServerQuery(Long consultationId, String phoneNumber) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.ACADEMY) + "/RequestInstructorCall?",
                Pair.of("Id", String.valueOf(consultationId)),
                Pair.of("phoneNumber", String.valueOf(phoneNumber)));
    }

    @Override
    public HttpRequest getLoopbackActionQuery(String data) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.DynamoCase) + "/LoopbackAction?",
                Pair.of("data", data));
    }

    @Override
    public HttpRequest getDynamoShowcaseQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.DynamoCase) + "/Showcase?");
    }


    public HttpRequest getDynamoBundleQuery(String data) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.DynamoCase) + "/GetBundle?",
                Pair.of("Id", String.valueOf(data)));
    }


    /**
     * Sends the data argument under the key reference, together with otp.
     */
    public HttpRequest commitCBCQuery(String data, String otp) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.DynamoCase) + "/CommitCBC?",
                Pair.of("reference", data),
                Pair.of("otp", otp));
    }


    @Override
    public HttpRequest getPublicGroupCategoriesOnlineCountQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CHAT) + "/GetGroupCategoriesOnlineCount?");
    }

    @Override
    public HttpRequest getMediaUploadUriQuery(int mediaType) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CHAT) + "/CreateMedia?",
                Pair.of("type", String.valueOf(mediaType)));
    }

    /**
     * The GUID bytes are sent under guid as a hex string from Util.convertToHexString.
     */
    @Override
    public HttpRequest getMediaByIdQuery(long mediaId, byte[] mGUID) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.CHAT) + "/GetMedia?",
                Pair.of("id", String.valueOf(mediaId)),
                Pair.of("guid", String.valueOf(Util.convertToHexString(mGUID))));

    }

    /**
     * This HTTP builder has no form for packet messages, so every call throws
     * UnsupportedOperationException.
     */
    @Override
    public HttpRequest sendPacket(PacketMessage packet, byte[] iv, byte[] key) {
        throw new UnsupportedOperationException();
    }

    /**
     * A lastId of -1 leaves the lastId parameter out, so the request carries only the wallet id;
     * any other value is sent as lastId. lastId is unboxed for the comparison, so it must not be
     * null.
     */
    @Override
    public HttpRequest getTransactionHistoryQuery(Long walletId, Long lastId) {
        if (lastId != -1)
            return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/GetWalletsTransactions?",
                    Pair.of("id", String.valueOf(walletId)),
                    Pair.of("lastId", String.valueOf(lastId)));
        else
            return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/GetWalletsTransactions?",
                    Pair.of("id", String.valueOf(walletId)));
    }

    @Override
    public HttpRequest getMyWalletsQuery() {
        return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/GetMyWallets?");
    }

    /**
     * chargeCardId goes under the key id and walletId under its own key.
     */
    @Override
    public HttpRequest getChargeCardInvoiceQuery(Long walletId, Long chargeCardId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/ChargeCardInvoice?",
                Pair.of("walletId", String.valueOf(walletId)),
                Pair.of("id", String.valueOf(chargeCardId)));
    }

    @Override
    public HttpRequest getIncreaseCreditOptionsQuery(long walletId) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.WALLET) + "/GetChargeInfo?",
                Pair.of("id", String.valueOf(walletId)));
    }

    @Override
    public HttpRequest applyDiscountCodeQuery(long invoiceId, String voucherCode) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.WALLET) + "/ApplyDiscountOnInvoice?",
                Pair.of("id", String.valueOf(invoiceId)),
                Pair.of("discountCode", String.valueOf(voucherCode)));
    }

    /**
     * The charge code is sent under the key voucher.
     */
    @Override
    public HttpRequest applyCreditChargeCodeQuery(long walletId, String chargeCode) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/RedeemVoucher?",
                Pair.of("walletId", String.valueOf(walletId)),
                Pair.of("voucher", chargeCode));
    }

    @Override
    public HttpRequest getInvoiceCheckoutQuery(long invoiceId, long payGateId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/InvoiceCheckout?",
                Pair.of("id", String.valueOf(invoiceId)),
                Pair.of("payGateId", String.valueOf(payGateId)));
    }


    @Override
    public HttpRequest getCustomChargeInvoiceQuery(Long walletId, Long amount) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/CustomChargeInvoice?",
                Pair.of("walletId", String.valueOf(walletId)),
                Pair.of("chargeAmount", String.valueOf(amount)));
    }

    @Override
    public HttpRequest getInvoiceByIdQuery(long invoiceId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/GetInvoice?",
                Pair.of("id", String.valueOf(invoiceId)));
    }

    @Override
    public HttpRequest checkoutInvoiceFromWalletQuery(long invoiceId) {
        return createApplicationQuery(serverManager.getServerURL(RequestType.WALLET) + "/InvoiceCheckoutWallet?",
                Pair.of("id", String.valueOf(invoiceId)));
    }

    /**
     * Copies prm first, so the session parameters come before the call's own pairs and prm itself
     * is never changed. With prm holding its four entries, searchQuery("x") yields the base URL
     * plus "/?CMC=..&UserID=..&SessionID=..&SessionSecret=..&q=x". With prm empty, only the call's
     * pairs remain. A call with no extra pairs passes an empty array, which the length check
     * skips.
     */
    private HttpRequest createApplicationQuery(String address, Pair... keyValue) {
        List<Pair> list = new ArrayList<>();
        list.addAll(prm);
        if (keyValue != null && keyValue.length > 0) {
            list.addAll(Arrays.asList(keyValue));
        }
        return createQuery(address, list);
    }

    /**
     * Appends each non-null pair as key=value and puts '&' before every pair after index 0. When
     * pairs follow, the address is expected to end in '?'. Keys are added raw; only values are
     * URL-encoded. Null entries are skipped entirely, which is how optional parameters such as
     * DeviceToken get dropped.
     */
    private HttpRequest createQuery(String address, List<Pair> keyValue) {
        String query = address + "";
        for (int i = 0; i < keyValue.size(); i++) {
            Pair param = keyValue.get(i);
            if (param != null) {
                if (i > 0) query += "&";
                query += param.getKey() + "=" + encodeQueryValue(param.getValue());
            }
        }
        return HttpRequest.from(query);
    }

    /**
     * String.valueOf turns a null value into the text null before encoding. URLEncoder uses form
     * encoding, so a space becomes '+' and '&' becomes %26, which stops a value from splitting the
     * query. If UTF-8 is reported unsupported, the raw text is returned unencoded.
     */
    private static String encodeQueryValue(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Varargs form of createQuery. Arrays.asList wraps the array without copying it, and null
     * elements pass through to be skipped.
     */
    private HttpRequest createQuery(String address, Pair... keyValue) {
        return createQuery(address, Arrays.asList(keyValue));
    }

    private String queryByExample(UserProfile user) {
        return toJson(user);
    }

    /**
     * Configures a new ObjectMapper on each call. Date fields go through
     * EntityUtils.CustomJsonDateSerializer, and NON_DEFAULT inclusion leaves out properties that
     * hold default values such as null, zero or false. On JsonProcessingException it prints the
     * stack trace and returns null.
     */
    private String toJson(Object objectToSerialize) {
        String jsonInString = null;
        try {
            SimpleModule simpleModule = new SimpleModule();
            simpleModule.addSerializer(Date.class, new EntityUtils.CustomJsonDateSerializer());
            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(simpleModule);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
            jsonInString = mapper.writeValueAsString(objectToSerialize);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonInString;
    }

    /**
     * Produces the same JSON as toJson, then URL-encodes it. A null result from toJson is returned
     * as null without encoding, and if encoding throws, the unencoded JSON is returned.
     */
    public String serializeToJson(Object objectToSerialize) {
        String jsonInString = toJson(objectToSerialize);
        if (jsonInString != null) {
            try {
                jsonInString = URLEncoder.encode(jsonInString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return jsonInString;
    }

    /**
     * Sends content.PostId as Id; unBookmarkQuery does the same, so both calls name the same post.
     */
    @Override
    public HttpRequest bookmarkQuery(Content content) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.CONTENT) + "/Bookmark?",
                Pair.of("Id", String.valueOf(content.PostId)));
    }

    @Override
    public HttpRequest unBookmarkQuery(Content content) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.CONTENT) + "/UnBookmark?",
                Pair.of("Id", String.valueOf(content.PostId)));
    }

    /**
     * This paged call names its cursor lastIndex rather than lastId.
     */
    @Override
    public HttpRequest myBookmarksQuery(long lastIndex) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.CONTENT) + "/MyBookmarks?",
                Pair.of("lastIndex", String.valueOf(lastIndex)));
    }

    /**
     * Sends the child as JSON from toJson under childData; UpdateChildQuery builds the same shape.
     * Only encodeQueryValue encodes the JSON, so it is encoded once.
     */
    @Override
    public HttpRequest CreateChildQuery(Child child) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.CHILD) + "/CreateChild?",
                Pair.of("childData", toJson(child)));
    }

    /**
     * Only the id returned by getId() is sent.
     */
    @Override
    public HttpRequest DeleteChildQuery(Child child) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.CHILD) + "/DeleteChild?",
                Pair.of("id", String.valueOf(child.getId())));
    }

    @Override
    public HttpRequest GetMothersChildsQuery() {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.CHILD) + "/GetChilds?");
    }

    @Override
    public HttpRequest UpdateChildQuery(Child child) {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.CHILD) + "/UpdateChild?",
                Pair.of("childData", toJson(child)));
    }

    /**
     * Takes no arguments, so the request carries nothing beyond the prm session parameters, and
     * init must have run first.
     */
    public HttpRequest getMyScore() {
        return createApplicationQuery(
                serverManager.getServerURL(RequestType.PROFILE) + "/GetScore?");
    }
}
