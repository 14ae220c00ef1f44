/*
 * A text view that pads its last line with " ." pairs until that line fills the view's width.
 * After layout, it measures the free space on the last line and divides it by the width each added
 * " ." takes. If nothing fits, it moves the last word onto a new line and measures again. setTitle
 * sets the text and then queues this padding.
 */
package com.belvotix.core.android.widget.textview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class DotAutoFillTextView extends AppCompatTextView {


    public DotAutoFillTextView(Context context) {
        super(context);
    }

    public DotAutoFillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotAutoFillTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void addDots() {
        // Posting defers the work until layout has run, so getWidth and getLayout return measured
        // values instead of zero or null.
        post(new Runnable() {
            @Override
            public void run() {
                int dotCount = getRequiredDotsNumber();

                if (dotCount == 0) {
                    String text = getText().toString();
                    try {
                        // With no space in the text, lastIndexOf returns -1 and substring throws;
                        // the catch then leaves the text unchanged and the count stays zero.
                        String firstHalf = text.substring(0, text.lastIndexOf(' '));
                        firstHalf += "\n";
                        String secondHalf = text.substring(text.lastIndexOf(' ') + 1);

                        setText(firstHalf + secondHalf);
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    dotCount = getRequiredDotsNumber();
                }

                String dots = "";
                for (int i = 0; i < dotCount; i++) {
                    dots += " .";
                }

                setText(String.format("%s%s", getText(), dots));
            }
        });
    }

    private int getRequiredDotsNumber() {
        int dotCount;
        int textViewWidth = getWidth();
        Layout layout = getLayout();
        if (layout != null) {
            // Only the last line's width matters, because that is the line the dots extend.
            int textWidth = (int) layout.getLineWidth(getLineCount() - 1);
            int remainingWidth = textViewWidth - textWidth;
            int widthOfOneDot = getWidthOfOneDot();
            int widthOfTwoDots = getWidthOfTwoDotsWithSpace();
            // This reduces to width(". .") minus width("."), the extra width one more " ." adds.
            // For example, with a dot 4px wide and ". ." 14px wide, each pair costs 10px, so 95px
            // of free space gives 9 pairs.
            int mergedDotPlusSpaceWidth = widthOfTwoDots - (widthOfOneDot * 2) + widthOfOneDot;
            dotCount = remainingWidth / mergedDotPlusSpaceWidth;
        } else {
            dotCount = 0;
        }
        return dotCount;
    }


    private int getWidthOfTwoDotsWithSpace() {
        return getStringWidth(". .");
    }

    private int getWidthOfOneDot() {
        return getStringWidth(".");
    }

    private int getStringWidth(String str) {
        Rect bounds = new Rect();
        TextPaint textPaint = getPaint();
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.width();
    }



    public void setTitle(String title) {
        super.setText(title);
        // addDots posts its own runnable, so the dots are added two message-queue turns after the
        // text is set.
        post(new Runnable() {
            @Override
            public void run() {
                addDots();
            }
        });
    }
}
