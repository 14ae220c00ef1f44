/*
 * Fetches and changes comments, reviews and their replies over HTTP through the serverManager
 * inherited from RemoteBaseDaoImpl. Each method takes the same path: the query builder turns its
 * arguments into an HttpRequest, getResponse sends it, and the body string is deserialized into
 * one of the nested response classes. The parsed object, which may be null, goes to
 * processResponse, and the method then picks out a list, an entity, an id or a success flag.
 * Comment and Review variants share query builder calls and differ only in the class the body is
 * read into.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.model.dao.CommentDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;

import java.util.List;

public class RemoteCommentDaoImpl extends RemoteBaseDaoImpl implements CommentDao {

    /**
     * Reply shape for a page of comments; outComments is the only field added to the shared
     * SimpleResponse fields such as isSuccessful.
     */
    public static class CommentListResponse extends SimpleResponse {
        public List<Comment> outComments;
    }

    /**
     * Same outComments field as CommentListResponse, but typed so that the body binds to Review
     * entries.
     */
    public static class ReviewListResponse extends SimpleResponse {
        public List<Review> outComments;
    }

    public static class ReplyListResponse extends SimpleResponse {
        public List<Comment> outComments;
    }

    public static class ReplyReviewListResponse extends SimpleResponse {
        public List<Review> outComments;
    }

    public static class GetCommentResponse extends SimpleResponse {
        public Comment comment;
    }

    public static class GetReviewResponse extends SimpleResponse {
        public Review comment;
    }

    /**
     * Carries the id the server assigns; the send and update methods copy it into the entity's Id
     * only when isSuccessful is true.
     */
    public static class AddCommentResponse extends SimpleResponse {
        public long CommentId;
    }

    @Override
    public List<Comment> getCommentList(long id, long lastCommentId) {
        HttpRequest query = serverManager.getQueryBuilder().commentList(id, lastCommentId);
        String responseStr = serverManager.getResponse(query).body;
        CommentListResponse commentListResponse = deserializeJson(responseStr, CommentListResponse.class);
        processResponse(commentListResponse);

        return commentListResponse == null ? null : commentListResponse.outComments;
    }

    @Override
    public List<Review> getReviewList(long id, long lastCommentId) {
        HttpRequest query = serverManager.getQueryBuilder().commentList(id, lastCommentId);
        String responseStr = serverManager.getResponse(query).body;
        ReviewListResponse reviewListResponse = deserializeJson(responseStr, ReviewListResponse.class);
        processResponse(reviewListResponse);

        return reviewListResponse == null ? null : reviewListResponse.outComments;
    }

    @Override
    public List<Comment> getReplyList(long commentId, long lastCommentId) {
        HttpRequest query = serverManager.getQueryBuilder().replyList(commentId, lastCommentId);
        String responseStr = serverManager.getResponse(query).body;
        ReplyListResponse commentListResponse = deserializeJson(responseStr, ReplyListResponse.class);
        processResponse(commentListResponse);

        return commentListResponse == null ? null : commentListResponse.outComments;
    }

    @Override
    public List<Review> getReviewReplyList(long commentId, long lastCommentId) {
        HttpRequest query = serverManager.getQueryBuilder().replyList(commentId, lastCommentId);
        String responseStr = serverManager.getResponse(query).body;
        ReplyReviewListResponse commentListResponse = deserializeJson(responseStr, ReplyReviewListResponse.class);
        processResponse(commentListResponse);

        return commentListResponse == null ? null : commentListResponse.outComments;
    }

    @Override
    public boolean updateComment(Comment comment) {
        HttpRequest query = serverManager.getQueryBuilder().updateCommentQuery(comment);
        String responseStr = serverManager.getResponse(query).body;
        SimpleResponse response = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(response);
        return response != null && response.isSuccessful;
    }

    @Override
    public Review updateReview(Review review) {
        HttpRequest query = serverManager.getQueryBuilder().updateReviewQuery(review);
        String responseStr = serverManager.getResponse(query).body;
        AddCommentResponse response = deserializeJson(responseStr, AddCommentResponse.class);
        processResponse(response);
        if (response != null && response.isSuccessful)
            review.Id = (int)response.CommentId;
        return review;
    }

    @Override
    public Comment sendComment(Comment commentItem) {
        HttpRequest query = serverManager.getQueryBuilder().sendComment(commentItem);
        String responseStr = serverManager.getResponse(query).body;
        AddCommentResponse response = deserializeJson(responseStr, AddCommentResponse.class);
        processResponse(response);
        if (response != null && response.isSuccessful)
            commentItem.Id = (int) response.CommentId;
        return commentItem;
    }

    @Override
    public Review sendReview(Review commentItem) {
        HttpRequest query = serverManager.getQueryBuilder().sendReview(commentItem);
        String responseStr = serverManager.getResponse(query).body;
        AddCommentResponse response = deserializeJson(responseStr, AddCommentResponse.class);
        processResponse(response);
        if (response != null && response.isSuccessful)
            commentItem.Id = (int) response.CommentId;
        return commentItem;
    }

    @Override
    public Comment sendReply(Comment commentItem, long targetCommentID) {
        HttpRequest query = serverManager.getQueryBuilder().sendReply(commentItem, targetCommentID);
        String responseStr = serverManager.getResponse(query).body;
        AddCommentResponse response = deserializeJson(responseStr, AddCommentResponse.class);
        processResponse(response);
        if (response != null && response.isSuccessful)
            commentItem.Id = (int)response.CommentId;
        return commentItem;
    }

    @Override
    public boolean deleteComment(Comment comment) {
        HttpRequest query = serverManager.getQueryBuilder().deleteCommentQuery(comment);
        String responseStr = serverManager.getResponse(query).body;
        SimpleResponse response = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(response);
        return response != null && response.isSuccessful;
    }

    @Override
    public boolean reportComment(Comment comment) {
        HttpRequest query = serverManager.getQueryBuilder().reportCommentQuery(comment);
        String responseStr = serverManager.getResponse(query).body;
        SimpleResponse response = deserializeJson(responseStr, SimpleResponse.class);
        processResponse(response);
        return response != null && response.isSuccessful;
    }

    @Override
    public Comment loadComment(long commentId) {
        HttpRequest query = serverManager.getQueryBuilder().getCommentQuery(commentId);
        String responseStr = serverManager.getResponse(query).body;
        GetCommentResponse response = deserializeJson(responseStr, GetCommentResponse.class);
        processResponse(response);

        return response != null && response.isSuccessful ? response.comment : null;
    }

    @Override
    public Review loadReview(long commentId) {
        HttpRequest query = serverManager.getQueryBuilder().getCommentQuery(commentId);
        String responseStr = serverManager.getResponse(query).body;
        GetReviewResponse response = deserializeJson(responseStr, GetReviewResponse.class);
        processResponse(response);

        return response != null && response.isSuccessful ? response.comment : null;
    }
}
