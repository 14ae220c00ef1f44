/*
 * Base holder for chat list cells: each subclass casts and binds one ChatElement, and the int
 * constants are bit flags that callers OR into a single view type and test with isTypeOf.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell;

import android.view.View;

import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.telerik.widget.list.ListViewHolder;

public abstract class ChatCellViewHolder extends ListViewHolder {

    /**
     * Zero, so isTypeOf(x, OUTGOING) is false for every x.
     */
    public static final int OUTGOING = 0x00000000;
    /**
     * Every other constant is a distinct single bit, so any combination can be decoded flag by
     * flag.
     */
    public static final int INCOMING = 0x00000001;

    public static final int FORWARDED = 0x00000004;

    public static final int REPLIED = 0x00000002;

    public static final int SIMPLE_IMAGE = 0x00000010;
    public static final int SIMPLE_TEXT = 0x00000008;
    public static final int SIMPLE_VIDEO = 0x00020000;
    public static final int RATE = 0x00010000;

    public static final int SIMPLE_VOICE = 0x00002000;

    public static final int ORIGIN_IMAGE = 0x00000080;
    public static final int ORIGIN_VOICE = 0x00004000;
    public static final int ORIGIN_TEXT = 0x00000100;
    public static final int ORIGIN_VIDEO = 0x00040000;
    public static final int SERVICE = 0x00008000;
    public static final int CHAT_MESSAGE = 0x200;

    public static final int TOP_ON_DEMAND_LOADING_CELL = 0x00000800;

    public static final int MESSAGE_DATE = 0x00000400;

    public static final int BOTTOM_ON_DEMAND_LOADING_CELL = 0x00001000;
    public static final int EXPERT = 0x40;
    public static final int GROUP_ADMIN = 0x20;

    public ChatCellViewHolder(View itemView) {
        super(itemView);
    }


    /**
     * True when source shares any bit with type; e.g. source 0x18 with SIMPLE_IMAGE 0x10 gives
     * 0x10, so true.
     */
    protected static boolean isTypeOf(int source, int type) {
        return (source & type) != 0;
    }

    public abstract void bind(ChatElement chatMessage);
}
