/*
 * Shows a single post as one vertical column, built in code, inside a scroll view. onCreateView
 * lays out the views and draws what the argument already holds through show. It then fetches the
 * full post when isFullContent is false and, separately, the related posts, which are appended at
 * the bottom when they arrive. Like and bookmark first require a session, run the service call off
 * the main thread and redraw with show. Every async result is ignored once the fragment has no
 * view, and content is the one state that show reads and the loaders replace.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvotix.core.android.widget.CRecyclerItemClickListener;
import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.entity.RelatedContentsWrapper;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.service.ContentService;

import java.util.List;

/**
 * One post: its picture, title, page, date and text, with like, bookmark, comments and share, and
 * the related posts under it. A post given only by id is fetched first; bookmarking tells the
 * host activity's result (bookmarked, content_id).
 */
public class ContentItemFragment extends StandardFragment
{
    /**
     * Argument key for the serialized post; newInstance writes it and onCreateView reads it back.
     */
    private static final String CONTENT = "CONTENT";

    /**
     * Taken once per fragment from the app's service registry and used by every background task
     * here.
     */
    private final ContentService contentService = ApplicationContext.getInstance().getService(ContentService.class);
    private Content content;
    private ImageView image;
    private TextView title, page, date, text, likeBtn, bookmarkBtn;
    /**
     * The column every text() call appends to; it must exist before the first text() call.
     */
    private LinearLayout body;

