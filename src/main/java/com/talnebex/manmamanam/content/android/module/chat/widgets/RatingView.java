/*
 * A rating summary that inflates a layout holding a rating bar, an average label, a count label
 * and a row of chart bars. It starts hidden, and bind shows it only when the histogram holds at
 * least one vote. Index i of the histogram counts votes for rating i+1. bind computes the weighted
 * average, shows it as text and on the rating bar, and then rebuilds the chart. drawChart adds one
 * coloured bar per bucket, each sized by its share of the votes.
 */
package com.talnebex.manmamanam.content.android.module.chat.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;

import java.util.Locale;

public class RatingView extends FrameLayout
{
    private RatingBar ratingBar;
    private TextView totalRateView;
    private TextView totalCountView;
    private LinearLayout chartLayout;

    private boolean initiated = false;

    public RatingView(Context context)
    {
        super(context);
        init();
    }

    public RatingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public RatingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void init()
    {
        // init is public and also runs from every constructor. The flag makes extra calls
        // harmless, so the layout is never inflated twice.
        if (!initiated)
        {
            setVisibility(View.GONE);
            initiated = true;
            inflate(getContext(), R.layout.rating_view, this);
            ratingBar = (RatingBar) this.findViewById(R.id.ratingBar);
            totalRateView = (TextView) this.findViewById(R.id.totalRating);
            totalCountView = (TextView) this.findViewById(R.id.totalCount);
            chartLayout = (LinearLayout) this.findViewById(R.id.chartLayout);
        }
    }

    public void bind(int[] totalRate, int count)
    {

        if(totalRate == null)
        {
            setVisibility(View.GONE);
        }
        else
        {
            int allCount = 0;
            float totalRateSum = 0;

            for (int i = 0; i < totalRate.length; i++)
            {
                int ratioCount = totalRate[i];
                // Each bucket adds its count times its rating. For example, {0,0,1,2,1} gives a
                // sum of 3+8+5 = 16 over 4 votes, an average of 4.0.
                totalRateSum += (i + 1) * ratioCount;
                allCount += ratioCount;
            }
            // An empty array, or one holding only zeros, hides the view. This also avoids dividing
            // by zero.
            if (allCount <= 0)
            {
                setVisibility(View.GONE);
            }
            else
            {
                setVisibility(View.VISIBLE);
                float calculatedTotalRate = totalRateSum / allCount;

                // The label shows the caller's count, passed through Utils.persianNumbers, not
                // allCount from the histogram.
                totalCountView.setText(String.format(Locale.US, "%s نظر",
                        Utils.persianNumbers(String.valueOf(count))));
                // Locale.US keeps the decimal separator a dot, so 4.0 shows as "4.0" whatever the
                // device locale.
                totalRateView.setText(String.format(Locale.US, "%.1f", calculatedTotalRate));
                ratingBar.setRating(calculatedTotalRate);
                // The old bars are cleared first so that repeated binds do not stack more bars.
                chartLayout.removeAllViews();

                drawChart(totalRate, allCount);
            }
        }

    }

    public void drawChart(int[] values, int sum)
    {
        // The chart width comes from the parent's current width, so the parent must exist and
        // should already be laid out. It uses that width minus 180dp.
        View v = (View)getParent();
        int w = v.getWidth() - AndroidUtilities.dp(180) ;
        // Buckets are added from the last index down, so the highest rating's bar comes first.
        // Indices 0 to 4 get fixed colours, and any further index is white.
        for (int i = values.length - 1; i >= 0; i--)
        {

            int color;
            switch (i)
            {
                case 0:
                    color = 0xFFFF8866;
                    break;
                case 1:
                    color = 0xFFFFBB55;
                    break;
                case 2:
                    color = 0xFFFFEE44;
                    break;
                case 3:
                    color = 0xFF99CC66;
                    break;
                case 4:
                    color = 0xFF55BB88;
                    break;
                default:
                    color = Color.WHITE;
                    break;
            }
            View view = new View(getContext());
            view.setBackgroundColor(color);
            // Each bar's width is its share of w plus 1dp, so an empty bucket still shows a 1dp
            // sliver. For example, w=200px with 2 of 4 votes gives 100px plus 1dp.
            float percent = (float)values[i]/sum;
            int width = (int)(w * percent);
            width += AndroidUtilities.dp(1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, AndroidUtilities.dp(10));
            // This left margin is 5 raw pixels, not dp.
            layoutParams.setMargins(5,0,0,0);
            view.setLayoutParams(layoutParams);
            chartLayout.addView(view);
            // The params are read back after addView to set bottom gravity, which lines the bars
            // up along the row's bottom.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.gravity = Gravity.BOTTOM;
            view.setLayoutParams(lp);
            view.requestLayout();
        }
    }
}
