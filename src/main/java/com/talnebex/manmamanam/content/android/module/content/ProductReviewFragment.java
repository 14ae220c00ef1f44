/*
 * Shows a product's reviews, or the replies under one review, as a paged list with a header row,
 * and lets the user post, reply to, report and delete them. The "parent" argument picks the mode.
 * Without it, LoadProductTask fetches the product first and then starts LoadCommentTask on the
 * product's review list. With it, LoadCommentTask pages the parent's replies directly. Both modes
 * register on CallbackCenter while the view exists, so events raised elsewhere (a reply sent or
 * deleted, a profile edited, a review sent or edited) update the open lists and set the activity
 * result.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.loading.RotateLoading;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.CommentRecyclerAdapter;
import com.talnebex.manmamanam.content.android.module.chat.widgets.RatingView;
import com.talnebex.manmamanam.content.android.module.chat.widgets.SendReviewDialog;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.CommentConfig;
import com.talnebex.manmamanam.content.common.entity.Product;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.UserProfile;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.CommentService;
import com.talnebex.manmamanam.content.service.ShopService;
import com.telerik.widget.list.LoadOnDemandBehavior;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductReviewFragment extends StandardFragment implements CallbackObserver{
    /**
     * Read from the "contentId" argument; only product mode uses it, to fetch the product.
     */
    long productId;
    Product product;

    /**
     * Id of the comment list being paged; taken from the "clid" argument in reply mode, and
     * overwritten from the task parameter in product mode.
     */
    long clid;
    RadListView recyclerView;
    private LoadOnDemandBehavior loadOnDemandBehavior;
    /**
     * Backing list shared with the adapter; index 0 holds an empty placeholder Comment for the
     * header row, so real items start at position 1.
     */
    List<Comment> comments;
    CommentRecyclerAdapter adapter;
    RelativeLayout sendCommentLayout;
    RotateLoading rotateLoading;
    private Activity context;
    private LayoutInflater inflater;
    View sendReviewBtn;
    TextView sendReviewBtnText;
    public RatingView ratingView;


    private CommentService commentService = ApplicationContext.getInstance().getService(CommentService.class);
    private ShopService shopService = ApplicationContext.getInstance().getService(ShopService.class);

    /**
     * Paging cursor: the Id of the last item already loaded, sent to the service to get the next
     * page; -1 asks for the first page.
     */
    private long lastCommentId = -1;


    /**
     * Review whose replies are listed; null means product mode.
     */
    Review parent;

    @Override
    public void callback(int key, final Object... params)
    {
        // Reply events can be raised from sendComment's background thread, so the list update is
        // moved to the UI thread; the parent row is found in this list by equality.
        if(key == CallbackCenter.replyOnComment){
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run()
                {
                    Comment parent = (Comment) params[0];
                    Comment reply = (Comment) params[1];
                    if (parent.Replies == null)
                        parent.Replies = new ArrayList<>();
                    // The newest reply goes first, and the count moves with the list, so the row
                    // shows the reply without a reload.
                    parent.Replies.add(0, reply);
                    parent.ReplyCount++;
                    try {
                        adapter.notifyItemChanged(comments.indexOf(parent));
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        else if(key == CallbackCenter.replyRemoved){
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run()
                {
                    Comment parent = (Comment) params[0];
                    Comment reply = (Comment) params[1];
                    // Mirror of the insert above: the reply is removed by equality and the count
                    // lowered.
                    parent.Replies.remove(reply);
                    parent.ReplyCount--;
                    try {
                        adapter.notifyItemChanged(comments.indexOf(parent));
                    } catch (IndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        else if(key == CallbackCenter.profileDidUpdated){
            final UserProfile userProfile = (UserProfile) params[0];
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    // Starts at 1 to skip the header placeholder at position 0. Each review and
                    // each of its replies written by the edited user gets the new User, and a row
                    // is redrawn only if something in it changed.
                    for (int i = 1; i < adapter.getItemCount(); i++) {
                        Comment comment = (Comment) adapter.getItem(i);
                        boolean itemChanged = false;
                        if (comment.User.getUserId() == userProfile.User.getUserId()) {
                            comment.User = userProfile.User;
                            itemChanged = true;
                        }
                        if (comment.Replies != null)
                            for (Comment reply : comment.Replies) {
                                if (reply.User.getUserId() == userProfile.User.getUserId()) {
                                    reply.User = userProfile.User;
                                    itemChanged = true;
                                }
                            }
                        if (itemChanged)
                            adapter.notifyItemChanged(i);
                    }
                }
            });
        }else if (key == CallbackCenter.commentToReport) {
            // Report, reply and delete each start their own background task, so they can be
            // handled on whatever thread raised the event.
            Comment comment = (Comment) params[0];
            report(comment);
        } else if (key == CallbackCenter.commentToReply) {
            Comment comment = (Comment) params[0];
            String replyText = (String) params[1];
            reply(comment, replyText);
        } else if (key == CallbackCenter.commentToDelete) {
            Comment comment = (Comment) params[0];
            delete(comment);
        }
        else if (key == CallbackCenter.reviewSent){
            final Review review = (Review) params[0];
            // Storing the review makes later opens of SendReviewDialog edit it instead of creating
            // a new one.
            product.Reviews.UserComment = review;
            final CommentRecyclerAdapter adapter = (CommentRecyclerAdapter) recyclerView.getAdapter();
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendReviewBtnText.setText("ویرایش نظر");
                    adapter.addItem(review);
                    recyclerView.scrollToStart();
                }
            });
            // Result code 1, with the new review under "result", tells the launching activity that
            // a review was added.
            Intent intent = new Intent();
            intent.putExtra("result", review);
            getActivity().setResult(1, intent);

        }else if(key == CallbackCenter.reviewUpdated){
            final Review result = (Review) params[0];
            final Review oldReview = (Review) params[1];
            // Updated even when result is null; in that case the list is left as it is.
            product.Reviews.UserComment = result;
            if(result == null)
                return;

            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || !isAdded())
                        return;

                    // The old review is found by equality and removed, and the new one is added
                    // through addItem rather than put back at the old index.
                    int index = adapter.getItems().indexOf(oldReview);
                    if (index >= 0) {
                        adapter.remove(index);
                        adapter.addItem(result);
                    }
                }
            });

            // Result code 2 carries both "result" and "oldReview", so the launching activity can
            // swap one for the other.
            Intent intent = new Intent();
            intent.putExtra("result", result);
            intent.putExtra("oldReview", oldReview);
            getActivity().setResult(2, intent);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // All of these registrations are undone at once in onDestroyView.
        CallbackCenter callbackCenter = CallbackCenter.getInstance();
        callbackCenter.registerObserver(CallbackCenter.profileDidUpdated, this);
        callbackCenter.registerObserver(CallbackCenter.commentToDelete, this);
        callbackCenter.registerObserver(CallbackCenter.commentToReply, this);
        callbackCenter.registerObserver(CallbackCenter.commentToReport, this);
        callbackCenter.registerObserver(CallbackCenter.reviewSent, this);
        callbackCenter.registerObserver(CallbackCenter.reviewUpdated, this);

        this.inflater=inflater;
        context = this.getActivity();
        Bundle bundle = getArguments();
        View rootView = inflater.inflate(R.layout.fragment_content_comment, container, false);

        // The arguments bundle must be present; "parent" may be absent, which selects product
        // mode.
        parent = (Review) bundle.getSerializable("parent");
        productId = bundle.getLong("contentId");

        sendReviewBtn = rootView.findViewById(R.id.sendReviewBtn);
        sendReviewBtnText = (TextView)rootView.findViewById(R.id.sendReviewBtnText);
        sendReviewBtn.setVisibility(View.VISIBLE);
        comments = new ArrayList<>();
        recyclerView = (RadListView) rootView.findViewById(R.id.commentRecyclerView);
        sendCommentLayout = (RelativeLayout)rootView.findViewById(R.id.sendCommentLayout);
        rotateLoading = (RotateLoading) rootView.findViewById(R.id.rotateloading);
        rotateLoading.start();
        loadOnDemandBehavior = new LoadOnDemandBehavior();
        // In automatic mode the list requests the next page by itself when scrolling nears the
        // end, and each request starts a new LoadCommentTask.
        loadOnDemandBehavior.setMode(LoadOnDemandBehavior.LoadOnDemandMode.AUTOMATIC);
        loadOnDemandBehavior.addListener(new LoadOnDemandBehavior.LoadOnDemandListener() {
            @Override
            public void onLoadStarted() {
                // Product mode reads the list id from product, which LoadProductTask sets before
                // it starts the first page.
                if (parent == null)
                    new LoadCommentTask().execute(product.Reviews.CLID);
                else
                    new LoadCommentTask().execute();
            }

            @Override
            public void onLoadFinished() {

            }
        });
        // ceil(10.0) is 10, the remaining-item threshold passed to the behavior.
        loadOnDemandBehavior.setMaxRemainingItems((int) Math.ceil(10.0));

        recyclerView.addBehavior(loadOnDemandBehavior);

        if (parent == null) {
            // Only product mode listens for reply changes, since its rows show reply counts; a
            // reply-mode fragment raises these events itself, in sendComment and delete.
            callbackCenter.registerObserver(CallbackCenter.replyOnComment, this);
            callbackCenter.registerObserver(CallbackCenter.replyRemoved, this);
            new LoadProductTask().execute(productId);

        } else {
            // Replies are loaded only when the parent allows replies; otherwise no task runs, and
            // the spinner started above keeps turning.
            clid = bundle.getLong("clid");

            if (parent.commentConfig.isReplyEnable)
                new LoadCommentTask().execute(clid);
        }

        return rootView;
    }


    /**
     * Replies go through sendComment, with the target comment as parent.
     */
    private void reply(Comment comment, String replyText) {
        sendComment(replyText, comment);
    }

    private void report(Comment comment) {
        // The service result is not used, and nothing in the list changes.
        new CAsyncTask<Comment, Void, Void>() {
            @Override
            protected Void doInBackground(Comment... params) {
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
            protected void onPostExecute(Boolean result) {
                if (getActivity() == null || !isAdded())
                    return;

                // On success the row is removed from this list. In reply mode the product-mode
                // list is also told through replyRemoved, keyed by this fragment's parent, so its
                // reply count drops.
                if (result) {
                    int index = adapter.getItems().indexOf(comment);
                    if (index >= 0) {
                        if (parent != null)
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.replyRemoved, parent, comment);
                        adapter.remove(index);
                    }
                } else
                    Toast.makeText(getActivity(), "پیام حذف نشد!", Toast.LENGTH_SHORT).show();
            }
        }.execute(comment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the shared CallbackCenter would keep calling into a fragment whose views
        // are gone.
        CallbackCenter.getInstance().unregisterAll(this);
    }

    public View createHeaderView(){
        // The rating bind is posted, so it runs later on the handler. It reads product, which
        // holds because the header is only built in product mode after the product has loaded.
        View headerView = inflater.inflate(R.layout.review_header_view, null);
        ratingView = (RatingView) headerView.findViewById(R.id.rating_layout);
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                ratingView.bind(product.Reviews.Rates, product.Reviews.Count);

            }
        });

        return headerView;
    }

    public View createReplyView(){
        // Reply mode uses this plain header instead of ratings, so it needs no product.
        return inflater.inflate(R.layout.reply_comment_header_view, null);
    }

    public boolean sendComment(final String txt, final Comment parent) {

        // Builds the local copy that is shown at once, before the server answers. It can be
        // deleted but not edited or reported, and only a top-level comment accepts replies.
        final Comment comment = new Comment();
        comment.User = UserConfig.currentUserSession.getUser();
        comment.Text = txt;
        comment.Date = new Date();
        // Id is set from the list id cast to int.
        comment.Id = (int) clid;
        CommentConfig commentConfig = new CommentConfig();
        commentConfig.setIsDeletable(true);
        commentConfig.setIsEditable(false);
        commentConfig.setIsReportable(false);
        if (parent == null)
            commentConfig.setIsReplyEnable(true);
        else
            commentConfig.setIsReplyEnable(false);

        commentConfig.generateId();
        comment.commentConfig = commentConfig;


        new CAsyncTask<Comment, Void, Comment>() {
            @Override
            protected Comment doInBackground(Comment... params) {

                Comment comment = params[0];
                // Top-level text is sent as a review. A reply first raises replyOnComment, so
                // product-mode lists add it under its parent, and then goes to the server with the
                // parent's Id.
                if (parent == null)
                    return commentService.sendReview((Review) comment);

                CallbackCenter.getInstance().notifyObservers(CallbackCenter.replyOnComment, parent, comment);
                return commentService.sendReply(comment, parent.Id);


            }
        }.execute(comment);


        // The local copy is appended for a top-level comment, or for any comment in reply mode,
        // where this list is the replies. A reply sent from product mode shows only through the
        // replyOnComment update of its parent row. The return value is always true.
        if (parent == null || this.parent != null) {
            final CommentRecyclerAdapter adapter = (CommentRecyclerAdapter) recyclerView.getAdapter();

            adapter.addItem(comment);
            recyclerView.scrollToStart();
        }
        return true;
    }

    /**
     * Loads one page of reviews (product mode) or replies (reply mode) after lastCommentId and
     * merges it into comments, creating the adapter on the first page.
     */
    private class LoadCommentTask extends CAsyncTask<Long, Void, List<Review>> {
        @Override
        protected void onPreExecute() {
            // No adapter means no page has loaded yet, so paging restarts from the first page.
            if (recyclerView.getAdapter() == null) {
                lastCommentId = -1;

            }
        }

        @Override
        protected List<Review> doInBackground(Long... params) {
            List<Review> comments = null;
            if (parent == null) {
                clid = params[0];
                comments = commentService.getReviewList(clid, lastCommentId);
            } else {
                comments = commentService.getReviewReplies((Review)parent, lastCommentId);
            }
            return comments;
        }

        @Override
        protected void onPostExecute(List<Review> newComments) {
            // A failed load, or a page of fewer than 20 items, is taken as the last and stops
            // further load-on-demand requests.
            if (newComments == null || newComments.size() < 20)
                loadOnDemandBehavior.setEnabled(false);

            // The first page builds the list with the placeholder at index 0, so the adapter can
            // draw the header there.
            if (recyclerView.getAdapter() == null) {
                comments = new ArrayList<>();
                // placeholder item for the header row
                comments.add(new Comment());
                if (parent == null)
                    adapter = new CommentRecyclerAdapter(context, comments, createHeaderView(), clid);
                else
                    adapter = new CommentRecyclerAdapter(context, comments, createReplyView(), clid);
                recyclerView.setAdapter(adapter);
            }
            // Ends the list's loading state, including when the page failed.
            adapter.notifyLoadingFinished();

            if (newComments == null) {
                rotateLoading.stop();

            } else {
                if (!newComments.isEmpty()) {
                    // The next request resumes after this Id.
                    lastCommentId = newComments.get(newComments.size() - 1).Id;
                } else {
                    if (comments.isEmpty())
                        lastCommentId = -1;
                    loadOnDemandBehavior.setEnabled(false);
                }
                // Items already present by equality are skipped. Example: with the header and 20
                // reviews, comments.size() is 21; if the next page brings 20 items of which 2 are
                // already listed, positionStart is 21 and 18 rows are reported inserted from
                // there.
                if (comments != null && !newComments.isEmpty()) {
                    boolean added = false;
                    int positionStart = comments.size();
                    for (Comment card : newComments) {
                        if (!comments.contains(card)) {
                            comments.add(card);
                            added = true;
                        }
                    }

                    if (added)
                        adapter.notifyItemRangeInserted(positionStart, comments.size() - positionStart);
                }

                // product is null in reply mode, so this applies only to product mode.
                if (product != null && product.Reviews.CanReview){
                    sendCommentLayout.setVisibility(View.VISIBLE);
                }

                rotateLoading.stop();
            }
        }
    }

    /**
     * What is reviewed, with its reviews; runs off the main thread.
     */
    protected Product loadProduct(long id) {
        return shopService.getProduct(id);
    }

    /**
     * Fetches the product on a background thread, then wires the review button and starts the
     * first page of reviews.
     */
    private class LoadProductTask extends CAsyncTask<Long, Void, Product> {
        protected Product doInBackground(Long... params) {
            long id = params[0];
            // The fetched product is cached in the field; a repeat call with the same id reuses it
            // without a service call.
            if (ProductReviewFragment.this.product == null || ProductReviewFragment.this.product.Id != id)
                ProductReviewFragment.this.product = loadProduct(id);
            return ProductReviewFragment.this.product;
        }

        protected void onPostExecute(Product newProduct) {
            // context is set in onCreateView; null means the view was never created.
            if (context == null)
                return;

            // Without a product there is nothing to show, so the screen is left. onBackPressed can
            // throw IllegalStateException, and in that case the activity is finished directly.
            if (newProduct == null) {
                try {
                    context.onBackPressed();
                } catch (IllegalStateException e) {
                    context.finish();
                    Log.w("ProductReviewFragment", "request failed and activity destroyed.");
                }
            } else {
                product = newProduct;

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context); // Creates a vertical Layout Manager
                recyclerView.setLayoutManager(linearLayoutManager);


                if (ProductReviewFragment.this.product.Reviews.CanReview){
                    sendCommentLayout.setVisibility(View.GONE);
                }
                // An existing review by the user turns the button into edit mode, and the dialog
                // below receives that review.
                if (ProductReviewFragment.this.product.Reviews.UserComment != null)
                    sendReviewBtnText.setText("ویرایش نظر");
                sendReviewBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final SendReviewDialog dialog = new SendReviewDialog(getActivity(), clid, product.Reviews.UserComment);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(window.getAttributes());
                        //This makes the dialog take up the full width minus a margin on each side
                        int notificationWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                        int margin = getResources().getDimensionPixelSize(R.dimen._32sdp);
                        lp.width = notificationWidth - 2 * margin;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(lp);
                        // The dialog stays in place when the keyboard opens.
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                });

                // The first page of reviews is requested only now, after product is set, because
                // the load reads the list id from it.
                new LoadCommentTask().execute(product.Reviews.CLID);
            }
        }
    }
}
