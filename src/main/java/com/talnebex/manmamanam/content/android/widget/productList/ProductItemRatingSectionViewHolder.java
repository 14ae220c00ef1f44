/*
 * Shows a product's rating box: a summary of rates and review count, one row per review, and
 * buttons to see more reviews or to send one. bind reads the section's reviews data, posts the
 * summary binding to applicationHandler, rebuilds the review rows through bindReviewList and
 * bindReview, and then sets the two button listeners. The buttons only broadcast an event through
 * the CallbackCenter singleton and pass no arguments.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.widgets.RatingView;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Review;
import com.talnebex.manmamanam.content.common.widget.BannerListItem;
import com.talnebex.manmamanam.content.common.widget.ListSection;

import java.util.List;

public class ProductItemRatingSectionViewHolder extends ListSectionViewHolder<BannerListItem> {
    private RatingView ratingView;
    private View sendReviewBtn;
    private View moreReviewBtn;

    public ProductItemRatingSectionViewHolder(View itemView) {
        super(itemView);
        ratingView = (RatingView)itemView.findViewById(R.id.rating_layout);
        moreReviewBtn = itemView.findViewById(R.id.moreReview);
        sendReviewBtn = itemView.findViewById(R.id.sendReviewBtn);
    }

    public static ProductItemRatingSectionViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_item_rating_box, parent, false);
        return new ProductItemRatingSectionViewHolder((itemView));

    }

    @Override
    public void bind(ListSection section) {
        final ProductItemRatingSection productItemRatingSection = (ProductItemRatingSection) section;
        // The summary view is filled by a message posted to applicationHandler, not inside bind
        // itself.
        ApplicationContext.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                ratingView.bind(productItemRatingSection.reviews.Rates, productItemRatingSection.reviews.Count);
            }
        });
        // itemView is passed as the layout that holds the reviews list; a null or empty Reviews
        // list leaves that list with no rows.
        bindReviewList(itemView.getContext(), productItemRatingSection.reviews.Reviews, itemView);

        // Both listeners are set again on every bind.
        moreReviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.moreProductReviewClicked);
            }
        });
        sendReviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.sendReviewClicked);
            }
        });
    }


    /**
     * The old rows are removed first, so a recycled holder keeps none of the reviews it showed
     * before.
     */
    protected void  bindReviewList(Context context , List<Review> reviews, View reviewsLayout){
        reviewsLayout.setVisibility(View.VISIBLE);
        LinearLayout linearListView = (LinearLayout) reviewsLayout.findViewById(R.id.reviewsList);
        LayoutInflater inflater = LayoutInflater.from(context);
        linearListView.removeAllViews();
        if (reviews != null && !reviews.isEmpty()) {
            // isLast becomes true only on the final index. With three reviews it is false for 0
            // and 1 and true for 2, so only the last row hides its divider.
            boolean isLast = false;
            for (int index = 0; index < reviews.size(); index++) {
                Review review = reviews.get(index);
                if( index == reviews.size() - 1) isLast = true;
                bindReview(inflater, review,linearListView, index, isLast);
            }

        }
    }

    /**
     * Inflates one review row without attaching it, fills in the rating, sender name, picture,
     * elapsed time and text, then inserts the row at pos. bindReviewList passes the indices in
     * order, so the rows appear in list order.
     */
    protected void bindReview(LayoutInflater inflater, Review review, LinearLayout linearListView, int pos, boolean isLast) {
        View row = inflater.inflate(R.layout.review_item, linearListView,false);
        ImageView proPicView =(ImageView) row.findViewById(R.id.replySenderPic);
        TextView senderNameTxt = (TextView) row.findViewById(R.id.replySenderName);
        TextView sentTimeTxt = (TextView) row.findViewById(R.id.commentSentTime);
        TextView reviewTextTxt = (TextView)row.findViewById(R.id.reviewText);
        RatingBar ratingBar = (RatingBar)row.findViewById(R.id.ratingBar);
        // Each row is freshly inflated, so the divider only ever needs hiding, never showing
        // again.
        if( isLast ) row.findViewById(R.id.divider).setVisibility(View.GONE);
        ratingBar.setRating(review.Rate);
        String senderName;
        // Nickname is used when present. Otherwise the first and last names are joined with one
        // space, and a null part shows as the text "null".
        if(review.User.Nickname != null) senderName = review.User.Nickname;
        else senderName = review.User.FirstName + " " + review.User.LastName;
        senderNameTxt.setText(senderName);
        MediaController.getInstance().loadImage(proPicView, review.User.ProfilePic,
                ApplicationContext.getInstance().profilePicPlaceholder);
        // The elapsed time runs from the review date in milliseconds to the value of getNTPTime.
        sentTimeTxt.setText(Utils.timeElapsedFromDate(review.Date.getTime(), ApplicationContext.getInstance().getNTPTime()));
        reviewTextTxt.setText(review.Text);
        reviewTextTxt.setMaxLines(3);
        linearListView.addView(row, pos);
    }
}
