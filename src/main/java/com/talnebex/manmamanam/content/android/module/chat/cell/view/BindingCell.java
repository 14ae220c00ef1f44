/*
 * Contract for chat cell views that display a given ChatMessage.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.view;

import com.talnebex.manmamanam.content.common.entity.ChatMessage;

public interface BindingCell
{
    void bind(ChatMessage chatMessage);
}
