/*
 * Builds requests for the local server type, keeping the LocalServerManager it was created with
 * and answering the IServerQueryBuilder methods. Every method except setIntroDataQuery and
 * getIntroDataQuery throws UnsupportedOperationException before reading its arguments, so a
 * request routed here fails at the call site instead of yielding a query object. The two
 * intro-data methods return null, which callers must treat as "no query" rather than as an error.
 */
package com.talnebex.manmamanam.content.model.server.local;

import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.IServerQueryBuilder;
import com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage;

import java.util.List;

public class LocalServerQueryBuilder implements IServerQueryBuilder<Object>
{
	/**
	 * Stored as the concrete LocalServerManager so the cast is done once, at construction; with no
	 * modifier, other classes in this package can also reach it.
	 */
	LocalServerManager serverManager;
	
	/**
	 * Casts the given IServerManager to LocalServerManager, so passing any other implementation
	 * throws ClassCastException, while null passes the cast and is stored as null.
	 * LocalServerManager hands itself in from its own field initializer.
	 */
	public LocalServerQueryBuilder(IServerManager serverManager)
	{
		this.serverManager=(LocalServerManager) serverManager;
	}
	/**
	 * Throws without reading the phone numbers, app key or handler list, so no login can go
	 * through the local server.
	 */
	@Override
	public String loginQuery(String reverseMobileNumber, String phoneNumber, String appKey, String clientSupportedHandlers)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object serverMetaDataQuery()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object signOutQuery(String userId)
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * The smsHash array and the token are never read or kept, since the method throws first.
	 */
	@Override
	public String verificationQuery(String reverseMobileNumber, String phoneNumber, String code, byte[] smsHash, String name, String avatar, String token)
	{
		throw new UnsupportedOperationException();
	}
	

	@Override
	public String contentFeedForUserQuery(long last_id)
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * The Page example is not dereferenced before the throw, so even a null example gives
	 * UnsupportedOperationException, not NullPointerException.
	 */
	@Override
	public Object contentListQuery(Page example, long last_id)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object productFeedForUserQuery(long last_id)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getShopShowcaseQuery()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getShopBundleQuery(String bundleKey)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object createProductInvoiceQuery(long userId)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws instead of building a path, so media paths cannot be resolved through this builder.
	 */
	@Override
	public String mediaPath(Media media)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String emojiesPath()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String singleContentById(long contentId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String commentList(long contentId, long startId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object replyList(long commentId, long startId)
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * The comment-related methods from here through getCommentQuery all throw, whichever Comment
	 * or Review they receive.
	 */
	@Override
	public String sendComment(Comment comment)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object sendReview(Review comment)
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public String sendReply(Comment comment, long commentReplyID)
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public Object updateCommentQuery(Comment comment)
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public Object updateReviewQuery(Review review)
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public Object deleteCommentQuery(Comment comment)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object reportCommentQuery(Comment comment)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getCommentQuery(long commentId)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The profile queries from here through setProfilePic throw whatever the user id is, including
	 * zero or negative ids.
	 */
	@Override
	public String loadUserProfileQuery(long userId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String loadBasicUserQuery(long userId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String uploadProfilePic()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public String updateUserQuery(UserProfile user)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String setProfilePic(long userId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String likeQuery(long lCLId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String unlikeQuery(long lCLId)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The boxed pageId is never unboxed, so a null id still ends in UnsupportedOperationException.
	 */
	@Override
	public Object subscribePageQuery(Long pageId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object unsubscribePageQuery(Long pageId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getPageCategoriesQuery()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * The bookmark queries throw without touching the Content, so bookmarking cannot be done
	 * against the local server.
	 */
	@Override
	public Object bookmarkQuery(Content content)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object unBookmarkQuery(Content content)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object myBookmarksQuery(long lastId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getPageCategoryQuery(long categoryId)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getPageProfileQuery(long pageId)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null without reading the list, so a null, empty or full list all give the same
	 * result and no exception, and callers get nothing to send.
	 */
	@Override
	public Object setIntroDataQuery(List<IntroTopic> introDataArrayList)
	{
		return null;
	}

	/**
	 * Like setIntroDataQuery, this returns null and does not consult the manager's database
	 * helper.
	 */
	@Override
	public Object getIntroDataQuery()
	{
		return null;
	}

	@Override
	public Object logoutQuery()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * isChecked is ignored along with the type, since the method throws before either is used.
	 */
	@Override
	public Object updateNotificationSettings(NotificationType notificationType, boolean isChecked) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object updateDeviceToken(String token) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getNotificationTypes() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object searchQuery(String searchQuery) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getContentQueryRelated(long id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getNotificationSettings() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws before the iv or key arrays are read, so no packet is built or encrypted here.
	 */
	@Override
	public Object sendPacket(PacketMessage packetMessage, byte[] iv, byte[] key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getPublicGroupCategoriesQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getAcademySectionsQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getAcademyBundleQuery(String bundleKey) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getPublicGroupCategoriesOnlineCountQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getSingleGroupDataQuery(long groupId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The server, instructor and consultation queries from here through
	 * requestToCallFromServerQuery all throw, whatever id is passed.
	 */
	@Override
	public Object getZigorServersQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getInstructorQuery(Long instructorId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getConsultationCallInfoQuery(long consultationId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getConsultationChatInfoQuery(long consultationId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getInstructorCallInfoQuery(long consultationId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getInstructorChatInfoQuery(long consultationId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object requestToCallFromServerQuery(Long instructorId,String from) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The action string is not inspected, so no action name, null included, changes the outcome.
	 */
	@Override
	public Object getLoopbackActionQuery(String action) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getDynamoShowcaseQuery() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The four Child methods (create, delete, list and update) all throw and leave the Child
	 * argument unread.
	 */
	@Override
	public Object CreateChildQuery(Child exmple) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object DeleteChildQuery(Child example) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object GetMothersChildsQuery() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object UpdateChildQuery(Child example) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getMediaUploadUriQuery(int mediaType) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The mGUID array is not read, so its length and content do not affect the outcome.
	 */
	@Override
	public Object getMediaByIdQuery(long id, byte[] mGUID) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The wallet, invoice and charge queries from here to the end all throw, so no payment step
	 * can be built for the local server.
	 */
	@Override
	public Object applyCreditChargeCodeQuery(long walletId, String chargeCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getInvoiceCheckoutQuery(long invoiceId, long paymentGatewayId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * walletId and creditToIncreaseChange are boxed but never unboxed, so null values raise no
	 * NullPointerException before the UnsupportedOperationException.
	 */
	@Override
	public Object getCustomChargeInvoiceQuery(Long walletId, Long creditToIncreaseChange) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getInvoiceByIdQuery(long invoiceId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object checkoutInvoiceFromWalletQuery(long invoiceId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object applyDiscountCodeQuery(long invoiceId, String invoiceCode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getIncreaseCreditOptionsQuery(long walletId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getChargeCardInvoiceQuery(Long walletId, Long cardId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getTransactionHistoryQuery(Long walletId, Long lastId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Takes no input and throws, like the other wallet queries above it.
	 */
	@Override
	public Object getMyWalletsQuery() {
		throw new UnsupportedOperationException();
	}


}