    public static ContentItemFragment newInstance(Content content)
    {
        ContentItemFragment fragment = new ContentItemFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(CONTENT, content);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Read on each view creation, so a recreated view starts again from the argument, not from
        // a post loaded earlier.
        content = (Content) getArguments().getSerializable(CONTENT);
        ScrollView scroll = new ScrollView(getContext());
        scroll.setBackgroundColor(Color.WHITE);
        body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        int padding = AndroidUtilities.dp(16);
        body.setPadding(padding, padding, padding, padding);
        scroll.addView(body);
        image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the picture plays the post's media; posts without a video or audio bit
                // ignore the tap.
                playMedia();
            }
        });
        body.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // text() appends in call order, so these three sit under the image, then come the action
        // row and the body text.
        title = text(20, Color.BLACK);
        page = text(14, Color.DKGRAY);
        date = text(12, Color.GRAY);
        LinearLayout actions = new LinearLayout(getContext());
        // Created with empty labels; show() fills in both the like and bookmark texts.
        likeBtn = action(actions, "");
        bookmarkBtn = action(actions, "");
        action(actions, "نظرات").setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("CONTENT_TO_SHOW_COMMENTS", content.PostId);
                // Passes the post id and a comment type of 0 to the comment screen.
                intent.putExtra("COMMENT_TYPE", 0);
                startActivity(intent);
            }
        });
        action(actions, "اشتراک").setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shares the title followed by a link built from PostId.
                ApplicationContext.share(getContext(), content.Title, content.Title + "\nhttps://site.example/p/" + content.PostId);
            }
        });
        body.addView(actions);
        // Added after the action row so the body text sits below the buttons.
        text = text(16, Color.BLACK);
        likeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleLike();
            }
        });
        bookmarkBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleBookmark();
            }
        });
        // Draws what is already known first, such as a title and date handed over from a list,
        // before the full post arrives.
        show();
        if (!content.isFullContent)
            load();
        // Runs whether or not the full post is being fetched, using the same PostId.
        loadRelated();
        return scroll;
    }

    /**
     * Every view made here is appended to body at once, which fixes its place in the column.
     */
    private TextView text(int sp, int color)
    {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4));
        body.addView(view);
        return view;
    }

    private TextView action(LinearLayout actions, String label)
    {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextColor(Color.parseColor("#1565C0"));
        view.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
        actions.addView(view);
        return view;
    }

    private void show()
    {
        title.setText(content.Title);
        // A missing page, page name or date shows as empty text rather than failing.
        page.setText(content.Page != null && content.Page.Name != null ? content.Page.Name : "");
        date.setText(content.PublishDate != null ? Utils.getSimpleDate(content.PublishDate) : "");
        // Full HTML content is preferred; without it, the brief description is shown as plain
        // text.
        text.setText(content.Content != null ? Html.fromHtml(content.Content) : content.BriefDescription);
        if (content.FeaturedMedia != null)
            MediaController.getInstance().loadImage(image, content.FeaturedMedia);
        // The like count falls back to 0 when the post carries no people parameters.
        int likes = content.getPeopleParam() != null ? content.getPeopleParam().getLikeCount() : 0;
        likeBtn.setText((content.isLiked ? "پسندیده شد " : "پسندیدن ") + Utils.persianNumbers(String.valueOf(likes)));
        bookmarkBtn.setText(content.isBookmarked ? "حذف از برگزیده ها" : "افزودن به برگزیده ها");
    }

    private void load()
    {
        new CAsyncTask<Long, Void, Content>()
        {
            @Override
            protected Content doInBackground(Long... params)
            {
                return contentService.getContent(params[0]);
            }

            @Override
            protected void onPostExecute(Content loaded)
            {
                // A failed fetch keeps the partial post on screen, and a result arriving after the
                // view is gone is dropped.
                if (loaded == null || getView() == null)
                    return;
                // Replaces content, so later likes, bookmarks and shares use the loaded post.
                content = loaded;
                show();
            }
        }.execute(content.PostId);
    }

    private void loadRelated()
    {
        new CAsyncTask<Long, Void, RelatedContentsWrapper>()
        {
            @Override
            protected RelatedContentsWrapper doInBackground(Long... params)
            {
                return contentService.getRelatedContents(params[0]);
            }

            @Override
            protected void onPostExecute(RelatedContentsWrapper related)
            {
                // With no related posts nothing is added, not even the heading.
                if (related == null || related.relatedContents == null || related.relatedContents.isEmpty() || getView() == null)
                    return;
                text(16, Color.DKGRAY).setText("مطالب مرتبط");
                RecyclerView list = new RecyclerView(getContext());
                // Horizontal with reversed layout, so the first related post sits at the
                // right-hand end.
                list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
                list.setAdapter(new RelatedContentsAdapter(related.relatedContents));
                // The adapter and the click handler share this list, so a click position maps
                // straight to its post.
                final List<Content> posts = related.relatedContents;
                list.addOnItemTouchListener(new CRecyclerItemClickListener(getContext(), list, new CRecyclerItemClickListener.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // Opens the tapped related post by its id.
                        ActionPerformer.performOpenPost(getContext(), posts.get(position).PostId);
                    }

                    @Override
                    public void onItemLongClick(View view, int position)
                    {
                    }
                }));
                body.addView(list);
            }
        }.execute(content.PostId);
    }

    /**
     * With no session, asks a StandardActivity host to start one and returns false, so the tapped
     * action is dropped and must be tapped again after signing in.
     */
    private boolean signedIn()
    {
        if (UserConfig.currentUserSession != null)
            return true;
        if (getActivity() instanceof com.talnebex.manmamanam.content.android.StandardActivity)
            ((com.talnebex.manmamanam.content.android.StandardActivity) getActivity()).initUserSession();
        return false;
    }

    private void toggleLike()
    {
        if (!signedIn())
            return;
        // The direction is fixed from the state at tap time, before the call runs in the
        // background.
        final boolean like = !content.isLiked;
        new CAsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                if (like)
                    contentService.like(content);
                else
                    contentService.unlike(content);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Redraws the labels from content after the call; whether they change depends on
                // what the service did to content.
                if (getView() != null)
                    show();
            }
        }.execute();
    }

    private void toggleBookmark()
    {
        if (!signedIn())
            return;
        final boolean bookmark = !content.isBookmarked;
        new CAsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                if (bookmark)
                    contentService.bookmark(content);
                else
                    contentService.unBookmark(content);
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Sets the host activity's result to the post's bookmark state and id; each toggle
                // overwrites the previous result.
                if (getActivity() != null)
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("bookmarked", content.isBookmarked).putExtra("content_id", content.PostId));
                if (getView() != null)
                    show();
            }
        }.execute();
    }

    /**
     * A video post opens its video; an audio post plays in the background, with its notification
     * and the audio bar.
     */
    private void playMedia()
    {
        Media media = content.FeaturedMedia;
        if (media == null)
            return;
        // Bit 2 of MainContentType marks video and bit 4 marks audio. Video wins when both are
        // set, so a type of 6 opens the video.
        if ((content.MainContentType & 2) != 0)
        {
            ClickAction action = new ClickAction();
            action.Type = ClickAction.TYPE_VIDEO;
            action.Context = media;
            // Dispatched as a video click action, with the media as its context and empty extras.
            ActionPerformer.dispatchAction(getContext(), action, new Bundle());
        }
        else if ((content.MainContentType & 4) != 0)
        {
            MediaPlayerController player = MediaPlayerController.getInstance();
            // A media id already registered with the controller is reused, so repeated taps do not
            // build a second player.
            if (player.mediaPlayableMediaMap.get(media.MediaId) == null)
                player.init(getContext(), new MediaPlayerController.PlayableMedia(getContext(), media, new MediaPlayer(),
                        null, Uri.parse(media.mediaUrl), null, content, null));
            // Runs whether the media was just registered or was already known.
            player.play(media);
        }
    }
}
