/*
 * Builds chat row holders for a public group by testing bits of the view type in a fixed order,
 * 0x200 first, then 0x400, 0x800 and 0x1000, so the first matching bit wins. The constructor only
 * forwards its arguments to ChatListViewAdapter, and the holder factories receive the full
 * viewType and allowActions.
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
import com.talnebex.manmamanam.content.android.module.chat.cell.publicgroup.IncomingPublicGroupChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.publicgroup.OutgoingPublicGroupChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.service.ServiceChatCellViewHolder;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class PublicGroupChatListAdapter extends ChatListViewAdapter {

    public PublicGroupChatListAdapter(List<ChatElement> objectList, Activity activity, AllowActions allowActions) {
        super(objectList, activity, allowActions);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatCellViewHolder cell = null;
        // Within 0x200, bit 1 selects IncomingPublicGroupChatCellViewHolder, and each of its
        // sub-branches makes the same call. Without bit 1, 0x8000 selects a service cell and
        // otherwise an outgoing cell, e.g. 0x201 gives incoming, 0x8200 service and 0x200
        // outgoing.
        if ((viewType & 0x200) != 0) {
            if ((viewType & 1) != 0) {
                if ((viewType & 0x40) != 0) {
                    cell = IncomingPublicGroupChatCellViewHolder.from(parent.getContext(), parent, viewType, allowActions);
                } else if ((viewType & 0x20) != 0) {
                    cell = IncomingPublicGroupChatCellViewHolder.from(parent.getContext(), parent, viewType, allowActions);
                } else {
                    cell = IncomingPublicGroupChatCellViewHolder.from(parent.getContext(), parent, viewType, allowActions);
                }
            } else {
                if ((viewType & 0x8000) != 0) {
                    cell = ServiceChatCellViewHolder.from(parent.getContext(), parent, viewType, allowActions);
                } else {
                    cell = OutgoingPublicGroupChatCellViewHolder.from(parent.getContext(), parent, viewType, allowActions);
                }
            }
        } else if ((viewType & 0x400) != 0) {
            // Date, top and bottom loading rows are inflated with the inherited activity rather
            // than the parent's context.
            View rootView = LayoutInflater.from(activity).inflate(R.layout.chat_cell_date, parent, false);
            cell = new ChatDateViewHolder(rootView);
        } else if ((viewType & 0x800) != 0) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View rootView = inflater.inflate(R.layout.chat_cell_top_on_demand_loading, parent, false);
            // Top and bottom loading rows share one layout; the top row keeps a 4dp minimum height
            // while the bottom one may collapse to zero.
            rootView.setMinimumHeight(AndroidUtilities.dp(4));
            cell = new TopOnDemandLoadingViewHolder(rootView);
        } else if ((viewType & 0x1000) != 0) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View rootView = inflater.inflate(R.layout.chat_cell_top_on_demand_loading, parent, false);
            rootView.setMinimumHeight(0);
            cell = new BottomOnDemandLoadingViewHolder(rootView);
        }
        // A view type with none of the tested bits returns null.
        return cell;
    }

}
