/*
 * Builds a chat cell for messages shown through ServiceChatCell and fills it from a message. The
 * static from factory configures a new ServiceChatCell from the viewType flags and wraps it in a
 * holder, and bind then hands each ChatMessage straight to that cell, with no click handling or
 * selection state.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.service;

import android.content.Context;
import android.view.ViewGroup;

import com.talnebex.manmamanam.content.android.module.chat.cell.ChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.service.ServiceChatCell;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public class ServiceChatCellViewHolder extends ChatCellViewHolder
{
    /**
     * Kept as the concrete cell type so bind can call ServiceChatCell.bind without casting the
     * inherited item view.
     */
    private ServiceChatCell itemView;
    private AllowActions allowActions;
    public ServiceChatCellViewHolder(ServiceChatCell itemView)
    {
        super(itemView);
        this.itemView = itemView;
    }



    /**
     * Each setter receives isTypeOf for one ChatCellViewHolder constant, so the cell's parts are
     * fixed here from viewType, and create is called on them before the holder exists.
     */
    public static ServiceChatCellViewHolder from(Context context, ViewGroup parent, int viewType, AllowActions allowActions)
    {
        ServiceChatCell serviceChatCell = new ServiceChatCell(context);
        serviceChatCell
                .setForward(isTypeOf(viewType, ChatCellViewHolder.FORWARDED))
                .setReply(isTypeOf(viewType, ChatCellViewHolder.REPLIED))
                .setImage(isTypeOf(viewType, ChatCellViewHolder.SIMPLE_IMAGE))
                .setVideo(isTypeOf(viewType, ChatCellViewHolder.SIMPLE_VIDEO))
                .setRate(isTypeOf(viewType, ChatCellViewHolder.RATE))
                .setVoice(isTypeOf(viewType, ChatCellViewHolder.SIMPLE_VOICE))
                .setText(isTypeOf(viewType, ChatCellViewHolder.SIMPLE_TEXT))
                .setService(isTypeOf(viewType, ChatCellViewHolder.SERVICE))
                .setOriginImage(isTypeOf(viewType, ChatCellViewHolder.ORIGIN_IMAGE))
                .setOriginVoice(isTypeOf(viewType, ChatCellViewHolder.ORIGIN_VOICE))
                .setOriginText(isTypeOf(viewType, ChatCellViewHolder.ORIGIN_TEXT))
                .setOriginVideo(isTypeOf(viewType, ChatCellViewHolder.ORIGIN_VIDEO))
                .create();
        ServiceChatCellViewHolder holder = new ServiceChatCellViewHolder(serviceChatCell);
        holder.allowActions = allowActions;
        return holder;
    }

    /**
     * The element must be a ChatMessage; any other ChatElement makes the cast throw
     * ClassCastException.
     */
    @Override
    public void bind(ChatElement element)
    {
        ChatMessage chatMessage = (ChatMessage) element;
        itemView.bind(chatMessage);
    }
}
