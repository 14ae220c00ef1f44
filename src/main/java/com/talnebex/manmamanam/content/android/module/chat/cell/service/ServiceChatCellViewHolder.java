package com.talnebex.manmamanam.content.android.module.chat.cell.service;

import android.content.Context;
import android.view.ViewGroup;

import com.talnebex.manmamanam.content.android.module.chat.cell.ChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.service.ServiceChatCell;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

/**
 * View holder for service messages. It builds its cell from the view type flags and only forwards
 * binding. No click or long-click handling is attached here.
 */
public class ServiceChatCellViewHolder extends ChatCellViewHolder
{
    private ServiceChatCell itemView;
    /**
     * Stored by from() but not read anywhere in this class.
     */
    private AllowActions allowActions;
    public ServiceChatCellViewHolder(ServiceChatCell itemView)
    {
        super(itemView);
        this.itemView = itemView;
    }



    /**
     * Each constant passed to isTypeOf is a distinct single bit, so one viewType can switch
     * several features on the same cell. The cell must receive every flag before create() runs.
     */
    public static ServiceChatCellViewHolder from(Context context, ViewGroup parent, int viewType, AllowActions allowActions)
    {
        ServiceChatCell serviceChatCell = new ServiceChatCell(context);
        serviceChatCell
                .setForward(isTypeOf(viewType, 4))
                .setReply(isTypeOf(viewType, 2))
                .setImage(isTypeOf(viewType, 16))
                .setVideo(isTypeOf(viewType, 131072))
                .setRate(isTypeOf(viewType, 65536))
                .setVoice(isTypeOf(viewType, 8192))
                .setText(isTypeOf(viewType, 8))
                .setService(isTypeOf(viewType, 32768))
                .setOriginImage(isTypeOf(viewType, 128))
                .setOriginVoice(isTypeOf(viewType, 16384))
                .setOriginText(isTypeOf(viewType, 256))
                .setOriginVideo(isTypeOf(viewType, 262144))
                .create();
        ServiceChatCellViewHolder holder = new ServiceChatCellViewHolder(serviceChatCell);
        holder.allowActions = allowActions;
        return holder;
    }

    @Override
    public void bind(ChatElement element)
    {
        // Throws ClassCastException if the adapter binds anything other than a ChatMessage to this
        // holder.
        ChatMessage chatMessage = (ChatMessage) element;
        itemView.bind(chatMessage);
    }
}
