/*
 * Fetches comments, reviews and their replies from the remote comment DAO and attaches a
 * CommentConfig to each one. The config sets reply, delete, report and edit permissions from the
 * current user's id in UserConfig.currentUserSession. Lists drop entries without a user, and a
 * null list is returned as null. Sending, updating, deleting and reporting pass straight through.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.CommentConfig;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.dao.CommentDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteCommentDaoImpl;

import java.util.List;

public class CommentService extends AbsService {
    //region Fields
    private CommentDao remoteDao;

    //endregion

    //region Constructor
    public CommentService() {
        remoteDao = daoManager.getDao(RemoteCommentDaoImpl.class, ServerType.REMOTE);
    }
    //endregion

    //region Methods
    public List<Comment> getCommentList(long articleID, long startId) {
        List<Comment> resultComment = remoteDao.getCommentList(articleID, startId);

        if(resultComment == null)
            resultComment = null;
        else {
            // Needs a current session with a user; the id is read once per call.
            long myUserId = UserConfig.currentUserSession.getUser().UserId;
            for (int i = 0; i < resultComment.size(); i++) {
                Comment c = resultComment.get(i);

                if(c.User == null) {
                    Log.w("CommentService", "Comment's user is null. Comment id = " + c.Id);
                    // Entries without a user are removed, and i-- keeps the loop from skipping the
                    // entry that moves into this index.
                    resultComment.remove(i--);
                } else {
                    CommentConfig commentConfig = new CommentConfig();
                    commentConfig.isReplyEnable = true;
                    // Top-level comments can always be replied to, can be deleted only by their
                    // author and reported only by others, and are never editable. Example: for
                    // user id 7, a comment by 7 is deletable and not reportable, and a comment by
                    // 9 is the reverse.
                    commentConfig.isDeletable = myUserId == c.User.UserId;
                    commentConfig.isReportable = myUserId != c.User.UserId;
                    commentConfig.isEditable = false;
                    // generateId is called only after all flags are set.
                    commentConfig.generateId();
                    c.commentConfig = commentConfig;
                }
            }
        }

        return resultComment;
    }

    public List<Review> getReviewList(long articleID, long startId) {
        List<Review> resultComment = remoteDao.getReviewList(articleID, startId);

        if(resultComment == null)
            resultComment = null;
        else {
            long myUserId = UserConfig.currentUserSession.getUser().UserId;
            for (int i = 0; i < resultComment.size(); i++) {
                // Each Review is handled through its Comment type, under the same null-user rule
                // as getCommentList.
                Comment c = resultComment.get(i);

                if(c.User == null) {
                    Log.w("CommentService", "Comment's user is null. Comment id = " + c.Id);
                    resultComment.remove(i--);
                } else {
                    CommentConfig commentConfig = new CommentConfig();
                    commentConfig.isReplyEnable = true;
                    // Same permissions as comments: own reviews are deletable, others' are
                    // reportable, replies are on and editing is off.
                    commentConfig.isDeletable = myUserId == c.User.UserId;
                    commentConfig.isReportable = myUserId != c.User.UserId;
                    commentConfig.isEditable = false;
                    commentConfig.generateId();
                    c.commentConfig = commentConfig;
                }
            }
        }

        return resultComment;
    }

    public List<Comment> getReplies(Comment comment, long startId) {
        // Replies are fetched by the parent's Id; the parent object itself is kept for the delete
        // rule below.
        List<Comment> resultComments = remoteDao.getReplyList(comment.Id, startId);

        if(resultComments == null)
            resultComments = null;
        else {
            long myUserId = UserConfig.currentUserSession.getUser().UserId;
            for (int i = 0; i < resultComments.size(); i++) {
                Comment c = resultComments.get(i);

                if(c.User == null) {
                    Log.w("CommentService", "Comment's user is null. Comment id = " + c.Id);
                    resultComments.remove(i--);
                } else {
                    CommentConfig commentConfig = new CommentConfig();
                    // Replies cannot be replied to.
                    commentConfig.isReplyEnable = false;
                    // A reply is deletable by its own author or by the author of the parent
                    // comment. Example: user 7 viewing a reply by 9 under a comment by 7 may both
                    // delete and report it.
                    if (myUserId == c.User.UserId)
                        commentConfig.isDeletable = true;
                    else {
                        // comment.User must be non-null here whenever the reply is not the current
                        // user's own.
                        if (myUserId == comment.User.UserId)
                            commentConfig.isDeletable = true;
                        else
                            commentConfig.isDeletable = false;
                    }
                    // Reporting depends only on the reply's own author, unlike deletion.
                    commentConfig.isReportable = !(myUserId == c.User.UserId);
                    commentConfig.isEditable = false;
                    commentConfig.generateId();
                    c.commentConfig = commentConfig;
                }
            }
        }

        return resultComments;
    }

    /**
     * Applies the same reply rules as getReplies to replies under a review.
     */
    public List<Review> getReviewReplies(Review comment, long startId) {
        List<Review> resultComments = remoteDao.getReviewReplyList(comment.Id, startId);

        if(resultComments == null)
            resultComments = null;
        else {
            long myUserId = UserConfig.currentUserSession.getUser().UserId;
            for (int i = 0; i < resultComments.size(); i++) {
                Comment c = resultComments.get(i);

                if(c.User == null) {
                    Log.w("CommentService", "Comment's user is null. Comment id = " + c.Id);
                    resultComments.remove(i--);
                } else {
                    CommentConfig commentConfig = new CommentConfig();
                    commentConfig.isReplyEnable = false;
                    if (myUserId == c.User.UserId)
                        commentConfig.isDeletable = true;
                    else {
                        // The parent review's author may delete any reply under it.
                        if (myUserId == comment.User.UserId)
                            commentConfig.isDeletable = true;
                        else
                            commentConfig.isDeletable = false;
                    }
                    // As with comment replies, only other users' replies are reportable.
                    commentConfig.isReportable = !(myUserId == c.User.UserId);
                    commentConfig.isEditable = false;
                    commentConfig.generateId();
                    c.commentConfig = commentConfig;
                }
            }
        }

        return resultComments;
    }

    public Comment sendComment(Comment comment) {
        // The remaining write calls return the DAO's result unchanged.
        return remoteDao.sendComment(comment);
    }

    public Review sendReview(Review comment){return remoteDao.sendReview(comment);}

    public Comment sendReply(Comment comment, long parentCommentId) {
        return remoteDao.sendReply(comment, parentCommentId);
    }

    public boolean delete(Comment comment) {
        return remoteDao.deleteComment(comment);
    }

    public boolean updateComment(Comment comment) {
        return remoteDao.updateComment(comment);
    }

    public Review updateReview(Review review){return remoteDao.updateReview(review);}

    public boolean report(Comment comment) {return remoteDao.reportComment(comment);}

    public Comment loadComment(long parentCommentId) {
        Comment c = remoteDao.loadComment(parentCommentId);

        if(c == null)
            c = null;
        else {
            long myUserId = UserConfig.currentUserSession.getUser().UserId;

            CommentConfig commentConfig = new CommentConfig();
            commentConfig.isReplyEnable = true;
            // A single loaded comment is not checked for a null User, so it must carry one; its
            // permissions match getCommentList.
            commentConfig.isDeletable = myUserId == c.User.UserId;
            commentConfig.isReportable = !(myUserId == c.User.UserId);
            commentConfig.isEditable = false;
            commentConfig.generateId();
            c.commentConfig = commentConfig;
        }

        return c;
    }

    public Review loadReview(long parentCommentId) {
        // Same rules as loadComment, applied to a review.
        Review c = remoteDao.loadReview(parentCommentId);

        if(c == null)
            c = null;
        else {
            long myUserId = UserConfig.currentUserSession.getUser().UserId;

            CommentConfig commentConfig = new CommentConfig();
            commentConfig.isReplyEnable = true;
            commentConfig.isDeletable = myUserId == c.User.UserId;
            commentConfig.isReportable = !(myUserId == c.User.UserId);
            commentConfig.isEditable = false;
            commentConfig.generateId();
            c.commentConfig = commentConfig;
        }

        return c;
    }
    //endregion
}
