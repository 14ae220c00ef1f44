/*
 * Shows the comments of one content item, or, when a parent comment arrives in the arguments, the
 * replies under that comment, in a RadListView that fetches more pages as the user scrolls. On a
 * top-level screen the content is loaded first, and its CLID then drives LoadCommentTask; on a
 * replies screen the clid comes from the arguments. The comments list always keeps an empty
 * Comment in slot 0 to stand for the header view, so real comments start at position 1. A sent
 * comment is put in the list at once while the request runs in the background, and CallbackCenter
 * events keep a top-level screen and an open replies screen in step, so a reply sent or deleted on
 * one updates the parent's Replies on the other.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.Utils;
import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.CommentRecyclerAdapter;
import com.talnebex.manmamanam.content.android.widget.SendTextWatcher;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.CommentConfig;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.CommentService;
import com.talnebex.manmamanam.content.service.ContentService;
import com.telerik.widget.list.LoadOnDemandBehavior;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentCommentFragment extends StandardFragment implements CallbackObserver {

    private TextView contentDescription;
    private TextView supplierName;
    private TextView contentDate;


    private RotateLoading rotateLoading;
    private CommentService commentService = ApplicationContext.getInstance().getService(CommentService.class);
    private ContentService contentService = ApplicationContext.getInstance().getService(ContentService.class);


    private LayoutInflater inflater;
    private Activity context;

    private RadListView recyclerView;
    private LoadOnDemandBehavior loadOnDemandBehavior;

    private CommentRecyclerAdapter adapter;


    //  content
    private Content content;
    /**
     * Comment-list id used for paging: set from the task parameter on a top-level screen and from
     * the "clid" argument on a replies screen; sendComment also copies it into a new comment's Id.
     */
    private long clid;

    // comments
    private Comment parent;
    /**
     * Backing list shared with the adapter; index 0 holds an empty Comment for the header. The
     * parent field above is null on a top-level screen and is the comment whose replies are shown
     * on a replies screen.
     */
    private List<Comment> comments;

    /**
     * Paging cursor: the Id of the last comment received, passed to the service for the next page;
     * -1 asks for the first page and is restored whenever the adapter is still unset.
     */
    private long lastCommentId = -1;

    // send comment view
    private EditText addCommentText;
    private RelativeLayout sendCommentLayout;


    @Override
    public void callback(int key, Object... args) {
        // Reply events are registered only on a top-level screen. They arrive from a replies
        // screen and from sendComment's background thread, so the adapter is touched only after
        // the hop to the UI thread.
        if (key == CallbackCenter.replyOnComment) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    final Comment comment = (Comment) args[0];
                    final Comment reply = (Comment) args[1];

                    if (comment.Replies == null) {
                        comment.Replies = new ArrayList<>();
                    }

                    // The newest reply goes first in the parent's Replies, and the count is raised
                    // to match.
                    comment.Replies.add(0, reply);
                    comment.ReplyCount++;

                    try {
                        // indexOf relies on Comment equality with an entry held in this list; an
                        // IndexOutOfBoundsException from the adapter is only printed.
                        adapter.notifyItemChanged(comments.indexOf(comment));
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else if (key == CallbackCenter.replyRemoved) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    final Comment comment = (Comment) args[0];
                    final Comment reply = (Comment) args[1];

                    // Removal relies on Comment equality with the entry stored in Replies.
                    comment.Replies.remove(reply);
                    comment.ReplyCount--;

                    try {
                        adapter.notifyItemChanged(comments.indexOf(comment));
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else if (key == CallbackCenter.profileDidUpdated) {
            final UserProfile userProfile = (UserProfile) args[0];

            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter == null) {
                        return;
                    }
                    // Starts at 1 to skip the header placeholder at position 0. Each comment and
                    // each loaded reply written by the updated user gets the new User, and the row
                    // is redrawn once.
                    for (int i = 1; i < adapter.getItemCount(); i++) {
                        boolean needsRefresh = false;
                        Comment comment = (Comment) adapter.getItem(i);
                        if (comment.User.getUserId() == userProfile.User.getUserId()) {
                            comment.User = userProfile.User;
                            needsRefresh = true;
                        }

                        if (comment.Replies != null) {
                            for (Comment reply : comment.Replies) {
                                if (reply.User.getUserId() == userProfile.User.getUserId()) {
                                    reply.User = userProfile.User;
                                    needsRefresh = true;
                                }
                            }
                        }

                        if (needsRefresh) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            });
        } else if (adapter == null || !adapter.getItems().contains(args[0])) {
            // Report, reply and delete are for the screen that lists the comment: the list under
            // an open replies view leaves the replies to it.
        } else if (key == CallbackCenter.commentToReport) {
            Comment comment = (Comment) args[0];
            report(comment);
        } else if (key == CallbackCenter.commentToReply) {
            Comment comment = (Comment) args[0];
            String replyText = (String) args[1];
            reply(comment, replyText);
        } else if (key == CallbackCenter.commentToDelete) {
            Comment comment = (Comment) args[0];
            delete(comment);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Profile and per-comment action events are wanted on both kinds of screen; the reply
        // events are added below only for a top-level screen, and onDestroyView drops all of them.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.profileDidUpdated, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.commentToDelete, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.commentToReply, this);
        CallbackCenter.getInstance().registerObserver(CallbackCenter.commentToReport, this);

        this.inflater = inflater;
        this.context = getActivity();

        Bundle bundle = this.getArguments();

        View rootview = inflater.inflate(R.layout.fragment_content_comment, container, false);

        // getArguments is read without a null check, so the fragment must be created with a Bundle
        // carrying "contentId" and, for a replies screen, "parent" and "clid".
        parent = (Comment) bundle.getSerializable("parent");
        long contentId = bundle.getLong("contentId");

        ImageView sendCommentBtn = (ImageView) rootview.findViewById(R.id.sendCommentBtn);
        sendCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendComment always returns true, so every tap clears the box and hides the
                // keyboard, whatever the later network call does.
                boolean result = sendComment(addCommentText.getText().toString());
                if (result) {
                    addCommentText.getText().clear();
                    InputMethodManager imm =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(addCommentText.getWindowToken(), 0);
                }
            }
        });

        addCommentText = (EditText) rootview.findViewById(R.id.txtAddComment);
        addCommentText.addTextChangedListener(new SendTextWatcher(sendCommentBtn, addCommentText));
        comments = new ArrayList<>();
        recyclerView = (RadListView) rootview.findViewById(R.id.commentRecyclerView);

        sendCommentLayout = (RelativeLayout) rootview.findViewById(R.id.sendCommentLayout);

        rotateLoading = (RotateLoading) rootview.findViewById(R.id.rotateloading);
        rotateLoading.start();

        loadOnDemandBehavior = new LoadOnDemandBehavior();
        loadOnDemandBehavior.setMode(LoadOnDemandBehavior.LoadOnDemandMode.AUTOMATIC);
        loadOnDemandBehavior.addListener(new LoadOnDemandBehavior.LoadOnDemandListener() {
            @Override
            public void onLoadStarted() {
                if (parent == null) {
                    // A replies screen's doInBackground ignores its parameters, so none are
                    // passed. A top-level screen needs content here, which is set by then because
                    // the list only gets its adapter after LoadContentTask.
                    new LoadCommentTask().execute(content.CLID);
                } else {
                    new LoadCommentTask().execute();
                }
            }

            @Override
            public void onLoadFinished() {

            }
        });

        // Evaluates to 10, the remaining-item count given to the load-on-demand behavior.
        int count = (int) Math.ceil((float) 10);

        loadOnDemandBehavior.setMaxRemainingItems(count);
        recyclerView.addBehavior(loadOnDemandBehavior);

        // A top-level screen listens for reply events so it can update reply counts on its rows. A
        // replies screen loads only when the parent allows replies; otherwise no request is made
        // and the adapter stays unset.
        if (parent == null) {
            CallbackCenter.getInstance().registerObserver(CallbackCenter.replyOnComment, this);
            CallbackCenter.getInstance().registerObserver(CallbackCenter.replyRemoved, this);
            new LoadContentTask().execute(contentId);
        } else {
            this.clid = bundle.getLong("clid");
            if (parent.commentConfig.isReplyEnable)
                new LoadCommentTask().execute(clid);
        }

        return rootview;
    }

    private class LoadContentTask extends CAsyncTask<Long, Void, Content> {

        @Override
        protected Content doInBackground(Long... params) {
            long id = params[0];
            // Reuses the loaded content when its PostId matches the requested id, so a repeated
            // load for the same id makes no request.
            if (content == null || content.PostId != id)
                content = contentService.getContent(id);

            return content;
        }

        @Override
        protected void onPostExecute(Content content) {
            if (content == null) {
                try {
                    // A failed load leaves the screen; if onBackPressed throws
                    // IllegalStateException, the activity is finished instead.
                    context.onBackPressed();
                } catch (IllegalStateException e) {
                    context.finish();
                    Log.w("ContentCommentFragment", "request failed and activity destroyed.");
                }
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                // The layout manager is set only once content exists, right before the first
                // comment page is requested.
                recyclerView.setLayoutManager(linearLayoutManager);
                new LoadCommentTask().execute(content.CLID);
            }
        }
    }

    private void reply(final Comment comment, String replyText) {
        sendComment(replyText, comment);
    }

    private void report(final Comment comment) {
        new CAsyncTask<Comment, Void, Void>() {
            @Override
            protected Void doInBackground(Comment... params) {
                // The outcome of the report, success or failure, is not passed back to the UI.
                commentService.report(params[0]);
                return null;
            }
        }.execute(comment);
    }

    private void delete(final Comment comment) {
        new CAsyncTask<Comment, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Comment... params) {
                return commentService.delete(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // The fragment may be detached while the request runs, and then neither the
                // adapter nor a toast is touched.
                if (getActivity() != null && isAdded()) {
                    if (aBoolean) {
                        int index = adapter.getItems().indexOf(comment);
                        if (index >= 0) {
                            // On a replies screen the top-level screen is told, so it can drop the
                            // reply from the parent's Replies and lower its ReplyCount.
                            if (parent != null)
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.replyRemoved, parent, comment);
                            adapter.remove(index);
                        }
                    } else {
                        Toast.makeText(getActivity(), "پیام حذف نشد!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(comment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackCenter.getInstance().unregisterAll(this);
    }

    private class LoadCommentTask extends CAsyncTask<Long, Void, List<Comment>> {

        @Override
        protected void onPreExecute() {
            // No adapter means the first load, so the cursor restarts at -1 and the list restarts
            // with only the header placeholder.
            if (recyclerView.getAdapter() == null) {
                lastCommentId = -1;
                comments = new ArrayList<>();
                comments.add(new Comment());
            }
        }

        @Override
        protected List<Comment> doInBackground(Long... params) {
            List<Comment> commentList;
            if (parent == null) {
                // Kept in the field for the adapter created in onPostExecute and for later sends.
                clid = params[0];
                commentList = commentService.getCommentList(clid, lastCommentId);
            } else {
                commentList = commentService.getReplies(parent, lastCommentId);
            }
            return commentList;
        }

        @Override
        protected void onPostExecute(List<Comment> newComments) {

            // A page shorter than 20 is taken as the last, so scrolling stops asking for more;
            // null, a failed request, does the same.
            if (newComments == null || newComments.size() < 20) {
                loadOnDemandBehavior.setEnabled(false);
            }

            if (recyclerView.getAdapter() == null) {
                // The adapter is created here, with the content header on a top-level screen or
                // the parent comment as header on a replies screen.
                comments = new ArrayList();
                comments.add(new Comment());
                if (parent == null)
                    adapter = new CommentRecyclerAdapter(context, comments, createHeaderView(), clid);
                else
                    adapter = new CommentRecyclerAdapter(context, comments, createReplyView(), clid);
                recyclerView.setAdapter(adapter);
            }

            adapter.notifyLoadingFinished();

            if (newComments == null) {
                rotateLoading.stop();
            } else {
                if (!newComments.isEmpty()) {
                    // The cursor moves to the Id of the last comment in the page; for a page
                    // ending in Id 481, the next request passes 481.
                    lastCommentId = newComments.get(newComments.size() - 1).Id;
                } else {
                    if (comments.isEmpty()) {
                        lastCommentId = -1;
                    }
                    loadOnDemandBehavior.setEnabled(false);
                }

                // Comments already in the list (by equals) are skipped, and only the appended
                // range is announced. With 21 entries (header plus 20) and a page of 20 holding 2
                // known ones, 18 are added and 18 rows from position 21 are inserted.
                if (comments != null && !newComments.isEmpty()) {
                    boolean addedNewItem = false;
                    int positionStart = comments.size();
                    for (Comment card : newComments) {
                        if (!comments.contains(card)) {
                            comments.add(card);
                            addedNewItem = true;
                        }
                    }
                    if (addedNewItem)
                        adapter.notifyItemRangeInserted(positionStart, comments.size() - positionStart);
                }
                // The input box appears only after a page has arrived, even an empty one.
                sendCommentLayout.setVisibility(View.VISIBLE);
                rotateLoading.stop();
            }
        }
    }

    public View createHeaderView() {
        // Needs content to be loaded. The TextView fields are rebound to this header's views.
        View headerview = inflater.inflate(R.layout.comment_header_view, null);

        TextView contentTitle = (TextView) headerview.findViewById(R.id.contentTitle);
        contentDescription = (TextView) headerview.findViewById(R.id.contentDescription);
        supplierName = (TextView) headerview.findViewById(R.id.supplierName);
        contentDate = (TextView) headerview.findViewById(R.id.contentDate);

        contentTitle.setText(content.getTitle());
        contentDescription.setText(content.getBriefDescription());
        supplierName.setText(content.Page.Name);

        contentDate.setText(Utils.timeElapsedFromDate(content.PublishDate.getTime(), ApplicationContext.getInstance().getNTPTime()));

        return headerview;
    }

    public View createReplyView() {
        View headerview = inflater.inflate(R.layout.reply_comment_header_view, null);

        contentDescription = (TextView) headerview.findViewById(R.id.contentDescription);
        supplierName = (TextView) headerview.findViewById(R.id.supplierName);
        contentDate = (TextView) headerview.findViewById(R.id.contentDate);

        // A replies screen uses the parent comment's text, author nickname and age as its header.
        contentDescription.setText(parent.Text);
        supplierName.setText(parent.User.getNickname());
        contentDate.setText(Utils.timeElapsedFromDate(parent.Date.getTime(), ApplicationContext.getInstance().getNTPTime()));

        return headerview;
    }

    public boolean sendComment(String txt) {
        return sendComment(txt, parent);
    }

    /**
     * The parent parameter shadows the field: null sends a top-level comment, otherwise a reply to
     * that comment, which differs from this screen's parent when replying from a top-level row.
     */
    public boolean sendComment(String txt, final Comment parent) {

        // Built locally with the current user and the device time. Its author may delete it but
        // not edit or report it, and it accepts replies only when it is top-level.
        final Comment comment = new Comment();
        comment.User = UserConfig.currentUserSession.getUser();
        comment.Text = txt;
        comment.Date = new Date();
        // The local Id is taken from clid cast to int.
        comment.Id = (int) clid;
        CommentConfig commentConfig = new CommentConfig();
        commentConfig.setIsDeletable(true);
        commentConfig.setIsEditable(false);
        commentConfig.setIsReportable(false);
        if (parent == null) {
            commentConfig.setIsReplyEnable(true);
        } else {
            commentConfig.setIsReplyEnable(false);
        }
        commentConfig.generateId();
        comment.commentConfig = commentConfig;

        new CAsyncTask<Comment, Void, Comment>() {
            @Override
            protected Comment doInBackground(Comment... params) {
                Comment sendComment = params[0];
                Comment result;
                if (parent == null) {
                    result = commentService.sendComment(sendComment);
                } else {
                    // Observers hear of the reply before the request is made, whatever its
                    // outcome; the server's result is not used, and the locally built comment
                    // stays in the list.
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.replyOnComment, parent, sendComment);
                    result = commentService.sendReply(sendComment, parent.Id);
                }
                return result;
            }
        }.execute(comment);

        // The comment is added here when it is top-level or when this is a replies screen; a reply
        // sent from a top-level row shows up only through the replyOnComment event for that row.
        if (parent == null || this.parent != null) {
            CommentRecyclerAdapter adapter = (CommentRecyclerAdapter) recyclerView.getAdapter();
            adapter.addItem(comment);
            recyclerView.scrollToStart();
        }
        return true;
    }
}
