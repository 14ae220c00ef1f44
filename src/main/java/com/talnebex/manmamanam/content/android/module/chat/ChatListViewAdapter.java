/*
 * Adapter for chat rows made of ChatElement values: messages, dates, and top and bottom loading
 * rows. Every item read and every add or remove goes through the base ListViewAdapter while
 * holding one private lock, so these calls never run at the same time as each other. Binding is
 * handed to ChatCellViewHolder.bind. getItemViewType packs a row's kind, direction, origin,
 * content, rate and sender attributes into a bit set, so each combination is its own view type,
 * and RecyclerView reuses holders only between rows of the same type. lastChangingCellIndex
 * records the adapter position of the holder most recently bound or recycled.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Activity;

import com.talnebex.manmamanam.content.android.module.chat.cell.ChatCellViewHolder;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatBottomOnDemandLoading;
import com.talnebex.manmamanam.content.common.entity.ChatDate;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;
import com.talnebex.manmamanam.content.common.entity.ChatTopOnDemandLoading;
import com.talnebex.manmamanam.content.common.entity.RateChatMessage;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class ChatListViewAdapter extends ListViewAdapter {
    private final Object lock = new Object();
    protected Activity activity;
    protected AllowActions allowActions;
    /**
     * Starts at -1 and can become -1 again, because getAdapterPosition returns NO_POSITION for a
     * holder without a current position.
     */
    private int lastChangingCellIndex = -1;

    public int getLastChangingCellIndex() {
        return lastChangingCellIndex;
    }

    public ChatListViewAdapter(List<ChatElement> items, Activity activity, AllowActions allowActions) {
        super(items);
        this.activity = activity;
        this.allowActions = allowActions;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        // Read from the holder, not from position, so it can differ from position while adapter
        // updates are pending.
        lastChangingCellIndex = holder.getAdapterPosition();
        ChatElement element = (ChatElement) getItem(position);
        // The holder created for this adapter must be a ChatCellViewHolder.
        ChatCellViewHolder chatVH = (ChatCellViewHolder) holder;
        chatVH.bind(element);
    }

    @Override
    public void add(Object item) {
        synchronized (lock) {
            super.add(item);
        }
    }

    @Override
    public void add(int index, Object item) {
        synchronized (lock) {
            super.add(index, item);
        }
    }

    @Override
    public boolean remove(Object item) {
        synchronized (lock) {
            return super.remove(item);
        }
    }

    @Override
    public Object remove(int index) {
        synchronized (lock) {
            return super.remove(index);
        }
    }

    @Override
    public List getItems() {
        synchronized (lock) {
            return super.getItems();
        }
    }

    @Override
    public void setItems(List items) {
        synchronized (lock) {
            super.setItems(items);
        }
    }

    @Override
    public Object getItem(long id) {
        synchronized (lock) {
            return super.getItem(id);
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (lock) {
            return super.getItem(position);
        }
    }

    @Override
    public int getPosition(long id) {
        synchronized (lock) {
            return super.getPosition(id);
        }
    }

    @Override
    public int getPosition(Object searchItem) {
        synchronized (lock) {
            return super.getPosition(searchItem);
        }
    }

    @Override
    public long getItemId(Object item) {
        synchronized (lock) {
            return super.getItemId(item);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (lock) {
            return super.getItemCount();
        }
    }

    @Override
    public void onViewRecycled(ListViewHolder holder) {
        // Recorded before the base class recycles the holder.
        lastChangingCellIndex = holder.getAdapterPosition();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Goes through the locked getItem override.
        ChatElement element = (ChatElement) getItem(position);
        // kind starts at 0, so every clear below changes nothing and the result is just the union
        // of the bits each branch sets.
        int kind = 0;
        // Element kind flags: 0x200 message, 0x400 date, 0x1000 bottom loading, 0x800 top loading
        if (element instanceof ChatMessage) {
            kind |= 0x200;
            kind &= ~0x400;
            kind &= ~0x1000;
            kind &= ~0x800;
            ChatMessage chatMessage = (ChatMessage) element;
            // Direction flags: 0x1 incoming, 0x8000 neither incoming nor outgoing
            if (chatMessage.sendingType == ChatMessage.SendingType.OUTGOING) {
                kind &= ~0x1;
                kind &= ~0x8000;
            } else if (chatMessage.sendingType == ChatMessage.SendingType.INCOMING)
                kind = kind &~ (0x8000) | 0x1;
            else{
                kind &= ~0x1;
                kind |= 0x8000;
            }
            // Origin flags: 0x2 reply, 0x4 forward; origin content: 0x100 text, 0x4000 voice, 0x80 image, 0x40000 sound
            if (chatMessage.origin == null){
                kind &= ~0x2;
                kind &= ~0x4;
            }else {
                // If an origin exists but originType is neither FORWARD nor REPLY, neither 0x2 nor
                // 0x4 is set.
                if (chatMessage.originType == ChatMessage.MessageOriginType.FORWARD) {
                    kind &= ~0x2;
                    kind |= 0x4;
                }
                else if (chatMessage.originType == ChatMessage.MessageOriginType.REPLY) {
                    kind &= ~0x4;
                    kind |= 0x2;
                }
                // Origin media bits are tested in the order 0x40, 1, 2, and the first match wins;
                // media with none of them adds no origin content flag.
                if ( chatMessage.origin.media != null) {
                    kind &= ~0x100;
                    if ((chatMessage.origin.media.Type & 0x40) != 0) {
                        kind |= 0x4000;
                    } else if ((chatMessage.origin.media.Type & 1) != 0) {
                        kind |= 0x80;
                    } else if ((chatMessage.origin.media.Type & 2) != 0) {
                        kind |= 0x40000;
                    }
                }
                else{
                    kind &= ~0x4000;
                    kind &= ~0x40000;
                    kind &= ~0x80;
                    kind |= 0x100;
                }
            }
            // Content flags: 0x8 text, 0x2000 voice, 0x10 image, 0x20000 sound
            if (chatMessage.media == null) {
                kind &= ~0x2000;
                kind &= ~0x20000;
                kind &= ~0x10;
                kind |= 0x8;
            } else {
                kind &= ~0x8;
                if ((chatMessage.media.Type & 0x40) != 0) {
                    kind &= ~0x10;
                    kind &= ~0x20000;
                    kind |= 0x2000;
                } else if ((chatMessage.media.Type & 1) != 0) {
                    kind &= ~0x2000;
                    kind &= ~0x20000;
                    kind |= 0x10;
                } else if ((chatMessage.media.Type & 2) != 0) {
                    kind &= ~0x10;
                    kind &= ~0x2000;
                    kind |= 0x20000;
                }
            }
            // 0x10000 rate message
            if (chatMessage instanceof RateChatMessage) {
                kind |= 0x10000;
            } else
            {
                kind &= ~0x10000;
            }

            // Sender flags: 0x20 group admin, 0x40 expert
            if(chatMessage.userType == ChatMessage.UserType.GROUP_ADMIN){
                kind &= ~0x40;
                kind |= 0x20;
            }
            else if(chatMessage.userType == ChatMessage.UserType.EXPERT){
                kind &= ~0x20;
                kind |= 0x40;
            }
            else {
                kind &= ~0x20;
                kind &= ~0x40;
            }
        } else if (element instanceof ChatDate) {
            kind &= ~0x200;
            kind |= 0x400;
            kind &= ~0x1000;
            kind &= ~0x800;
        } else if (element instanceof ChatBottomOnDemandLoading) {
            kind &= ~0x200;
            kind &= ~0x400;
            kind |= 0x1000;
            kind &= ~0x800;
        } else if (element instanceof ChatTopOnDemandLoading){
            kind &= ~0x200;
            kind &= ~0x400;
            kind |= 0x800;
            kind &= ~0x1000;
        }

        // Examples: an outgoing message from an ordinary user, with no origin and no media, gives
        // 0x200 | 0x8 = 0x208. An incoming reply with a text origin and media that has bit 1 set
        // gives 0x200 | 0x1 | 0x2 | 0x100 | 0x10 = 0x313. A date row gives 0x400.
        return kind;
    }
}
