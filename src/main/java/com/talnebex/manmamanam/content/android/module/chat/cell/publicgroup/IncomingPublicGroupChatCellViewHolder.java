/*
 * Turns one incoming public-group ChatMessage into a list cell and its touch handling. The static
 * from method configures an IncomingPublicGroupChatCell from view-type bit flags and stores the
 * permitted actions; bind draws the message, mirrors its highlight and selection, and attaches
 * fresh listeners. A long click starts selection, a click toggles it in select mode, and otherwise
 * a click opens an action dialog whose chosen item is sent through CallbackCenter or, for copy, to
 * the clipboard.
 */
package com.talnebex.manmamanam.content.android.module.chat.cell.publicgroup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.chat.ChatActivity;
import com.talnebex.manmamanam.content.android.module.chat.cell.ChatCellViewHolder;
import com.talnebex.manmamanam.content.android.module.chat.cell.view.publicgroup.IncomingPublicGroupChatCell;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class IncomingPublicGroupChatCellViewHolder extends ChatCellViewHolder {

    /**
     * The same view passed to super, kept with its concrete type so bind can call the cell's own
     * bind.
     */
    IncomingPublicGroupChatCell itemView;
    /**
     * Set only by from; the click handler reads its flags without a null check, so holders are
     * expected to be created through from.
     */
    protected AllowActions allowActions;

    public IncomingPublicGroupChatCellViewHolder(IncomingPublicGroupChatCell itemView) {
        super(itemView);
        this.itemView = itemView;

    }

    @Override
    public void bind(final ChatElement element) {
        // Throws ClassCastException for any element that is not a ChatMessage.
        final ChatMessage chatMessage = (ChatMessage) element;

        itemView.bind(chatMessage);


        // Both branches are needed because the holder is reused: the else clears a highlight left
        // by a previously bound message.
        if (chatMessage.isHighlighted()) {
            itemView.setPressed(true);
        } else {
            itemView.setPressed(false);
        }

        // Selection is mirrored from the message the same way, so a recycled cell does not keep
        // another message's selection.
        if (chatMessage.isSelected()) {
            itemView.setSelected(true);
        } else {
            itemView.setSelected(false);
        }

        // Listeners are replaced on every bind so they capture the message currently shown, not
        // the one from an earlier bind.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Assumes the cell's context is a ChatActivity; selectMode on that activity is the
                // shared select-mode state.
                ChatActivity chatActivity = (ChatActivity) v.getContext();

                // Starts selection only from normal mode on an unselected message; in select mode
                // the click handler does the toggling.
                if (!chatActivity.selectMode && !chatMessage.isSelected()) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    chatMessage.setSelected(true);
                    itemView.setSelected(true);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_selected,chatMessage);
                    AndroidUtilities.shakeView(itemView, 2, 0);
                    return true;
                }

                // Returning false leaves the long press unconsumed when nothing was selected.
                return false;
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select the message
                final ChatActivity chatActivity = (ChatActivity) v.getContext();

                // In select mode a click flips the message's selection and sends the matching
                // selected or deselected notice; no dialog opens.
                if (chatActivity.selectMode) {
                    if (!chatMessage.isSelected()) {
                        chatMessage.setSelected(true);
                        itemView.setSelected(true);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_selected,chatMessage);

                    } else {
                        chatMessage.setSelected(false);
                        itemView.setSelected(false);
                        CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_deselected,chatMessage);
                    }
                } else {
                    // Items are added in display order; which ones appear depends on the media and
                    // on allowActions.
                    List<CharSequence> allowItems = new ArrayList<>();

                    // Media messages may offer save-to-gallery but not copy; text messages may
                    // offer copy but not save-to-gallery.
                    if (chatMessage.media != null) {

                        // Only media Type 1 gets the gallery item, and only when downloadToGallery
                        // is allowed.
                        if (chatMessage.media.Type == 1 && allowActions.downloadToGallery) {
                            allowItems.add(chatActivity.getString(R.string.saveToGallery));
                        }

                    } else {

                        if (allowActions.copy) {
                            allowItems.add(chatActivity.getString(R.string.copy));
                        }

                    }

                    if (allowActions.reply) {
                        allowItems.add(chatActivity.getString(R.string.reply));
                    }

                    // Report is added unconditionally, so the list always has at least one item
                    // and the dialog is shown without a size check.
                    allowItems.add(chatActivity.getString(R.string.report));

                    // Gated by deleteOthersMessage, where the outgoing holder uses
                    // deleteSelfMessages.
                    if (allowActions.deleteOthersMessage) {
                        allowItems.add(chatActivity.getString(R.string.delete));
                    }

                    if (allowActions.kickUsers) {
                        allowItems.add(chatActivity.getString(R.string.kickMessageSender));
                    }

                    // Example: a text message with copy and reply allowed and no delete or kick
                    // rights gives copy, reply, report.
                    final CharSequence[] items = allowItems.toArray(new CharSequence[allowItems.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                    LayoutInflater inflater = (LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View view = inflater.inflate(R.layout.alert_dialog_title, null);
                    TextView title = (TextView) view.findViewById(R.id.titleView);

                    // Types 1, 64 and 2 each get their own title; any other media type falls back
                    // to the multimedia title.
                    if (chatMessage.media != null) {
                        if (chatMessage.media.Type == 1) {
                            title.setText(R.string.ImageMessage);
                        } else if (chatMessage.media.Type == 64) {
                            title.setText(R.string.VoiceMessage);
                        } else if (chatMessage.media.Type == 2) {
                            title.setText(R.string.videoMessage);

                        } else {
                            title.setText(R.string.MultimediaMessage);
                        }
                    } else {
                        // Text messages show their own text as the title, with emoji replaced at a
                        // size of 20dp.
                        CharSequence cs = EmojiV2.replaceEmoji(chatMessage.messageText, title.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                        title.setText(cs);
                    }

                    builder.setCustomTitle(view);
                    // Choices are matched by comparing the item label with each resource string,
                    // because item positions shift with the permissions.
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            // Copy writes messageText directly to the clipboard; every other
                            // choice only notifies observers through CallbackCenter.
                            if (items[item].equals(chatActivity.getString(R.string.copy))) {
                                //copy text message
                                ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = android.content.ClipData.newPlainText("text label", chatMessage.messageText);
                                clipboard.setPrimaryClip(clip);
                            } else if (items[item].equals(chatActivity.getString(R.string.reply))) {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toReply, chatMessage);

                            } else if(items[item].equals(chatActivity.getString(R.string.report))) {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toReport, chatMessage);

                            } else if (items[item].equals(chatActivity.getString(R.string.delete))) {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toDelete, chatMessage);

                            } else if (items[item].equals(chatActivity.getString(R.string.saveToGallery))) {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toSaveInGallery, chatMessage);

                            } else if (items[item].equals(chatActivity.getString(R.string.kickMessageSender))) {
                                CallbackCenter.getInstance().notifyObservers(CallbackCenter.User_Kick, chatMessage, true);

                            }

                        }
                    });

                    builder.show();
                }

            }
        });

    }

    public static IncomingPublicGroupChatCellViewHolder from(Context context, ViewGroup parent, final int viewType, AllowActions permittedActions) {
        IncomingPublicGroupChatCell incomingChatCell = new IncomingPublicGroupChatCell(context);
        // Each content flag is tested separately and passed to the builder before create; e.g.
        // viewType 0xB (INCOMING, REPLIED, SIMPLE_TEXT) yields setReply(true) and setText(true),
        // with every other setter false.
        incomingChatCell.setForward(isTypeOf(viewType, ChatCellViewHolder.FORWARDED))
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

        IncomingPublicGroupChatCellViewHolder viewHolder = new IncomingPublicGroupChatCellViewHolder(incomingChatCell);
        // The constructor takes no permissions, so this assignment is what the click handler's
        // allowActions checks rely on.
        viewHolder.allowActions = permittedActions;
        return viewHolder;
    }
}
