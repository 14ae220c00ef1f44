/*
 * Drives the post screens end to end under Robolectric, against the backend that BackendTest
 * starts. Each test starts as the returning user made in signInBefore, so Screen.start opens the
 * signed-in home screen. Each result is checked twice: on screen, and through ContentService or
 * CommentService reading back what the backend now holds. Comments by a second user are written
 * first through commentsByAnotherUser. It clears the session again afterwards, so the activities
 * built later run as the returning user.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.soroushmehr.GhadamBeGhadam.R;
import com.talnebex.dootak.content.GhadamBeGhadamActivity;
import com.talnebex.dootak.content.Screen;
import com.talnebex.manmamanam.content.android.module.profile.ProfileActivity;
import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.User;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.BackendTest;
import com.talnebex.manmamanam.content.service.CommentService;
import com.talnebex.manmamanam.content.service.ContentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
        // Opening the post replaces the fragment in R.id.root_layout of the same activity, not a
        // new activity. That is why the next lines look the fragment up instead of catching a
        // started intent.
        GhadamBeGhadamActivity activity = Screen.start();
        Screen.tap(activity.findViewById(R.id.mainShowcaseList), "هفته بیستم بارداری");
        Screen.settle(1500);
        Fragment post = activity.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        assertTrue(post instanceof ContentItemFragment);
        View page = post.getView();
        assertNotNull(Screen.scrollTo(page, "ویتامین‌های دوران بارداری")); // a related post

        // The like label carries the like count: 3 before the tap and 4 after it, as checked
        // below. The bookmark label switches to its removal wording once the bookmark is added.
        Screen.tap(page, "پسندیدن ۳");
        Screen.tap(page, "افزودن به برگزیده ها");
        Screen.settle(1000);
        assertNotNull(Screen.withText(page, "پسندیده شد ۴"));
        assertNotNull(Screen.withText(page, "حذف از برگزیده ها"));
        // The bookmark is read back through the service, so it must have reached the backend and
        // not only changed the button. This post is the first, and here the only, bookmarked
        // content.
        assertEquals("هفته بیستم بارداری", new ContentService().getBookmarkedContents().get(0).Title);

        Screen.tap(page, "ویتامین‌های دوران بارداری");
        Screen.settle(500);
        // A related post opens as a new activity. CONTENT_TO_SHOW must carry id 5; the default 0
        // would mean the extra is missing.
        assertEquals(5L, shadowOf(activity).getNextStartedActivity().getLongExtra("CONTENT_TO_SHOW", 0));
    }

    /** Comments on the first post by another mother, Negar, who signed in on her own phone. */
    private static Comment[] commentsByAnotherUser(String... texts)
    {
        // signIn makes the other user current, so sendComment goes out under that user's session.
        User other = signIn();
        // The nickname is set straight on the backend's record, so the name shown later is fixed
        // by the test.
        backend.user(other.UserId).User.Nickname = "نگار";
        Comment[] sent = new Comment[texts.length];
        for (int i = 0; i < texts.length; i++)
        {
            Comment comment = new Comment();
            // 201 is set as the Id before sending. The same number is later passed to
            // getCommentList and sent as CLID in the push payload. The comment returned by
            // sendComment is what callers keep, and its Id is compared with listed ids.
            comment.Id = 201;
            comment.Text = texts[i];
            // Comments are sent in array order, so the last element of the result is the newest.
            sent[i] = new CommentService().sendComment(comment);
        }
        // Clearing the session makes the activities built afterwards run as the returning user
        // from signInBefore, not as this user.
        UserConfig.currentUserSession = null;
        return sent;
    }

    @Test
    public void commentsOfAPostListAllPagesAndTakeACommentAndAReplyThatTheirWriterCanDelete() throws Exception
    {
        // 25 comments, numbered 1 to 25 in their text. By the check further down, the oldest lands
        // on the second page, so that check only passes if paging loads the next page.
        String[] texts = new String[25];
        for (int i = 0; i < texts.length; i++)
            texts[i] = "نظر شماره " + (i + 1);
        // Index 24 is the last one sent, the comment numbered 25.
        Comment newest = commentsByAnotherUser(texts)[24];
        GhadamBeGhadamActivity activity = Screen.start();
        Screen.tap(activity.findViewById(R.id.mainShowcaseList), "هفته بیستم بارداری");
        Screen.settle(1500);
        Screen.tap(activity.getSupportFragmentManager().findFragmentById(R.id.root_layout).getView(), "نظرات");
        // Robolectric does not launch started activities. The intent is caught here and
        // CommentActivity is built from it by hand. The same is done for every screen change
        // below.
        Intent open = shadowOf(activity).getNextStartedActivity();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        Screen.settle(comments, 1500);
        View screen = comments.getWindow().getDecorView();
        // the oldest, on the second page
        assertNotNull(Screen.scrollTo(screen, "نظر شماره 1"));

        ((EditText) screen.findViewById(R.id.txtAddComment)).setText("ممنون از این مطلب");
        screen.findViewById(R.id.sendCommentBtn).performClick();
        Screen.settle(comments, 1500);
        assertNotNull(Screen.scrollTo(screen, "ممنون از این مطلب"));
        // getCommentList(201, -1) lists newest first, so the new comment must be at index 0.
        assertEquals("ممنون از این مطلب", new CommentService().getCommentList(201, -1).get(0).Text);

        // the comment's options: delete, confirmed
        Screen.tap(screen, "ممنون از این مطلب");
        Screen.settle(comments, 500);
        // Tapping the user's own comment opened its options dialog. The first tap picks delete,
        // and the second tap answers yes in the confirmation dialog that follows.
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "حذف");
        Screen.settle(comments, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "بله");
        Screen.settle(comments, 1500);
        // After the delete, the other user's newest comment is back at the top of the list, which
        // proves the removal reached the backend.
        assertEquals(newest.Id, new CommentService().getCommentList(201, -1).get(0).Id);
        assertNull(Screen.withText(screen, "ممنون از این مطلب"));

        // a reply to Negar's newest comment, then deleted from its replies view
        Screen.tap(screen, "نظر شماره 25");
        Screen.settle(comments, 500);
        // Tapping the other user's comment opens a dialog with a reply field instead of the delete
        // option.
        Dialog options = ShadowDialog.getLatestDialog();
        ((EditText) options.findViewById(R.id.replyTxt)).setText("پاسخ من");
        Screen.tap(options.findViewById(R.id.sendReplyBtn));
        Screen.settle(comments, 1500);
        // The reply raises ReplyCount on the parent comment to 1. The label of the next tap shows
        // that same count.
        assertEquals(1, new CommentService().getCommentList(201, -1).get(0).ReplyCount);
        Screen.tap(screen, "۱ پاسخ");
        Screen.settle(comments, 1500);
        Screen.tap(comments.findViewById(R.id.replyContainer), "پاسخ من");
        Screen.settle(comments, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "حذف");
        Screen.settle(comments, 500);
        Screen.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "بله");
        Screen.settle(comments, 1500);
        // Deleting the reply from the replies view brings the count back to 0. The latest toast
        // must also not be the failure message.
        assertEquals(0, new CommentService().getCommentList(201, -1).get(0).ReplyCount);
        assertNotEquals("پیام حذف نشد!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentNotificationsOpenTheCommentWithItsReplyAndItsWriterCanBeSeenButNotEdited() throws Exception
    {
        Comment comment = commentsByAnotherUser("سلام به همه")[0];
        signIn();
        Comment reply = new Comment();
        reply.Id = 201;
        reply.Text = "پاسخ سمیرا";
        // This reply is written by a third, newly signed-in user, with the other user's comment as
        // its parent.
        reply = new CommentService().sendReply(reply, comment.Id);
        UserConfig.currentUserSession = null;

        CommentActivity comments = null;
        // The same payload is pushed as both notification types. cmntOnPost names the comment
        // itself and cmntReply names the reply, with the comment as ParentCommentId each time.
        // Both must open a CommentActivity that shows the reply. The type is the assertion
        // message, so a failure names the push that broke.
        for (String type : new String[]{"cmntOnPost", "cmntReply"})
        {
            Intent open = Screen.opened(Screen.tapPush(type, "نظر تازه", "{\"PostId\":1,\"CLID\":201,\"CommentId\":"
                    + ("cmntOnPost".equals(type) ? comment.Id : reply.Id) + ",\"ParentCommentId\":" + comment.Id + "}"), CommentActivity.class);
            comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
            Screen.settle(comments, 1500);
            assertNotNull(type, Screen.scrollTo(comments.getWindow().getDecorView(), "پاسخ سمیرا"));
        }

        // Negar's profile, from her comment: no edit buttons and no phone for another user
        comments.onBackPressed();
        Screen.settle(comments, 500);
        // The writer's picture in the comment container opens that writer's profile as a new
        // activity.
        Screen.tap(comments.findViewById(R.id.commentContainer).findViewById(R.id.commentSenderPic));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(comments).getNextStartedActivity()).setup().get();
        Screen.settle(profile, 1500);
        View screen = profile.getWindow().getDecorView();
        assertTrue(Screen.texts(screen).contains("نگار"));
        assertFalse(screen.findViewById(R.id.personalInfoEditBtn).isShown());
        assertFalse(screen.findViewById(R.id.contactInfoEditBtn).isShown());
        // Test users' phones are "935" plus seven digits after country code 98, so any test user's
        // number shown in full would contain "98935".
        assertFalse(Screen.texts(screen).toString().contains("98935"));
    }
}
