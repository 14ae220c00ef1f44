/*
 * Binds a list of comments and reviews to a Telerik list view. Position 0 always shows the
 * caller's header view, and every other position shows a comment row with its sender, elapsed
 * time, text, avatar and inline replies. Reviews also show a star rating and have no reply
 * actions. Tapping a comment body opens an options dialog. Its delete, report and instant-reply
 * actions only post a CallbackCenter notification with the comment, so the observers of those
 * codes do the work. Positions index itemCommentList directly, so the list entry at index 0 is
 * never bound as a comment.
 */
package com.talnebex.manmamanam.content.android.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.CommentActivity;
import com.talnebex.manmamanam.content.android.module.profile.ProfileActivity;
import com.talnebex.manmamanam.content.android.widget.SendTextWatcher;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.entity.User;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;
import java.util.Locale;

public class CommentRecyclerAdapter  extends ListViewAdapter {

    /**
     * The reply button casts this to CommentActivity, so the adapter must be hosted by that
     * activity.
     */
    private Activity context;
    private List<Comment> itemCommentList;
    private View headerView;
    /**
     * Passed unchanged to loadRepliesFragment when a reply button is tapped.
     */
    private long clid;


    private MediaController mediaController = MediaController.getInstance();

    public CommentRecyclerAdapter(Activity context, List<Comment> itemCommentList, View headerView , long clid) {
        super(itemCommentList);
        this.itemCommentList = itemCommentList;
        this.context = context;
        this.headerView = headerView;
        this.clid = clid;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1, but getItemViewType only returns those
        // two.
        ListViewHolder holder = null;
        if (viewType == 1) {
            //Inflating comment
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_comment_item_2, null);
            // Each comment row gets a ViewHolder, which caches its child views so binding does not
            // repeat findViewById.
            holder = new ViewHolder(itemLayoutView);
        } else if (viewType == 0)
            holder = new ListViewHolder(headerView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, int position) {
        // Position 0 holds a plain ListViewHolder around the header, so the ViewHolder cast below
        // would fail there.
        if(position==0)
            return;
        final ViewHolder holder1 = (ViewHolder) holder ;
            final Comment item = itemCommentList.get(position);
            holder1.commentSenderName.setText(item.User.getNickname());
            // Elapsed time is measured against the NTP time kept by ApplicationContext, not the
            // device clock.
            holder1.commentSentTime.setText(Utils.timeElapsedFromDate(item.Date.getTime(), ApplicationContext.getInstance().getNTPTime()));
            holder1.commentText.setText(item.Text);
            // Reply button visibility follows the comment config for plain comments only. Reviews
            // hide it in the branch below.
            if (!(item instanceof Review))
                holder1.replyBtn.setVisibility(item.commentConfig.isReplyEnable() ? View.VISIBLE : View.GONE);
            mediaController.loadImage(holder1.commentSenderPic,item.User.ProfilePic,ApplicationContext.getInstance().profilePicPlaceholder);
            if (item instanceof Review) {
                Review reviewItem = (Review) item;
                holder1.ratingBar.setVisibility(View.VISIBLE);
                holder1.ratingBar.setRating(reviewItem.Rate);
                // INVISIBLE keeps the button's space in the row, unlike the GONE used for disabled
                // replies.
                holder1.replyBtn.setVisibility(View.INVISIBLE);
                // Holders are recycled, so the options listener left by a previously bound comment
                // must be cleared here.
                holder1.replyUserLayout.setOnClickListener(null);
            }else{
                // Hides the rating bar a recycled holder may still show from a review.
                holder1.ratingBar.setVisibility(View.GONE);
                holder1.replyUserLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentOptionsDialog dialog = new CommentOptionsDialog(context, item);
                        Window window = dialog.getWindow();
                        if(window != null){
                            // A ColorDrawable of 0 is fully transparent, so only the dialog's own
                            // layout is visible.
                            window.setBackgroundDrawable(new ColorDrawable(0));
                            // show() runs the dialog's onCreate, so the full-width size below is
                            // applied once its content exists.
                            dialog.show();
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(window.getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(lp);
                        }
                    }
                });
                holder1.replyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the parent list not to take over this touch as a scroll.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // Reply permission is checked again at tap time, not only when the row is
                        // bound.
                        if (item.commentConfig.isReplyEnable)
                            ((CommentActivity) context).loadRepliesFragment(item, clid);
                    }
                });
            }
            holder1.commentSenderPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    showProfile(item.User);
                }
            });

            // The label uses ReplyCount, but the inline rows come from item.Replies. Locale.US
            // makes %d produce ASCII digits before the text goes through Utils.persianNumbers; a
            // count of 3 gives "3 " plus the escaped label.
            if(item.ReplyCount>0) {
                holder1.replyBtn.setText(Utils.persianNumbers(String.format(Locale.US,"%d \u067e\u0627\u0633\u062e",item.ReplyCount)));
                holder1.replyUserMainLayout.setVisibility(View.VISIBLE);
                // A recycled holder may still contain reply rows from another comment, and without
                // this they would pile up.
                holder1.replyUserMainLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(context);
                for (final Comment reply : item.Replies) {
                    View repLayout = inflater.inflate(R.layout.fragment_comment_reply_item, null);
                    ImageView repProPic = (ImageView) repLayout.findViewById(R.id.replySenderPic);
                    TextView repSenderName = (TextView) repLayout.findViewById(R.id.replySenderName);
                    TextView repSentTime = (TextView) repLayout.findViewById(R.id.commentSentTime);
                    TextView replyText = (TextView) repLayout.findViewById(R.id.replyText);
                    Media pic =reply.User.getProfilePic();
                    mediaController.loadImage(repProPic,pic,ApplicationContext.getInstance().profilePicPlaceholder);
                    repSenderName.setText(reply.User.Nickname);
                    repSentTime.setText(Utils.timeElapsedFromDate(reply.Date.getTime(), ApplicationContext.getInstance().getNTPTime()));
                    replyText.setText(reply.Text);
                    // Tapping a reply's avatar opens that reply author's profile, not the parent
                    // comment author's.
                    repProPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            showProfile(reply.User);
                        }
                    });
                    holder1.replyUserMainLayout.addView(repLayout);
                }
            }else{
                // With no replies, the button shows the label alone, without a count.
                holder1.replyUserMainLayout.setVisibility(View.GONE);
                holder1.replyBtn.setText("\u067e\u0627\u0633\u062e");
            }
    }

    /**
     * The intent is built from the application context but started from the activity. User must be
     * Parcelable or Serializable for this putExtra overload.
     */
    private void showProfile(User user) {
        Intent intent = new Intent(ApplicationContext.getInstance(), ProfileActivity.class);
        intent.putExtra("USER", user);
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position) {
        // Matches onCreateViewHolder: 0 gives the header holder, and any other position gives a
        // comment row.
        return (position == 0 ? 0 : 1);
    }

    public class ViewHolder extends ListViewHolder {
        private TextView commentSenderName;
        private TextView commentSentTime;
        private RatingBar ratingBar;
        private TextView commentText;
        private ImageView commentSenderPic;
        private ViewGroup replyUserMainLayout;
        private ViewGroup replyUserLayout;
        private TextView replyBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            commentSenderName = (TextView) itemView.findViewById(R.id.commentSenderName);
            commentSentTime = (TextView) itemView.findViewById(R.id.commentSentTime);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            commentText = (TextView) itemView.findViewById(R.id.commentText);
            commentSenderPic = (ImageView) itemView.findViewById(R.id.commentSenderPic);
            replyUserMainLayout = (ViewGroup)itemView.findViewById(R.id.replyUserMainLayout);
            replyUserLayout = (ViewGroup)itemView.findViewById(R.id.replyUserLayout);
            replyBtn = (TextView)itemView.findViewById(R.id.replyBtn);
        }
    }

    /**
     * Inserts right after the header slot, so the newest comment appears first. For example, [h,
     * a, b] becomes [h, c, a, b], and only row 1 is announced as new.
     */
    public void addItem(Comment comment) {
        itemCommentList.add(1, comment);
        notifyItemInserted(1);
    }



    /**
     * Options for one comment. Each shown action depends on its commentConfig flag.
     */
    private class CommentOptionsDialog extends Dialog implements View.OnClickListener {

        public Activity activity;
        private Comment comment;
        private EditText replyTxt;

        CommentOptionsDialog(Activity context, Comment comment) {
            super(context);
            this.activity = context;
            this.comment =  comment;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because window features cannot be requested once
            // content is added.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.comment_options_dialog);
            findViewById(R.id.optionHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ((TextView)findViewById(R.id.commentSenderName)).setText(comment.User.Nickname);
            ((TextView)findViewById(R.id.commentText)).setText(comment.Text);
            Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
            // The button is wired to this dialog's onClick only when it is visible.
            if(comment.commentConfig.isDeletable){
                deleteBtn.setOnClickListener(this);
                deleteBtn.setVisibility(View.VISIBLE);
            }else{
                deleteBtn.setVisibility(View.GONE);
            }
            Button reportBtn = (Button) findViewById(R.id.reportBtn);
            if(comment.commentConfig.isReportable){
                reportBtn.setOnClickListener(this);
                reportBtn.setVisibility(View.VISIBLE);
            }else{
                reportBtn.setVisibility(View.GONE);
            }
            ViewGroup instantReplyLayout = (ViewGroup)findViewById(R.id.instantReplyLayout);
            // replyTxt is assigned only in this branch, so it stays null when replies are
            // disabled.
            if(comment.commentConfig.isReplyEnable){
                instantReplyLayout.setVisibility(View.VISIBLE);
                ImageView sendReplyBtn = (ImageView)findViewById(R.id.sendReplyBtn);
                replyTxt = (EditText)findViewById(R.id.replyTxt);
                replyTxt.addTextChangedListener(new SendTextWatcher(sendReplyBtn, replyTxt));
                sendReplyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts the comment and the typed text. The reply itself is sent by
                        // whatever observes commentToReply.
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.commentToReply, comment, replyTxt.getText().toString());
                        dismiss();
                    }
                });
            }else{
                instantReplyLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Shared by the delete and report buttons. It builds one confirmation alert and then picks
         * its message and OK action by the tapped view's id.
         */
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_alert, null);
            TextView tv = (TextView) dialogView.findViewById(R.id.alertDescription);
            dialogBuilder.setView(dialogView);
            TextView txtNo = (TextView) dialogView.findViewById(R.id.txtNo);
            TextView txtOk = (TextView) dialogView.findViewById(R.id.txtOk);
            final AlertDialog alertDialog = dialogBuilder.create();
            // Cancel closes only the confirmation and posts nothing.
            txtNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            switch (v.getId()) {
                case R.id.deleteBtn:
                    tv.setText(R.string.txtDeleteCommentWarning);
                    alertDialog.show();
                    txtOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete notification is posted only after the user confirms.
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.commentToDelete, comment);
                            alertDialog.dismiss();
                        }
                    });
                    break;

                case R.id.reportBtn:
                    tv.setText(R.string.txtReportCommentWarning);
                    txtOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The report notification is likewise posted only on confirmation.
                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.commentToReport, comment);
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    break;
            }
            // The options dialog closes right away, and the confirmation alert stays open as a
            // separate dialog.
            dismiss();
        }
    }

}
