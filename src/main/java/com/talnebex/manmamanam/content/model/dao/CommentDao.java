/*
 * Declares paged reads, create, update, delete and report for comments and product reviews. Each
 * list call takes a parent id plus a lastId.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Review;

import java.util.List;

public interface CommentDao {

    List<Comment> getCommentList(long contentId, long lastId);

    List<Review> getReviewList(long productId, long lastId);

    Comment sendComment(Comment comment);

    Review sendReview(Review review);

    /**
     * updateComment returns only a boolean, while updateReview returns a Review, so callers must
     * handle the two differently.
     */
    boolean updateComment(Comment comment);

    Review updateReview(Review review);

    Comment loadComment(long commentId);
    Review loadReview(long reviewId);

    boolean deleteComment(Comment comment);

    boolean reportComment(Comment comment);

    /**
     * Takes the new comment and the server id of the comment it answers.
     */
    Comment sendReply(Comment comment, long replyToServerId);

    List<Comment> getReplyList(long serverId, long lastId);

    List<Review> getReviewReplyList(long reviewId, long lastId);
}
