/*
 * Exercises the content services against the test backend as a signed-in user. It covers the post
 * feed and its paging, likes and bookmarks, adding, listing and deleting comments, subscribing to
 * a page and searching. The feed is requested with -1 for its first page and with a PostId for the
 * posts after it. Likes are sent without waiting, so they are checked by polling.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.entity.Comment;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.SearchResult;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Posts, comments, pages and search, through the services against the replacement backend.
 */
public class ContentServiceTest extends BackendTest
{
    @Before
    public void signedIn()
    {
        signIn();
    }

    @Test
    public void feedLikeAndBookmark() throws Exception
    {
        ContentService service = new ContentService();
        // -1 asks for the first page. The feed is expected newest first, with PostIds going down.
        List<Content> feed = service.getContentList(false, -1);
        Content newest = feed.get(0);
        assertTrue(newest.PostId > feed.get(1).PostId);
        int likes = newest.getPeopleParam().getLikeCount();

        service.like(newest);
        service.bookmark(newest);

        Content again = waitUntilLiked(service, newest.PostId);
        assertEquals(likes + 1, again.getPeopleParam().getLikeCount());
        assertTrue(again.isBookmarked);
        // The post just bookmarked must be first in the bookmark list.
        assertEquals(newest.PostId, service.getBookmarkedContents().get(0).PostId);
    }

    /**
     * Checks at most 50 times, 100 ms apart, so it gives up after about five seconds.
     */
    private static Content waitUntilLiked(ContentService service, long postId) throws InterruptedException
    {
        // A like is sent without waiting for its answer.
        for (int i = 0; i < 50; i++)
        {
            Content content = service.getContent(postId);
            if (content.isLiked)
                return content;
            Thread.sleep(100);
        }
        throw new AssertionError("The like never arrived");
    }

    @Test
    public void pagingGoesOnAfterTheLastPost()
    {
        ContentService service = new ContentService();
        List<Content> feed = service.getContentList(false, -1);
        long last = feed.get(feed.size() - 1).PostId;

        // Passing the last PostId of a page asks for the posts after it. An empty list is accepted
        // because the feed may simply end there.
        List<Content> next = service.getContentList(false, last);

        assertTrue(next.isEmpty() || next.get(0).PostId < last);
    }

    @Test
    public void commentAddListAndDelete()
    {
        CommentService service = new CommentService();
        Content post = new ContentService().getContentList(false, -1).get(0);
        Comment comment = new Comment();
        // The new comment's Id field carries the post's CLID, narrowed to int. The comment
        // returned by sendComment has its own Id.
        comment.Id = (int) post.CLID;
        comment.Text = "مطلب مفیدی بود";

        Comment sent = service.sendComment(comment);
        List<Comment> list = service.getCommentList(post.CLID, -1);

        // The newest comment is first in the list and may be deleted by its author.
        assertEquals(sent.Id, list.get(0).Id);
        assertTrue(list.get(0).commentConfig.isDeletable());
        assertTrue(service.delete(sent));
        for (Comment left : service.getCommentList(post.CLID, -1))
            assertTrue(left.Id != sent.Id);
    }

    @Test
    public void anotherUsersCommentCannotBeDeleted()
    {
        CommentService service = new CommentService();
        Content post = new ContentService().getContentList(false, -1).get(1);
        Comment comment = new Comment();
        comment.Id = (int) post.CLID;
        comment.Text = "نظر اول";
        Comment sent = service.sendComment(comment);

        // Signing in again puts the following calls under a new session, which is not the author
        // of the comment.
        signIn();

        assertFalse(service.getCommentList(post.CLID, -1).get(0).commentConfig.isDeletable());
        assertFalse(service.delete(sent));
    }

    @Test
    public void subscribingToAPageShowsOnItsProfile()
    {
        PageService service = new PageService();
        // Subscribing and unsubscribing must both show on the page profile that is read right
        // after each change.
        assertTrue(service.subscribe(3L));
        assertTrue(service.getPageProfile(3).Page.isSubscribed);
        assertTrue(service.unsubscribe(3L));
        assertFalse(service.getPageProfile(3).Page.isSubscribed);
    }

    @Test
    public void searchFindsPostsAndTopics()
    {
        // One search returns topics, pages and posts, each in its own list.
        SearchResult result = new SearchService().search("خواب");

        assertEquals("خواب نوزاد", result.Topics.get(0).Name);
        assertTrue(result.Pages.isEmpty());
        assertEquals("برنامه خواب شبانه", result.Posts.get(0).Title);
    }
}
