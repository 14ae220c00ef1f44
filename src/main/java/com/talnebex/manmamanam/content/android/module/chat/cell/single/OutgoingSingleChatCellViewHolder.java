/*
 * Binds outgoing one-to-one chat messages to an OutgoingSingleChatCell and wires their touch
 * behaviour. The from factory builds the cell from viewType flags and attaches the AllowActions
 * that gate menu items. On each bind the holder restores pressed and selected state and installs a
 * long-press listener that starts selection and a tap listener that toggles selection while the
 * ChatActivity is in select mode. Outside select mode the tap builds a menu from the message's
 * send status and AllowActions and shows it only when the menu has items. Chosen actions other
 * than copy go out through CallbackCenter.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.single;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.ChatActivity;
import com.talnebex.manmamanam.content.android.module.chat.cell.ChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.single.OutgoingSingleChatCell;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class OutgoingSingleChatCellViewHolder extends ChatCellViewHolder
{
    /**
     * Concrete-typed reference to the same view held by the base holder, letting bind call
     * OutgoingSingleChatCell.bind and set its states directly.
     */
    public OutgoingSingleChatCell itemView;
    /**
     * Assigned only in from and read when the tap menu is built, so holders must be created
     * through from.
     */
    private AllowActions allowActions;

    public OutgoingSingleChatCellViewHolder(OutgoingSingleChatCell itemView)
    {
        super(itemView);
        this.itemView = itemView;
    }

    @Override
    public void bind(ChatElement element)
    {
        final ChatMessage chatMessage = (ChatMessage) element;
        itemView.bind(chatMessage);
        // Both branches are needed because the view is recycled; setting only true would leave a
        // cell pressed or selected from the message it showed before.
        if (chatMessage.isHighlighted())
            itemView.setPressed(true);
        else
            itemView.setPressed(false);

        if (chatMessage.isSelected())
            itemView.setSelected(true);
        else
            itemView.setSelected(false);

        // Listeners are replaced on every bind so each captures the message now shown rather than
        // a previous one.
        itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ChatActivity chatActivity = (ChatActivity) v.getContext();
                // Only a long press outside select mode on an unselected message starts selection
                // and consumes the press. Otherwise it returns false, and Android then delivers
                // the release as an ordinary tap to the click listener below.
                if (!chatActivity.selectMode && !chatMessage.isSelected())
                {
                    // The constant 0 is HapticFeedbackConstants.LONG_PRESS.
                    v.performHapticFeedback(0);
                    chatMessage.setSelected(true);
                    itemView.setSelected(true);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_selected, chatMessage);
                    AndroidUtilities.shakeView(itemView, 2, 0);
                    return true;
                }
                else
                    return false;
            }
        });

        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final ChatActivity chatActivity = (ChatActivity) v.getContext();
                // In select mode a tap flips this message's selection in both the model and the
                // view and sends ChatMessage_selected or ChatMessage_deselected to match.
                if (chatActivity.selectMode)
                {
                    if (!chatMessage.isSelected())
                    {
                        chatMessage.setSelected(true);
                        itemView.setSelected(true);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_selected, chatMessage);

                    }
                    else
                    {
                        chatMessage.setSelected(false);
                        itemView.setSelected(false);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_deselected, chatMessage);
                    }
                }
                else
                {
                    List<CharSequence> allowItems = new ArrayList<>();
                    // Nothing is added while the message is still SENDING, so the list stays empty
                    // and the size check below shows no dialog. In any other status, NOT_SENT adds
                    // resend first, and then save or copy, reply and delete follow their
                    // AllowActions flags.
                    if(chatMessage.messageStatus != ChatMessage.Status.SENDING)
                    {
                        if(chatMessage.messageStatus == ChatMessage.Status.NOT_SENT)
                            allowItems.add(chatActivity.getString(R.string.resend));
                        // A media message can only be saved, and only when media.Type is 1 and
                        // downloadToGallery is set; copy is offered only for messages without
                        // media.
                        if(chatMessage.media != null)
                        {
                            if(chatMessage.media.Type == 1 && allowActions.downloadToGallery)
                                allowItems.add(chatActivity.getString(R.string.saveToGallery));
                        }
                        else
                        {
                            if(allowActions.copy)
                                allowItems.add(chatActivity.getString(R.string.copy));
                        }

                        if(allowActions.reply)
                            allowItems.add(chatActivity.getString(R.string.reply));

                        // Example: a NOT_SENT text message with copy and deleteSelfMessages true
                        // and reply false yields resend, copy, delete.
                        if(allowActions.deleteSelfMessages)
                            allowItems.add(chatActivity.getString(R.string.delete));
                    }

                    // The list can also be empty when the status permits items but every relevant
                    // AllowActions flag is false; in both cases the tap does nothing.
                    if(allowItems.size() > 0)
                    {
                        final CharSequence[] items = allowItems.toArray(new CharSequence[allowItems.size()]);

                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(itemView.getContext());
                        View view = ((LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_title, null);
                        TextView title = (TextView) view.findViewById(R.id.titleView);
                        // The title names the media kind by media.Type: 1, 64 and 2 map to the
                        // ImageMessage, VoiceMessage and videoMessage strings, and any other value
                        // to MultimediaMessage; text messages show their own text.
                        if (chatMessage.media != null)
                        {
                            if (chatMessage.media.Type == 1)
                                title.setText(R.string.ImageMessage);
                            else if (chatMessage.media.Type == 64)
                                title.setText(R.string.VoiceMessage);
                            else if (chatMessage.media.Type == 2)
                                title.setText(R.string.videoMessage);
                            else
                                title.setText(R.string.MultimediaMessage);
                        }
                        else
                        {
                            // Emoji in the message text are replaced using the title's font
                            // metrics and a size of 20dp.
                            CharSequence replaceEmoji = EmojiV2.replaceEmoji(chatMessage.messageText, title.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                            title.setText(replaceEmoji);
                        }
                        builder.setCustomTitle(view);

                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int item)
                            {
                                // The chosen row is identified by comparing its text with each
                                // string resource rather than by index, so it works for any subset
                                // added above. Copy places messageText on the clipboard here; each
                                // other action, including resend as ChatMessage_toResend, is sent
                                // through CallbackCenter.
                                if (items[item].equals(chatActivity.getString(R.string.copy)))
                                {
                                    ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("text label", chatMessage.messageText);
                                    clipboard.setPrimaryClip(clip);
                                }
                                else if(items[item].equals(chatActivity.getString(R.string.reply)))
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toReply, chatMessage);
                                else if(items[item].equals(chatActivity.getString(R.string.report)))
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toReport, chatMessage);
                                else if(items[item].equals(chatActivity.getString(R.string.delete)))
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toDelete, chatMessage);
                                else if(items[item].equals(chatActivity.getString(R.string.saveToGallery)))
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toSaveInGallery, chatMessage);
                                else if(items[item].equals(chatActivity.getString(R.string.resend)))
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toResend, chatMessage);
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Declared to return the base ChatCellViewHolder, so callers receive only the base type
     * although an OutgoingSingleChatCellViewHolder is built. Each setter gets isTypeOf for one
     * constant before create, and allowActions is attached afterwards for the tap menu.
     */
    public static ChatCellViewHolder from(Context context, ViewGroup parent, int viewType, AllowActions allowActions)
    {
        OutgoingSingleChatCell outgoingChatCell = new OutgoingSingleChatCell(context);
        outgoingChatCell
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
        OutgoingSingleChatCellViewHolder holder = new OutgoingSingleChatCellViewHolder(outgoingChatCell);
        holder.allowActions = allowActions;
        return holder;
    }
}
