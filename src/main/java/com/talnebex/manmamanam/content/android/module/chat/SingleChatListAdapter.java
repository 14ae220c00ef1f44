/*
 * Creates row view holders for a one-to-one chat list, choosing the holder from bits of the view
 * type. Chat cells split into incoming, service and outgoing holders. Other bits give date
 * separators or the loading rows at the top and bottom, which share one layout and differ only in
 * minimum height.
 */
package com.talnebex.manmamanam.content.android.module.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.cell.BottomOnDemandLoadingViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.ChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.ChatDateViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.TopOnDemandLoadingViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.service.ServiceChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.single.IncomingSingleChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.single.OutgoingSingleChatCellViewHolder;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class SingleChatListAdapter extends ChatListViewAdapter {
    public SingleChatListAdapter(List<ChatElement> items, Activity activity, AllowActions allowActions) {
        super(items, activity, allowActions);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when none of the tested bits is set, and null is then returned.
        ChatCellViewHolder chatSingleCellViewHolder = null;
        // viewType bits: 0x200 chat cell, 0x400 date, 0x800 top loading, 0x1000 bottom loading
        if ((viewType & 0x200) != 0) {
            // Bit 1 wins over 0x8000: 0x201 and 0x8201 both get the incoming holder, 0x8200 gets
            // the service holder, and 0x200 gets the outgoing holder.
            if ((viewType & 1) != 0)
                chatSingleCellViewHolder = IncomingSingleChatCellViewHolder.from(parent.getContext(), parent, viewType, allowActions);
            else if ((viewType & 0x8000) != 0)
                chatSingleCellViewHolder = ServiceChatCellViewHolder.from(parent.getContext(), parent, viewType, allowActions);
            else
                chatSingleCellViewHolder = OutgoingSingleChatCellViewHolder.from(parent.getContext(), parent, viewType, allowActions);
        } else if ((viewType & 0x400) != 0) {
            // Reached only when 0x200 is clear; the checks run in order, so the first matching bit
            // decides the holder.
            LayoutInflater mInflater = LayoutInflater.from(activity);
            View chatCellDateView = mInflater.inflate(R.layout.chat_cell_date, parent, false);
            chatSingleCellViewHolder = new ChatDateViewHolder(chatCellDateView);
        } else if ((viewType & 0x800) != 0) {
            LayoutInflater mInflater = LayoutInflater.from(activity);
            View view = mInflater.inflate(R.layout.chat_cell_top_on_demand_loading, parent, false);
            // The top loading row keeps at least 4dp, converted to pixels by AndroidUtilities.dp,
            // while the bottom row may shrink to zero height.
            view.setMinimumHeight(AndroidUtilities.dp(4));
            chatSingleCellViewHolder = new TopOnDemandLoadingViewHolder(view);
        } else if ((viewType & 0x1000) != 0) {
            LayoutInflater mInflater = LayoutInflater.from(activity);
            View view = mInflater.inflate(R.layout.chat_cell_top_on_demand_loading, parent, false);
            view.setMinimumHeight(0);
            chatSingleCellViewHolder = new BottomOnDemandLoadingViewHolder(view);
        }
        return chatSingleCellViewHolder;
    }
}
