package com.talnebex.manmamanam.content.android.module.content;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.GhadamBeGhadamActivity;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.CommentService;
import com.talnebex.manmamanam.content.service.ContentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading posts: from the home showcase, with like and bookmark.
 */
public class ContentTest extends BackendTest
{
    /** A user who signed in and passed the intro on an earlier run: the session is in the preferences. */
    @Before
    public void signedInBefore()
    {
        returningUser();
    }

    @Test
    public void postFromTheHomeShowcaseOpensAndTakesALikeAndABookmark() throws Exception
    {
        GhadamBeGhadamActivity activity = Screen.start();
        Screen.tap(activity.findViewById(R.id.mainShowcaseList), "هفته بیستم بارداری");
        Screen.settle(1500);
        Fragment post = activity.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(post instanceof ContentItemFragment);
        View page = post.getView();
        assertNotNull(Screen.scrollTo(page, "ویتامین‌های دوران بارداری")); // a related post

        Screen.tap(page, "پسندیدن ۳");
        Screen.tap(page, "افزودن به برگزیده ها");
        Screen.settle(1000);
        assertNotNull(Screen.withText(page, "پسندیده شد ۴"));
        assertNotNull(Screen.withText(page, "حذف از برگزیده ها"));
        assertEquals("هفته بیستم بارداری", new ContentService().getBookmarkedContents().get(0).Title);
    }

    @Test
    public void commentsOfAPostTakeANewCommentThatItsWriterCanDelete() throws Exception
    {
        GhadamBeGhadamActivity activity = Screen.start();
        Screen.tap(activity.findViewById(R.id.mainShowcaseList), "هفته بیستم بارداری");
        Screen.settle(1500);
        Screen.tap(activity.getSupportFragmentManager().findFragmentById(R.id.root_layout).getView(), "نظرات");
        Intent open = shadowOf(activity).getNextStartedActivity();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        Screen.settle(comments, 1500);

        View screen = comments.getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.txtAddComment)).setText("ممنون از این مطلب");
        screen.findViewById(R.id.sendCommentBtn).performClick();
        Screen.settle(comments, 1500);
        assertNotNull(Screen.withText(screen, "ممنون از این مطلب"));
        long clid = new ContentService().getContent(open.getLongExtra("CONTENT_TO_SHOW_COMMENTS", 0)).CLID;
        assertEquals("ممنون از این مطلب", new CommentService().getCommentList(clid, -1).get(0).Text);

        // the comment's options: delete, confirmed
        Screen.tap(screen, "ممنون از این مطلب");
        Screen.settle(comments, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "حذف");
        Screen.settle(comments, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "بله");
        Screen.settle(comments, 1500);
        assertTrue(new CommentService().getCommentList(clid, -1).isEmpty());
        assertNull(Screen.withText(screen, "ممنون از این مطلب"));
    }
}
