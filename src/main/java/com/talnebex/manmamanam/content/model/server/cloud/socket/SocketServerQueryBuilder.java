/*
 * Turns a PacketMessage into a framed byte stream for the socket connection; every query and path
 * method from IServerQueryBuilder throws UnsupportedOperationException, so only the two sendPacket
 * overloads and sendInitEncryptPacket produce output. Each of these serializes the packet's
 * MessageEntity twice: once into a scratch stream whose length() sizes the real buffer, then again
 * into that buffer, so serialize must write the same bytes both times. Every frame starts with the
 * pseudo int and a length int. What follows is either the plain ID and message, AES ciphertext of
 * ID and message, or a clear ID and INIT_ENCRYPTION type followed by RSA ciphertext of the
 * message. The class has no fields, so calls share no state.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket;

import com.talnebex.manmamanam.content.common.Encryption;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.IntroTopic;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.NotificationType;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.model.IServerQueryBuilder;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.MessageEntity;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.RequestMessage;
import com.talnebex.manmamanam.content.model.server.cloud.socket.packet.StandardData;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import static com.talnebex.manmamanam.content.model.server.cloud.socket.PacketMessage.pseudo;

public class SocketServerQueryBuilder implements IServerQueryBuilder<StandardData>
{

    /**
     * Throws without reading anything, so calling it has no side effect; the caller gets an
     * unchecked UnsupportedOperationException with no message.
     */
    @Override
    public StandardData serverMetaDataQuery()
    {
        throw new UnsupportedOperationException();
    }


    /**
     * None of the arguments, including headers, are read or checked; null values make no
     * difference because the method throws before using them.
     */
    @Override
    public StandardData loginQuery(String countryCode, String phoneNo, String verificationType, String headers)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData logoutQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData signOutQuery(String recoveryPin)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The encryptedContent bytes and signature are not touched, so no encryption work happens on
     * this path.
     */
    @Override
    public StandardData verificationQuery(String code, String phoneNO, String countryCode, byte[] encryptedContent, String signature, String guid, String cmc)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData contentFeedForUserQuery(long lastContentId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData contentListQuery(Page page, long lastContentId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData productFeedForUserQuery(long lastContentId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getShopShowcaseQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getShopBundleQuery(String bundleId)
    {
        throw new UnsupportedOperationException();
    }


    @Override
    public StandardData createProductInvoiceQuery(long id)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Declared to return a String path rather than StandardData, yet it still throws, so no media
     * path can be built through this class; the same holds for emojiesPath below.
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
    public StandardData singleContentById(long id)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData commentList(long contentId, long lastCommentId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData replyList(long commentId, long lastCommentId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData sendComment(Comment textComment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData sendReview(Review reviewComment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData sendReply(Comment textComment, long replyOn)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData updateCommentQuery(Comment comment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData updateReviewQuery(Review review)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData deleteCommentQuery(Comment comment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData reportCommentQuery(Comment comment)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getCommentQuery(long id)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData loadUserProfileQuery(long userid)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData loadBasicUserQuery(long userid)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData uploadProfilePic()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData updateUserQuery(UserProfile user)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData setProfilePic(long mediaId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData likeQuery(long selectedContentId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData unlikeQuery(long selectedContentId)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes a boxed Long, but a null pageId causes no NullPointerException here since the
     * parameter is never unboxed.
     */
    @Override
    public StandardData subscribePageQuery(Long pageId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData unsubscribePageQuery(Long pageId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getPageCategoriesQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData bookmarkQuery(Content content)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData unBookmarkQuery(Content content)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData myBookmarksQuery(long lastMediaId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getPageCategoryQuery(long id)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getPageProfileQuery(long pageId)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The selectedTopics list is neither iterated nor copied; an empty or null list gets the same
     * exception.
     */
    @Override
    public StandardData setIntroDataQuery(List<IntroTopic> selectedTopics)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getIntroDataQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getNotificationSettings()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData updateNotificationSettings(NotificationType notificationType, boolean active)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData updateDeviceToken(String deviceToken)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getNotificationTypes()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData searchQuery(String query)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getContentQueryRelated(long id)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds an unencrypted frame: pseudo, packetLength, packet ID, then the message bytes. It
     * sets packetLength on the caller's packet, and since equals and hashCode read that field,
     * their results for this packet change after the call. Example: a message that serializes to
     * 20 bytes gives packetLength 28 (8 for the ID plus 20) and a 36-byte stream (28 plus the 8
     * header bytes). A null message throws NullPointerException at the first serialize.
     */
    public StandardData sendPacket(PacketMessage packet)
    {
        MessageEntity message = packet.message;
        StandardData messageStream = new ByteBufferDesc(true);
        //Serializing once only to measure the message size
        message.serialize(messageStream);
        //The packet length covers the packet ID and the serialized message
        packet.packetLength = 8 /*packet ID*/ + messageStream.length();
        //pseudo and length ints precede the packet body
        ByteBufferDesc stream = new ByteBufferDesc(packet.packetLength + 8);
        stream.writeInt32(pseudo);
        stream.writeInt32(packet.packetLength);
        stream.writeInt64(packet.packetID);
        //Messages are sent in the body of the packet
        message.serialize(stream);
        return stream;
    }

    /**
     * Encrypts the packet ID and message together, so on the wire only pseudo and the ciphertext
     * length are readable. packetLength is still set on the caller's packet (8 plus message size)
     * but is not written to the frame; the length field carries encrypted.length instead. Key and
     * IV are passed straight to Encryption.aesEncrypt with the AES/CBC/PKCS5Padding
     * transformation, and since nothing here catches, any of the declared checked exceptions
     * reaches the caller.
     */
    @Override
    public StandardData sendPacket(PacketMessage packet, byte[] iv, byte[] key) throws NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeySpecException
    {
        MessageEntity message = packet.message;
        StandardData messageStream = new ByteBufferDesc(true);
        //Serializing once only to measure the message size
        message.serialize(messageStream);
        packet.packetLength = 8 + messageStream.length();
        // Sized to packetLength, since this buffer holds only the ID plus message, with no pseudo
        // or length header.
        ByteBufferDesc packetStream = new ByteBufferDesc(packet.packetLength);
        packetStream.writeInt64(packet.packetID);
        message.serialize(packetStream);

        // Encrypts the array behind packetStream.buffer, which was sized to packetLength just
        // above.
        byte[] encrypted = Encryption.aesEncrypt(packetStream.buffer.array(), iv, key, "AES", "AES/CBC/PKCS5Padding");

        // Frame size is the 8 header bytes plus the ciphertext; for example, 48 encrypted bytes
        // give a 56-byte stream whose length field reads 48.
        ByteBufferDesc stream = new ByteBufferDesc(8/*pseudo,length*/ + encrypted.length);
        stream.writeInt32(pseudo);
        stream.writeInt32(encrypted.length);
        // Ciphertext is written raw, with no packet ID in the clear; the receiver must decrypt to
        // recover it.
        stream.writeRaw(encrypted);

        return stream;
    }

    /**
     * Frames the message for the INIT_ENCRYPTION step using RSA, with modulus, exponent and
     * algorithm name passed as they are to Encryption.rsaEncrypt. Unlike the two sendPacket
     * methods, it encrypts only the message body, leaves packet ID and message type in the clear,
     * and never sets packet.packetLength. The length field counts ID, type and ciphertext but not
     * the pseudo and length ints: if rsaEncrypt returned 128 bytes, the field would read 140 and
     * the stream would hold 148 bytes.
     */
    public StandardData sendInitEncryptPacket(PacketMessage packet, String rsaModulus, String rsaExpo, String algorithm) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, NoSuchProviderException
    {
        MessageEntity message = packet.message;
        StandardData messageStream = new ByteBufferDesc(true);
        //Serializing once only to measure the message size
        message.serialize(messageStream);
        // Byte count from the scratch pass; packetStream is sized to exactly this and holds only
        // the message, with no packet ID.
        int len = messageStream.length();

        ByteBufferDesc packetStream = new ByteBufferDesc(len);
        message.serialize(packetStream);

        byte[] encrypted = Encryption.rsaEncrypt(packetStream.buffer.array(), rsaModulus, rsaExpo, algorithm);

        ByteBufferDesc stream = new ByteBufferDesc(8/*pseudo,length*/ + 8/*Packet ID*/ + 4/*message type*/ + encrypted.length);
        stream.writeInt32(pseudo);
        stream.writeInt32(encrypted.length + 8/*packet ID*/ + 4/*message type*/);
        stream.writeInt64(packet.packetID);
        // The type comes from the INIT_ENCRYPTION enum value, not from the message, so this frame
        // always claims that type whatever MessageEntity the packet carries.
        stream.writeInt32(RequestMessage.MessageType.INIT_ENCRYPTION.value);
        stream.writeRaw(encrypted);

        return stream;
    }

    /**
     * Throws before reading anything, as do the group, academy, consultation, child, media and
     * wallet queries that follow.
     */
    @Override
    public StandardData getPublicGroupCategoriesQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getAcademySectionsQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getAcademyBundleQuery(String bundle)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getPublicGroupCategoriesOnlineCountQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getSingleGroupDataQuery(long id)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getZigorServersQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getInstructorQuery(Long id)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getConsultationCallInfoQuery(long selectedConsultationId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getConsultationChatInfoQuery(long selectedConsultationId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getInstructorCallInfoQuery(long instructorId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getInstructorChatInfoQuery(long instructorId)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Neither the boxed consultationId nor phoneNumber is read, so nulls here cause nothing beyond
     * the same exception.
     */
    @Override
    public StandardData requestToCallFromServerQuery(Long consultationId, String phoneNumber)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getLoopbackActionQuery(String action)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getDynamoShowcaseQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData CreateChildQuery(Child child)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData DeleteChildQuery(Child child)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData GetMothersChildsQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData UpdateChildQuery(Child child)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getMediaUploadUriQuery(int category)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * encryptionGuid is ignored; no decryption or key lookup happens on this path.
     */
    @Override
    public StandardData getMediaByIdQuery(long mediaId, byte[] encryptionGuid)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Both boxed ids are unused, so a null walletId or beforeId still ends in
     * UnsupportedOperationException rather than a NullPointerException.
     */
    @Override
    public StandardData getTransactionHistoryQuery(Long walletId, Long beforeId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getMyWalletsQuery()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getChargeCardInvoiceQuery(Long walletId, Long chargeCardId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getIncreaseCreditOptionsQuery(long walletId)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData applyDiscountCodeQuery(long invoiceId, String discountCode)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData applyCreditChargeCodeQuery(long invoiceId, String chargeCode)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getInvoiceCheckoutQuery(long invoiceId, long payGateId)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * amount is a boxed Long that is never unboxed, so a null amount is not checked here.
     */
    @Override
    public StandardData getCustomChargeInvoiceQuery(Long walletId, Long amount)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StandardData getInvoiceByIdQuery(long invoiceId)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Last query in the class; like the other wallet and invoice queries, it builds no stream and
     * only throws.
     */
    @Override
    public StandardData checkoutInvoiceFromWalletQuery(long invoiceId)
    {
        throw new UnsupportedOperationException();
    }

}
