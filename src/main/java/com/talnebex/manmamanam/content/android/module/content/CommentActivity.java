/*
 * Shows the comment or review list for one content item, choosing the fragment from an integer
 * comment type. When opened from a notification that carries reply data, it first loads the parent
 * comment or review on a background thread and gives it a fixed permission config. It then shows
 * the comment list with a replies fragment for that parent, or leaves the screen if the parent
 * could not be loaded. Other notification data and ordinary launches show only the comment list.
 * The three TYPE_ constants are compared against the intent extra, the notification's CommentType
 * and loadCommentFragment's argument, so all three must use the same values.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.CommentConfig;
import com.talnebex.manmamanam.content.common.entity.NotificationData;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.service.CommentService;

public class CommentActivity extends StandardActivity
{
    /**
     * Values of the "COMMENT_TYPE" extra and of the notification's CommentType:
     * loadCommentFragment maps 0, 1 and 2 to the content-comment, instructor-review and
     * product-review fragments.
     */
    public static final int  TYPE_CONTENT_COMMENT=0;
    public static final int  TYPE_INSTRUCTOR_REVIEW=1;
    public static final int  TYPE_PRODUCT_REVIEW=2;

    CommentService commentService;

    boolean fromNotification = false;
    NotificationData.ActionData notificationActionData = null;

    public CommentActivity()
    {
        // Fetched in the constructor, so the service is ready before onCreate and can be used by
        // the background task started there.
        commentService = ApplicationContext.getInstance().getService(CommentService.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only API 16 and above lay the content out behind the system bars; the flags are not
        // applied on older versions.
        if (Build.VERSION.SDK_INT >= 16)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_comment);
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; a missing content id key yields 0 from getLong.
        final long contentId = getIntent().getExtras().getLong("CONTENT_TO_SHOW_COMMENTS");
        // The -1 default matches no TYPE_ value, so loadCommentFragment returns without showing
        // any fragment when the extra is absent.
        int commentType =getIntent().getIntExtra("COMMENT_TYPE",-1);

        fromNotification = getIntent().getExtras().getBoolean("FROM_NOTIFICATION",false);
        // The cast requires "SHOW_REPLIES_DATA" to hold an ActionData subclass or nothing at all.
        notificationActionData = (NotificationData.ActionData) getIntent().getExtras().getSerializable("SHOW_REPLIES_DATA");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Both the flag and the action data are required; if either is missing the plain path
        // below is taken.
        if(fromNotification && notificationActionData != null)
        {
            if(notificationActionData instanceof NotificationData.ReplyOnCommentActionData)
            {
                final NotificationData.ReplyOnCommentActionData replyOnCommentActionData = (NotificationData.ReplyOnCommentActionData)notificationActionData;
                // The Long passed to execute is not read; the task takes ParentCommentId from the
                // captured action data instead.
                new AsyncTask<Long, Void, Comment>()
                {
                    @Override
                    protected Comment doInBackground(Long... params)
                    {
                        Comment parent = null;
                        // Instructor and product reviews are both loaded with loadReview; a
                        // CommentType outside 0 to 2 leaves parent null.
                        if(replyOnCommentActionData.CommentType == TYPE_CONTENT_COMMENT)
                            parent = commentService.loadComment(replyOnCommentActionData.ParentCommentId);
                        else if(replyOnCommentActionData.CommentType == TYPE_INSTRUCTOR_REVIEW)
                            parent = commentService.loadReview(replyOnCommentActionData.ParentCommentId);
                        else if(replyOnCommentActionData.CommentType == TYPE_PRODUCT_REVIEW)
                            parent = commentService.loadReview(replyOnCommentActionData.ParentCommentId);

                        // A null parent makes onPostExecute close the screen instead of showing
                        // anything.
                        if(parent ==null)
                        {
                            return null;
                        }
                        else
                        {
                            // Parent comment opened from a notification: allow reply and delete only
                            parent.commentConfig = new CommentConfig();
                            // These flags replace whatever config the loaded comment had.
                            parent.commentConfig.isDeletable = true;
                            parent.commentConfig.isReportable = false;
                            parent.commentConfig.isEditable = false;
                            parent.commentConfig.isReplyEnable = true;
                        }
                        return parent;
                    }

                    @Override
                    protected void onPostExecute(Comment comment)
                    {
                        // When the back press throws IllegalStateException, finish() closes the
                        // activity directly and a warning is logged.
                        if(comment == null)
                        {
                            try
                            {
                                onBackPressed();
                            }catch (IllegalStateException e)
                            {
                                finish();
                                Log.w("CommentActivity","onBackPressed illegalState.");
                            }
                            return;
                        }
                        // The comment list for the notification's type is loaded before the
                        // replies fragment, which receives the loaded parent and the
                        // notification's CLID.
                        loadCommentFragment(contentId,replyOnCommentActionData.CommentType);
                        loadRepliesFragment(comment,replyOnCommentActionData.CLID);
                    }
                }.execute(replyOnCommentActionData.ParentCommentId);
            }
            else if(notificationActionData instanceof NotificationData.CommentOnPostActionData)
            {
                final NotificationData.CommentOnPostActionData commentOnPostActionData = (NotificationData.CommentOnPostActionData)notificationActionData;
                // The notification's CommentType is used here, not the intent's "COMMENT_TYPE"
                // extra.
                loadCommentFragment(contentId,commentOnPostActionData.CommentType);
            }
            else
            {
                loadCommentFragment(contentId,commentType);
            }

        }
        else
        {
            loadCommentFragment(contentId,commentType);
        }


    }

    /**
     * Creates the list fragment for the given type and passes the content id to it as the
     * "contentId" argument.
     */
    public void loadCommentFragment(long contentId,int commentType)
    {
        StandardFragment contentCommentFragment=null;
        if(commentType==TYPE_CONTENT_COMMENT)
            contentCommentFragment = new ContentCommentFragment();
        else if (commentType==TYPE_INSTRUCTOR_REVIEW)
            contentCommentFragment = new InstructorReviewFragment();
        else if (commentType==TYPE_PRODUCT_REVIEW)
            contentCommentFragment = new ProductReviewFragment();
        else return;

        Bundle bundle=new Bundle();
        bundle.putLong("contentId",contentId);
        contentCommentFragment.setArguments(bundle);
        loadFragment(this, contentCommentFragment, R.id.commentContainer, false,0, 0);
    }

    @SuppressLint("PrivateResource")
    public void loadRepliesFragment(Comment item,long clid)
    {
        // Replies reuse ContentCommentFragment for every comment type; it receives "parent" and
        // "clid" arguments instead of "contentId".
        ContentCommentFragment repliesFragment = new ContentCommentFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("parent",item);
        bundle.putLong("clid",clid);
        repliesFragment.setArguments(bundle);
        // Unlike the comment list, this fragment goes into replyContainer with the flag set to
        // true and four animation resources.
        loadFragment(this, repliesFragment, R.id.replyContainer, true,R.anim.fragment_out, R.anim.fragment_in,R.anim.fragment_pop_out,R.anim.fragment_pop_in);
    }
}
