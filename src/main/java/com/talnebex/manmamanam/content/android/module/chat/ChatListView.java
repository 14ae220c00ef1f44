/*
 * Keeps a chat list's floating button and the highlight of a navigated-to message in step with
 * scrolling. scrollToPosition highlights the target message and shows the button. scrollToEnd, or
 * any scroll of more than 5 pixels in one callback, clears that highlight; all three read and
 * update the shared isNavigated and navigatedPos. A single scroll listener built in init shows or
 * hides the button by scroll direction, tells registered listeners when the first or last
 * (completely) visible positions change, and keeps endOfList current. Every scroll path calls the
 * button, so it must be set through attachFab unless the three-argument constructor was used.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.module.chat.widgets.ChatFloatingActionButton;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.telerik.widget.list.RadListView;

import java.util.ArrayList;
import java.util.List;

public class ChatListView extends RadListView {
    /**
     * Smallest dy in one scroll callback, in either direction, that makes the listener show or
     * hide the button; set once in init from AndroidUtilities.dp(18).
     */
    private int scrollFabThreshold;
    private ChatFloatingActionButton mFab;
    private ChatListViewAdapter chatListViewAdapter;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Called in registration order from onScrolled; ArrayList keeps duplicates, so a listener
     * added twice is called twice.
     */
    private List<ItemVisibilityChangedListener> visibilityChangedListeners = new ArrayList<>();
    /**
     * When true, upward scrolls (negative dy) no longer hide the button.
     */
    private boolean forceShowFab = false;

    private boolean endOfList = true;
    /**
     * True while the item at navigatedPos carries the highlight set by scrollToPosition;
     * navigatedPos only means anything while this is set.
     */
    private boolean isNavigated = false;
    private boolean isAutoScrollEnable = true;
    private int navigatedPos;
    /**
     * Guards init so the listener and settings are set up only once per instance.
     */
    private boolean initiated = false;

    public ChatListView(Context context) {
        super(context);
        init();
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        // Only this constructor creates a default button; the other two leave mFab null until
        // attachFab is called.
        mFab = new ChatFloatingActionButton(context);
    }

    public void attachFab(ChatFloatingActionButton fab) {
        mFab = fab;
    }

    public void setForceShowFab(boolean forceShowFab) {
        this.forceShowFab = forceShowFab;
    }

    public boolean isEndOfList() {
        return endOfList;
    }

    /**
     * With auto-scroll off in the user's chat settings, endOfList stays false whatever is passed,
     * so the listener never treats the list as at its end for showing the button.
     */
    public void setEndOfList(boolean endOfList) {
        if (isAutoScrollEnable)
            this.endOfList = endOfList;
        else
            this.endOfList = false;
    }

    public void setNavigatedPos(int navigatedPos) {
        this.navigatedPos = navigatedPos;
    }

    @Override
    public void scrollToPosition(int position) {
        // The earlier target is unhighlighted first, so at most one navigated message is
        // highlighted at a time.
        if (isNavigated && chatListViewAdapter != null) {
            ChatElement item = (ChatElement) chatListViewAdapter.getItem(navigatedPos);
            if (item instanceof ChatMessage) {
                ChatMessage msgNavigatedFrom = (ChatMessage) item;
                msgNavigatedFrom.setHighlighted(false);
                getAdapter().notifyItemChanged(navigatedPos);
            }
            isNavigated = false;
        }
        // navigatedPos is updated before the scroll, so the highlight below and later clearing
        // refer to the new target.
        setNavigatedPos(position);
        super.scrollToPosition(navigatedPos);

        /*Nudge the list by one pixel and back*/
        super.smoothScrollBy(0, 1);
        super.smoothScrollBy(0, -1);

        ((ChatMessage) chatListViewAdapter.getItem(navigatedPos)).setHighlighted(true);
        getAdapter().notifyItemChanged(navigatedPos);

        // Shown after every navigation and hidden again by scrollToEnd or by an upward scroll past
        // the threshold.
        mFab.show();
        isNavigated = true;

    }

    @Override
    public void scrollToEnd() {
        /*Clear the highlight left by a previous navigation*/
        if (isNavigated && chatListViewAdapter != null) {
            ChatElement item = (ChatElement) chatListViewAdapter.getItem(navigatedPos);
            if (item instanceof ChatMessage) {
                ChatMessage msgNavigatedFrom = (ChatMessage) item;
                msgNavigatedFrom.setHighlighted(false);
                getAdapter().notifyItemChanged(navigatedPos);
            }
            isNavigated = false;
        }
        isNavigated = false;
        if (mFab.isShown()) mFab.hide();

        // Offsets are sampled around super.scrollToEnd and the difference is handed to the
        // listener directly, so button and visibility updates run as they would for a user scroll.
        int beforeX = getScrollX();
        int beforeY = getScrollY();

        super.scrollToEnd();

        int afterX = getScrollX();
        int afterY = getScrollY();

        onScrollListener.onScrolled(this, afterX - beforeX, afterY - beforeY);
        // With auto-scroll disabled this still stores false.
        setEndOfList(true);
    }

    private void init() {
        if (!initiated) {
            scrollFabThreshold = AndroidUtilities.dp(18);

            initiated = true;

            // The setting is read only here, so a later change to it does not reach an existing
            // view.
            isAutoScrollEnable = UserConfig.chatSettings.isAutoScrollEnable;
            setEndOfList(true);

            RecyclerView.ItemAnimator animator = getItemAnimator();
            // Turning off change animations stops notifyItemChanged, used here to toggle
            // highlights, from animating the row.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            // Captured once; the listener always queries this manager, and the cast requires a
            // LinearLayoutManager when init runs.
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
            onScrollListener = new OnScrollListener() {
                // Last reported positions, starting at 0; a callback fires only when the new
                // position differs, so an initial position 0 is never reported.
                int firstComp;
                int lastComp;
                int first;
                int last;
                int lastBindingCell = -1;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example with threshold T: dy of -(T+1) hides the button, dy of T+1 shows it
                    // unless at the end of the list, and any smaller move leaves it as it is.
                    if (dy < -scrollFabThreshold && !forceShowFab) {
                        if (mFab.isShown())
                            mFab.hide();
                    } else if (dy > scrollFabThreshold && !endOfList)
                        mFab.show();

                    ChatElement item = isNavigated && chatListViewAdapter != null
                            ? (ChatElement) chatListViewAdapter.getItem(navigatedPos) : null;

                    // A move of more than 5 pixels either way ends the navigation highlight; the
                    // 1-pixel nudge in scrollToPosition stays under this limit and keeps it.
                    if (isNavigated && chatListViewAdapter != null && (dy > 5 || dy < -5) && item instanceof ChatMessage) {
                        ChatMessage chatMessage = (ChatMessage) item;
                        chatMessage.setHighlighted(false);
                        // The notify is posted rather than called here because RecyclerView
                        // rejects adapter change notifications made inside a scroll callback.
                        ApplicationContext.applicationHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                getAdapter().notifyItemChanged(navigatedPos);
                            }
                        });

                        isNavigated = false;
                    }

                    // Zero-dy callbacks and adapters of any other type skip visibility reporting
                    // and the end-of-list update.
                    if (dy == 0 || !(getAdapter() instanceof ChatListViewAdapter))
                        return;
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                    if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION && firstCompletelyVisibleItemPosition != firstComp) {
                        firstComp = firstCompletelyVisibleItemPosition;
                        for (ItemVisibilityChangedListener listener : visibilityChangedListeners)
                            listener.firstCompletelyVisibleItemChanged(firstCompletelyVisibleItemPosition, dx, dy);
                    }

                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastCompletelyVisibleItemPosition != RecyclerView.NO_POSITION && lastCompletelyVisibleItemPosition != lastComp) {
                        lastComp = lastCompletelyVisibleItemPosition;
                        for (ItemVisibilityChangedListener listener : visibilityChangedListeners)
                            listener.lastCompletelyVisibleItemChanged(lastCompletelyVisibleItemPosition, dx, dy);
                    }

                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition != RecyclerView.NO_POSITION && firstVisibleItemPosition != first) {
                        first = firstVisibleItemPosition;
                        for (ItemVisibilityChangedListener listener : visibilityChangedListeners)
                            listener.firstVisibleItemChanged(first, dx, dy);
                    }

                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition != last) {
                        last = lastVisibleItemPosition;
                        for (ItemVisibilityChangedListener listener : visibilityChangedListeners)
                            listener.lastVisibleItemChanged(lastVisibleItemPosition, dx, dy);
                    }


                    // The end of the list means the last visible position is one of the final two
                    // items: with 20 items, last must be 18 or more. last keeps its previous value
                    // when the current lookup gives NO_POSITION.
                    if (last >= getAdapter().getItemCount() - 2) {
                        setEndOfList(true);

                        if (mFab.isShown())
                            mFab.hide();
                    } else
                        setEndOfList(false);
                }
            };
            addOnScrollListener(onScrollListener);
        }
    }

    public void addVisibilityChangedListener(ItemVisibilityChangedListener listener) {
        visibilityChangedListeners.add(listener);
    }

    public void removeVisibilityChangedListener(ItemVisibilityChangedListener listener) {
        visibilityChangedListeners.remove(listener);
    }


    public void clearVisibilityChangedListeners() {
        visibilityChangedListeners.clear();
    }

    /**
     * Only a ChatListViewAdapter or null is accepted; any other adapter fails this cast.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        chatListViewAdapter = (ChatListViewAdapter) adapter;
        super.setAdapter(chatListViewAdapter);
    }

    /**
     * Each callback receives the new position and the dx and dy of the scroll that changed it.
     */
    public interface ItemVisibilityChangedListener {
        void firstVisibleItemChanged(int first, int dx, int dy);

        void lastVisibleItemChanged(int last, int dx, int dy);

        void firstCompletelyVisibleItemChanged(int first, int dx, int dy);

        void lastCompletelyVisibleItemChanged(int last, int dx, int dy);
    }
}
