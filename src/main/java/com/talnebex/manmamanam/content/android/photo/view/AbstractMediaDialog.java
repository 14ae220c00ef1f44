/*
 * Full-screen media dialog base that fades its window in on show and out on dismiss, with a title
 * bar holding a back button and an options menu. Subclasses supply the layout through
 * setContentView() and the media in focus through getCurrentMedia(), and onCreate calls them in
 * that order. When there is media, the menu offers saving it to the gallery through
 * MediaController, gated on storage permission from API 23. The inner DefaultPhotoActionListener
 * links photo gestures to the title bar fade and to dismissal.
 */
package com.talnebex.manmamanam.content.android.photo.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotix.core.android.widget.animation.AnimatorListenerAdapter;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.DownloadCallback;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.photoview.PhotoViewer;

public abstract class AbstractMediaDialog extends Dialog {
    protected Context context;
    /**
     * The title bar starts visible, so show starts true; show and hide mark a finished fade, while
     * showing and hiding mark one still running.
     */
    private boolean show = true;
    private boolean showing = false;
    private boolean hide = false;
    private boolean hiding = false;
    private RelativeLayout titleBar;
    private TextView mediaTitleTxt;

    public AbstractMediaDialog(Context context) {
        this(context, R.style.DialogTheme);
    }

    public AbstractMediaDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before the findViewById calls below, which need backBtn, showOptionsBtn,
        // mediaTitleTxt and titleBarLayout in the subclass layout.
        setContentView();
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        ImageView showOptionsBtn = (ImageView) findViewById(R.id.showOptionsBtn);
        mediaTitleTxt = (TextView) findViewById(R.id.mediaTitleTxt);
        titleBar = (RelativeLayout) findViewById(R.id.titleBarLayout);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final MediaWrapper currentMediaWrapper = getCurrentMedia();
        // mediaTitleTxt is only assigned just above, so setTitle must not be called before
        // onCreate; a null media gives an empty title.
        setTitle(currentMediaWrapper != null ? currentMediaWrapper.title : "");

        final PopupMenu popupMenu = new PopupMenu(context, showOptionsBtn);
        // With no media, no item is added, so the menu stays empty and the options button is
        // hidden below.
        if (currentMediaWrapper != null) {
            popupMenu.getMenu().add(1, 1, 0, context.getString(R.string.saveToGallery));
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getGroupId() == 1) {
                        if (item.getItemId() == 1) {
                            if (Build.VERSION.SDK_INT < 23) {
                                saveInGallery(currentMediaWrapper);
                            } else {
                                if (ApplicationContext.checkGroupPermissions(ApplicationContext.STORAGE_PERMISSIONS)) {
                                    saveInGallery(currentMediaWrapper);
                                } else {
                                    // Needs the context to be a StandardActivity; this branch only
                                    // requests permission, with request code 5, and does not save,
                                    // so the user must pick the item again.
                                    StandardActivity standardActivity = ((StandardActivity) context);
                                    standardActivity.requestPermissions(ApplicationContext.STORAGE_PERMISSIONS, 5);
                                }
                            }
                        }

                    }
                    return true;
                }
            });
        }

        if (popupMenu.getMenu().size() > 0)
            showOptionsBtn.setVisibility(View.VISIBLE);
        else
            showOptionsBtn.setVisibility(View.GONE);

        // From API 23, a missing storage permission also hides the button and skips its listener;
        // a button already GONE for an empty menu stays GONE.
        if (Build.VERSION.SDK_INT >= 23 && !ApplicationContext.checkGroupPermissions(ApplicationContext.STORAGE_PERMISSIONS))
            showOptionsBtn.setVisibility(View.GONE);
        else
            showOptionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.show();
                }
            });

    }

    protected abstract void setContentView();

    protected abstract MediaWrapper getCurrentMedia();

    protected void setTitle(String title) {
        mediaTitleTxt.setText(title);
    }

    /**
     * Fades the bar to alpha 0 over 100 ms and sets it GONE at the end; returns early while hidden
     * or hiding. A hide during a running show also returns, since hide stays true until that show
     * ends.
     */
    private void hideTitleBar() {
        if (hiding || hide)
            return;
        hiding = true;
        titleBar.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                hiding = false;
                hide = true;
                showing = false;
                show = false;
                titleBar.setVisibility(View.GONE);
                arg0.cancel();
            }
        });
    }

    private void showTitleBar() {
        if (showing || show)
            return;
        showing = true;
        // Made VISIBLE before the fade, because a GONE bar would show nothing while its alpha
        // rises.
        titleBar.setVisibility(View.VISIBLE);
        titleBar.animate().alpha(1).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                showing = false;
                show = true;
                hiding = false;
                hide = false;
                arg0.cancel();
            }
        });

    }

    /**
     * Only completion and failure are reported, each as a short toast, while start and progress
     * are ignored; wrapper must be non-null.
     */
    protected void saveInGallery(MediaWrapper wrapper) {
        MediaController.getInstance().downloadToGallery(context, wrapper.media, new DownloadCallback() {
            @Override
            public void downloadStarted() {
            }

            @Override
            public void downloadProgress(int progress) {

            }

            @Override
            public void downloadCompleted() {
                Toast.makeText(context, "در گالری ذخیره شد.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void downloadFailed() {
                Toast.makeText(context, "دانلود ناموفق", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void dismiss() {
        final Window window = getWindow();
        // Without a window there is nothing to fade, so the dialog closes at once.
        if (window == null) {
            super.dismiss();
            return;
        }

        // Dismiss the dialog when the animation ends
        final View v = window.getDecorView();

        // Fades the decor view from alpha 1 to 0 over 200 ms, and the real dismissal waits for
        // onAnimationEnd, so the dialog stays on screen for that time.
        PropertyValuesHolder alphaPVH = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(v,
                alphaPVH);
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AbstractMediaDialog.super.dismiss();
            }
        });

        scaleDown.setDuration(200);
        scaleDown.start();
    }

    @Override
    public void show() {
        // super.show() comes first so that the window and its decor view exist to animate.
        super.show();
        final Window window = getWindow();
        if (window == null)
            return;
        // Sets the window animation style to DialogNoAnimation before the 200 ms alpha fade-in
        // below.
        window.setWindowAnimations(R.style.DialogNoAnimation);
        final View v = window.getDecorView();

        PropertyValuesHolder alphaPVH = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(v,
                alphaPVH);

        scaleDown.setDuration(200);
        scaleDown.start();
    }

    /**
     * Non-static, so it reaches the enclosing dialog's title bar and dismiss().
     */
    public class DefaultPhotoActionListener implements PhotoViewer.PhotoActionListener {
        @Override
        public void onOverDrag() {
            dismiss();
        }

        @Override
        public void onSingleTap() {
            // Visibility turns GONE only at the end of a hide fade, so a tap during hiding calls
            // hideTitleBar again, which returns on the hiding flag.
            if (titleBar.getVisibility() == View.VISIBLE) {
                hideTitleBar();
            } else {
                showTitleBar();
            }
        }

        @Override
        public void onDrag() {
            hideTitleBar();
        }
    }
}
