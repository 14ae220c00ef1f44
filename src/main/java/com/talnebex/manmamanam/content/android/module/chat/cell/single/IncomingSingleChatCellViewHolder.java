/*
 * Binds incoming one-to-one chat messages to an IncomingSingleChatCell and wires their touch
 * behaviour. The from factory builds the cell from viewType flags and stores the AllowActions that
 * later decide which menu items appear. On each bind the holder restores pressed and selected
 * state from the message and then installs fresh listeners. A long press starts selection, a tap
 * toggles selection while the ChatActivity is in select mode, and any other tap opens a dialog of
 * permitted actions. Each chosen action except copy is published through CallbackCenter rather
 * than handled here.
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
import com.talnebex.manmamanam.content.android.module.chat.cell.view.single.IncomingSingleChatCell;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class IncomingSingleChatCellViewHolder extends ChatCellViewHolder
{
    private IncomingSingleChatCell itemView;
    /**
     * Assigned only in from and read when the tap menu is built, so holders must be created
     * through from.
     */
    private AllowActions allowActions;

    public IncomingSingleChatCellViewHolder(IncomingSingleChatCell itemView)
    {
        super(itemView);
        this.itemView = itemView;
    }

    @Override
    public void bind(ChatElement element)
    {
        final ChatMessage chatMessage = (ChatMessage) element;
        itemView.bind(chatMessage);
        // Both branches of each check are needed because the view is reused for other messages;
        // setting only true would leave a recycled cell pressed or selected from its previous
        // message.
        if (chatMessage.isHighlighted())
            itemView.setPressed(true);
        else
            itemView.setPressed(false);

        if (chatMessage.isSelected())
            itemView.setSelected(true);
        else
            itemView.setSelected(false);

        // Listeners are replaced on every bind so each one captures the message now shown, not the
        // one the recycled view held before.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                // The view's context must be a ChatActivity, or this cast throws; its selectMode
                // flag decides between selection and the action menu.
                ChatActivity chatActivity = (ChatActivity) v.getContext();
                // Only a long press outside select mode on an unselected message starts selection,
                // and it returns true to consume the press. Returning false leaves the event
                // unconsumed, so Android delivers the release as an ordinary tap to the click
                // listener below.
                if (!chatActivity.selectMode && !chatMessage.isSelected())
                {
                    v.performHapticFeedback(0);
                    chatMessage.setSelected(true);
                    itemView.setSelected(true);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_selected, chatMessage);
                    AndroidUtilities.shakeView(itemView, 2, 0);
                    return true;
                } else
                    return false;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final ChatActivity chatActivity = (ChatActivity) v.getContext();
                // In select mode a tap flips this message's selection, updating the model flag and
                // the view, and sends ChatMessage_selected or ChatMessage_deselected to match the
                // new state.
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
                    // Items depend on the message and allowActions: a media message offers
                    // saveToGallery only when media.Type is 1 and downloadToGallery is set, and a
                    // text message offers copy when allowed. For example, media Type 1 with
                    // downloadToGallery and reply true and deleteOthersMessage false gives
                    // saveToGallery, reply, report.
                    List<CharSequence> allowItems = new ArrayList<>();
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
                    // Report is added with no flag check, so the list is never empty and the
                    // dialog always has at least one row.
                    allowItems.add(chatActivity.getString(R.string.report));

                    if(allowActions.deleteOthersMessage)
                        allowItems.add(chatActivity.getString(R.string.delete));

                    final CharSequence[] items = allowItems.toArray(new CharSequence[allowItems.size()]);

                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(itemView.getContext());
                    View view = ((LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_title, null);
                    TextView title = (TextView) view.findViewById(R.id.titleView);
                    // The title names the media kind by media.Type: 1, 64 and 2 get the
                    // ImageMessage, VoiceMessage and videoMessage strings, and any other value
                    // gets MultimediaMessage; a text message shows its own text instead.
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
                        // Emoji in the message text are replaced using the title's own font
                        // metrics and a size of 20dp.
                        CharSequence replaceEmoji = EmojiV2.replaceEmoji(chatMessage.messageText, title.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                        title.setText(replaceEmoji);
                    }
                    builder.setCustomTitle(view);

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // The chosen row is found by comparing its text with each string
                            // resource, not by its index, so this works for whatever subset of
                            // items was added above. Copy is handled here by putting messageText
                            // on the clipboard; each other action is forwarded to CallbackCenter
                            // with its own event.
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
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Each setter gets isTypeOf for one ChatCellViewHolder constant before create, and
     * allowActions is attached to the holder afterwards so the tap menu in bind can read it.
     */
    public static IncomingSingleChatCellViewHolder from(Context context, ViewGroup parent, int viewType, AllowActions allowActions)
    {
        IncomingSingleChatCell incomingChatCell = new IncomingSingleChatCell(context);
        incomingChatCell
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
        IncomingSingleChatCellViewHolder holder = new IncomingSingleChatCellViewHolder(incomingChatCell);
        holder.allowActions = allowActions;
        return holder;
    }
}
