/*
 * Collects static helpers for the app's screens: pixel conversion and screen size, posting to the
 * main thread, keyboard control, clickable and styled text, rounded and pressed-state backgrounds,
 * view shaking, blurring, and folder sizes. It also keeps the device id (CMC) in the application
 * preferences, creating it on first use. It holds the SMS-wait flag that SmsReceiver checks before
 * reading a message. All of this state is static and shared by every caller.
 */
package com.talnebex.manmamanam.content.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talnebex.manmamanam.content.common.Util;

import java.io.File;
import java.security.SecureRandom;

/**
 * Screen, view, keyboard, drawable and file helpers of the app, and the device id (CMC) kept in
 * the preferences.
 */
public class AndroidUtilities
{
    private static final String PREF_CMC = "PREF_CMC";
    /**
     * Bound to the main looper when the class loads, so posted work runs on the UI thread whatever
     * thread posts it.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile, so that a flag set by a screen is seen by SmsReceiver on another thread without
     * locking.
     */
    private static volatile boolean waitingForSms;

    /**
     * Read once when the class loads. Unlike getScreenWidth and getScreenHeight, it is not
     * refreshed later.
     */
    public static final Point displaySize = new Point(
            Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);

    public static int dp(float value)
    {
        // Rounds up, so any nonzero size gets at least one pixel: 10 dp at density 2.625 is 26.25,
        // which gives 27. Zero returns 0 without reading the metrics.
        return value == 0 ? 0 : (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    public static int getScreenWidth()
    {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight()
    {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void runOnUIThread(Runnable runnable)
    {
        // Always posts, even when called from the main thread, so the runnable runs after the
        // current message rather than at once.
        uiHandler.post(runnable);
    }

    public static void showKeyboard(View view)
    {
        if (view == null)
            return;
        // The view is focused first so the keyboard opens for it.
        view.requestFocus();
        InputMethodManager input = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view)
    {
        if (view == null)
            return;
        InputMethodManager input = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so any view in the window can hide the keyboard.
        input.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whether a one-time code is awaited by SMS. */
    public static boolean isWaitingForSms()
    {
        return waitingForSms;
    }

    public static void setWaitingForSms(boolean waiting)
    {
        waitingForSms = waiting;
    }

    /** The device id sent with every request: 16 random bytes made once and kept. */
    public static synchronized byte[] getCMC()
    {
        // The method is synchronized so that two first calls cannot each create and save a
        // different id. The id is stored as hex text, 32 characters for 16 bytes.
        ApplicationContext app = ApplicationContext.getInstance();
        String hex = app.getFromPreferences(PREF_CMC, null, false);
        if (hex == null)
        {
            byte[] cmc = new byte[16];
            new SecureRandom().nextBytes(cmc);
            hex = Util.convertToHexString(cmc);
            app.saveInPreferences(PREF_CMC, hex, false);
        }
        // Decodes the hex two characters per byte. parseInt gives 0 to 255 and the cast wraps it,
        // so "ff" becomes -1.
        byte[] cmc = new byte[hex.length() / 2];
        for (int i = 0; i < cmc.length; i++)
            cmc[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return cmc;
    }

    /** A new device id is made at the next getCMC. */
    public static synchronized void resetCMC()
    {
        // Only the stored text is removed; arrays that getCMC already returned keep the old id.
        ApplicationContext.getInstance().removeFromPreferences(PREF_CMC);
    }

    /** Makes the words link of the text view's text clickable. */
    public static void clickify(TextView view, String link, final View.OnClickListener listener)
    {
        CharSequence text = view.getText();
        // Only the first occurrence of link becomes clickable. If link is not in the text, the
        // view is left unchanged.
        int start = text.toString().indexOf(link);
        if (start < 0)
            return;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                listener.onClick(widget);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        // Without the link movement method, taps would not reach the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** A rounded background in color, pressedColor while pressed. */
    public static Drawable convertColorIntoStateListDrawable(int color, int pressedColor, int radius)
    {
        StateListDrawable states = new StateListDrawable();
        // The pressed state must be added before the empty set, because StateListDrawable uses the
        // first entry that matches and the empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(pressedColor, radius));
        states.addState(new int[]{}, createRoundedDrawable(color, radius));
        return states;
    }

    public static Drawable createRoundedDrawable(int color, int radius)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Bytes in the folder and all below it. */
    public static long folderSize(String path)
    {
        return folderSize(new File(path));
    }

    public static long folderSize(File file)
    {
        // A missing path is neither a file nor listable, so it counts as 0. So does a folder whose
        // listFiles returns null.
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                size += folderSize(child);
        return size;
    }

    /** Deletes what the directory holds and keeps the directory. */
    public static void cleanDirectory(File directory)
    {
        File[] children = directory.listFiles();
        if (children == null)
            return;
        for (File child : children)
        {
            // Contents are cleared first so that each subfolder is empty when delete is called on
            // it. Failed deletes are ignored.
            if (child.isDirectory())
                cleanDirectory(child);
            child.delete();
        }
    }

    /** Shakes a view sideways num times by x dp, to draw the eye to it. */
    public static void shakeView(final View view, final float x, final int num)
    {
        // Each step lasts 50 ms and moves the view to +x dp on even num and -x dp on odd num.
        // Starting from 0, six steps run, and at 6 the view returns to its place.
        if (num == 6)
        {
            view.setTranslationX(0);
            return;
        }
        view.animate().translationX(dp(num % 2 == 0 ? x : -x)).setDuration(50).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                shakeView(view, num == 5 ? 0 : x, num + 1);
            }
        });
    }

    /** key in keyColor at keySize px, then value in valueColor at valueSize px. */
    public static CharSequence concatStringsWithSpan(String key, int keyColor, int keySize, String value, int valueColor, int valueSize)
    {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(key, new ForegroundColorSpan(keyColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The key's size span covers only the key, because it is set before the value is appended.
        text.setSpan(new AbsoluteSizeSpan(keySize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = text.length();
        // The separating space takes the value's spans. Key "Size:" with value "10" gives spans
        // 0-5 and 5-8; a null value leaves only the space.
        text.append(" ").append(value == null ? "" : value);
        text.setSpan(new ForegroundColorSpan(valueColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(valueSize), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** How many lines text takes at textSize px in width px. */
    public static int predictLineCount(float textSize, int width, String text)
    {
        if (text == null || width <= 0)
            return 0;
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        // Lays the text out with normal alignment, a line-spacing multiplier of 1, no extra
        // spacing and no font padding, then counts the lines.
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getLineCount();
    }

    /** The width the view needs, at least minimum. */
    public static int getMinimumWidth(View view, int minimum)
    {
        // Both specs are unspecified, so the view reports its natural width; a natural width of 80
        // with a minimum of 120 gives 120.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return Math.max(minimum, view.getMeasuredWidth());
    }

    public static void expandView(View view)
    {
        view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null)
        {
            // Only the height is reset, to wrap content. A view without layout params is just made
            // visible, and collapseView never touches the params.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        }
    }

    public static void collapseView(View view)
    {
        view.setVisibility(View.GONE);
    }

    /** Puts a blurred picture of what lies under target behind it. */
    public static void applyBlur(Activity activity, View content, View target)
    {
        // Bitmap.createBitmap rejects a zero width or height, so nothing happens until both views
        // have been laid out.
        if (content.getWidth() == 0 || content.getHeight() == 0 || target.getWidth() == 0 || target.getHeight() == 0)
            return;
        Bitmap shot = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // Shifting by the target's left and top moves the content under the target to 0,0. The
        // shot lines up when the target's position is given in content's coordinates.
        canvas.translate(-target.getLeft(), -target.getTop());
        content.draw(canvas);
        target.setBackground(new BitmapDrawable(activity.getResources(), BlurBuilder.blur(activity, shot)));
    }

    /** A cheap blur: down-scaled and scaled back. */
    public static class BlurBuilder
    {
        private static final float SCALE = 0.1f;

        public static Bitmap blur(Context context, Bitmap image)
        {
            // Shrinks the image to a tenth and scales it back with filtering, e.g. 1080 by 300
            // goes to 108 by 30. Each side keeps at least 1 px, so a 4 px side (0.4) becomes 1,
            // not 0.
            int width = Math.max(1, Math.round(image.getWidth() * SCALE));
            int height = Math.max(1, Math.round(image.getHeight() * SCALE));
            Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);
            return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
        }
    }
}
