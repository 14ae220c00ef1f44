/*
 * Local CommentDao bound to the Comment table, whose methods do not read or write that table:
 * every method returning an object or a list gives null, and every boolean method gives false.
 * Callers therefore get no comments, reviews or replies from this DAO and must handle null
 * results.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.model.dao.CommentDao;

import java.sql.SQLException;
import java.util.List;

public class LocalCommentDaoImpl extends LocalBaseDaoImpl<Comment, Long> implements CommentDao {
    public LocalCommentDaoImpl(ConnectionSource connectionSource, Class<Comment> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public List<Comment> getCommentList(long postId, long lastIndex) {
        // The post id and lastIndex paging arguments are not read, so a caller paging through
        // comments gets null on its first call.
        return null;
    }

    @Override
    public List<Review> getReviewList(long postId, long lastIndex) {
        return null;
    }

    @Override
    public List<Comment> getReplyList(long parentId, long lastIndex) {
        return null;
    }

    @Override
    public List<Review> getReviewReplyList(long parentId, long lastIndex) {
        return null;
    }

    @Override
    public boolean updateComment(Comment commentItem) {
        return false;
    }

    @Override
    public Review updateReview(Review commentItem) {
        return null;
    }

    @Override
    public Comment sendComment(Comment commentItem) {
        // No row is written, so a comment sent through this DAO is not kept locally, and the
        // caller receives null instead of the stored comment.
        return null;
    }

    @Override
    public Review sendReview(Review commentItem) {
        return null;
    }

    @Override
    public Comment sendReply(Comment commentItem, long targetCommentID) {
        return null;
    }

    @Override
    public boolean reportComment(Comment commentItem) {
        return false;
    }

    @Override
    public boolean deleteComment(Comment commentItem) {
        // Nothing is deleted; false tells the caller that the comment still exists as far as this
        // DAO is concerned.
        return false;
    }

    @Override
    public Comment loadComment(long commentID) {
        return null;
    }

    @Override
    public Review loadReview(long commentID) {
        return null;
    }
}
