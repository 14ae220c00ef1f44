/*
 * Declares the query builders a server manager exposes through getQueryBuilder. Each method turns
 * its arguments, such as ids, entities, credentials or pages, into a request of the
 * implementation's type T. The requests cover user management, content and comments, pages,
 * notifications, children, chat, wallets and invoices, academy, shop and socket packets. Only
 * mediaPath and emojiesPath differ: they return a String instead.
 */
package com.talnebex.manmamanam.content.model;

import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface IServerQueryBuilder<T> {

    T getIntroDataQuery();

    /**
     * Counterpart of getIntroDataQuery that carries a list of IntroTopic entries.
     */
    T setIntroDataQuery(List<IntroTopic> askedTags);

    //region - User Management
    T signOutQuery(String uuidToRegister);

    T loginQuery(String username, String password, String uuidToRegister, String deviceType);

    /**
     * Takes the same username, password, uuidToRegister and deviceType as loginQuery, plus a
     * verification code, raw data bytes and lastName.
     */
    T verificationQuery(String username, String password, String verificationCode, byte[] data, String lastName, String uuidToRegister, String deviceType);

    T updateDeviceToken(String deviceToken);
    //endregion

    //region Content(Cloud)
    String mediaPath(Media media);

    String emojiesPath();

    /**
     * Takes a Page together with an id, whereas commentList takes an id and a page size as a plain
     * long.
     */
    T contentListQuery(Page requestPage, long id);
    T contentFeedForUserQuery(long id);
    T productFeedForUserQuery(long id);
    T sendReply(Comment comment, long parentId);
    T getCommentQuery(long commentId);
    T replyList(long contentId, long commentId);
    T getMediaUploadUriQuery(int mediaCount);
    T updateCommentQuery(Comment comment);
    T deleteCommentQuery(Comment comment);
    T reportCommentQuery(Comment comment);
    T sendComment(Comment comment);
    T getMediaByIdQuery(long mediaId, byte[] secret);
    T commentList(long id, long requestPageSize);
    T likeQuery(long contentId);
    T unlikeQuery(long contentId);
    T getContentQueryRelated(long contentId);
    T singleContentById(long contentId);
    /**
     * Takes the whole Content object despite the parameter name, so callers need the entity and
     * not just its id.
     */
    T bookmarkQuery(Content contentId);
    T unBookmarkQuery(Content contentId);
    //endregion Content(Cloud)

    //region - User

    T getPageProfileQuery(long pageId);

    T loadUserProfileQuery(long userID);

    T loadBasicUserQuery(long userId);

    /**
     * Takes a boxed Long, so unlike the long-taking methods it compiles with a null argument.
     */
    T subscribePageQuery(Long pageId);
    T unsubscribePageQuery(Long pageId);

    T updateUserQuery(UserProfile userProfile);

    /**
     * Takes no arguments, unlike setProfilePic, which takes a long id.
     */
    T uploadProfilePic();

    T setProfilePic(long id);
    //endregion


    T getPublicGroupCategoriesQuery();
    T getPublicGroupCategoriesOnlineCountQuery();
    T getPageCategoriesQuery();
    T getPageCategoryQuery(long categoryId);

    T getSingleGroupDataQuery(long pageId);

    T serverMetaDataQuery();

    //region - Notifications
    T getNotificationTypes();

    T getNotificationSettings();

    T updateNotificationSettings(NotificationType notificationType, boolean isEnable);
    //endregion

    //region - zigor
    T searchQuery(String query);
    T getZigorServersQuery();

    T sendReview(Review review);
    T updateReviewQuery(Review review);
    T myBookmarksQuery(long id);
    //endregion

    //region - Child
    T GetMothersChildsQuery();
    T CreateChildQuery(Child child);
    T UpdateChildQuery(Child child);
    T DeleteChildQuery(Child child);
    //endregion

    //region - Chat
    T getInstructorQuery(Long pageId);
    T requestToCallFromServerQuery(Long pageId, String mobileNumber);

    T getConsultationChatInfoQuery(long pageId);
    T getConsultationCallInfoQuery(long pageId);
    T getInstructorChatInfoQuery(long pageId);
    T getInstructorCallInfoQuery(long pageId);
    //endregion

    //region - Wallet
    T getMyWalletsQuery();
    /**
     * Wallet queries mix boxed Long and primitive long parameters; only the boxed ones accept null
     * at compile time.
     */
    T getChargeCardInvoiceQuery(Long mobileNumber, Long walletCode);
    T getCustomChargeInvoiceQuery(Long amount, Long walletCode);
    T getInvoiceByIdQuery(long invoiceId);
    T getInvoiceCheckoutQuery(long invoiceId, long paymentGatewayId);
    T applyDiscountCodeQuery(long invoiceId, String invoiceCode);
    T applyCreditChargeCodeQuery(long invoiceId, String invoiceCode);
    T checkoutInvoiceFromWalletQuery(long invoiceId);
    T getTransactionHistoryQuery(Long walletCode, Long dateFrom);
    T getIncreaseCreditOptionsQuery(long invoiceId);
    //endregion

    T createProductInvoiceQuery(long productId);

    //region - Academy
    T getAcademySectionsQuery();
    T getAcademyBundleQuery(String bundleId);
    //endregion Academy

    T getShopShowcaseQuery();
    T getShopBundleQuery(String bundleId);

    T getDynamoShowcaseQuery();

    T logoutQuery();

    /**
     * For socket communication
     */
    T sendPacket(PacketMessage messageObj, byte[] message, byte[] packetEncKey) throws NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeySpecException;

    T getLoopbackActionQuery(String loopbackUrl);

}
