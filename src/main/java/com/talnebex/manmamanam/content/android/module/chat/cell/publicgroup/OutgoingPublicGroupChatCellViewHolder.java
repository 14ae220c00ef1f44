/*
 * Turns one outgoing public-group ChatMessage into a list cell with the same selection handling as
 * the incoming holder. from configures an OutgoingPublicGroupChatCell from view-type bit flags and
 * stores the permitted actions, which bind's click handler later reads. Outside select mode a
 * click opens an action dialog built from the message's delivery status, media and permissions;
 * when no action applies, no dialog is shown.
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
import com.talnebex.manmamanam.content.android.module.chat.cell.view.publicgroup.OutgoingPublicGroupChatCell;
import com.talnebex.manmamanam.content.android.module.chat.widgets.EmojiV2;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.AllowActions;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class OutgoingPublicGroupChatCellViewHolder extends ChatCellViewHolder {

    public OutgoingPublicGroupChatCell itemView;
    /**
     * Set only by from; the click handler reads its flags without a null check.
     */
    protected AllowActions allowActions;

    public OutgoingPublicGroupChatCellViewHolder(OutgoingPublicGroupChatCell textCell) {
        super(textCell);
        this.itemView = textCell;
    }

    @Override
    public void bind(final ChatElement element) {
        // Throws ClassCastException if the element is not a ChatMessage.
        final ChatMessage chatMessage = (ChatMessage) element;
        itemView.bind(chatMessage);

        // Both state blocks need their else branches because holders are recycled: each bind must
        // clear any highlight or selection left by the previous message.
        if (chatMessage.isHighlighted()) {
            itemView.setPressed(true);
        } else {
            itemView.setPressed(false);
        }

        if (chatMessage.isSelected()) {
            itemView.setSelected(true);
        } else {
            itemView.setSelected(false);

        }

        // New listeners on each bind capture the message now shown, so a recycled cell acts on the
        // right message.
        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cell's context must be a ChatActivity; its selectMode field decides between
                // toggling and the action dialog.
                ChatActivity chatActivity = (ChatActivity) v.getContext();

                // Long press only enters selection from normal mode on an unselected message and
                // returns true to consume the event; otherwise it returns false.
                if (!chatActivity.selectMode && !chatMessage.isSelected()) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    chatMessage.setSelected(true);
                    itemView.setSelected(true);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_selected,chatMessage);
                    AndroidUtilities.shakeView(itemView, 2, 0);
                    return true;
                }

                return false;
            }
        });

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select the message
                final ChatActivity chatActivity = (ChatActivity) v.getContext();

                // In select mode a click toggles selection and sends ChatMessage_selected or
                // ChatMessage_deselected to match; no dialog appears.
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
                    // Items are added in display order and depend on delivery status, media and
                    // allowActions.
                    List<CharSequence> allowItems = new ArrayList<>();


                    // While the message is still SENDING no item is added at all, so the size
                    // check below suppresses the dialog.
                    if (chatMessage.messageStatus != ChatMessage.Status.SENDING) {
                        // Resend is offered only for NOT_SENT and then comes first in the list.
                        if (chatMessage.messageStatus == ChatMessage.Status.NOT_SENT) {
                            allowItems.add(chatActivity.getString(R.string.resend));
                        }

                        // Media messages can offer save-to-gallery but not copy; text messages can
                        // offer copy but not save-to-gallery.
                        if (chatMessage.media != null) {
                            // Only media Type 1 gets the gallery item, and only when
                            // downloadToGallery is allowed.
                            if (chatMessage.media.Type == 1 &&
                                    allowActions.downloadToGallery) {
                                allowItems.add(chatActivity.getString(R.string.saveToGallery));
                            }
                        } else {
                            if (allowActions.copy) {
                                allowItems.add(chatActivity.getString(R.string.copy));
                            }
                        }

                        if(allowActions.reply) {
                            allowItems.add(chatActivity.getString(R.string.reply));
                        }

                        // Delete here is gated by deleteSelfMessages, where the incoming holder
                        // uses deleteOthersMessage.
                        if(allowActions.deleteSelfMessages) {
                            allowItems.add(chatActivity.getString(R.string.delete));
                        }

                    }

                    // No item here is unconditional, so the list can be empty, e.g. a text message
                    // that is neither SENDING nor NOT_SENT with copy, reply and deleteSelfMessages
                    // all false; then nothing is shown.
                    if (allowItems.size() > 0) {

                        // Example: a NOT_SENT text message with copy and deleteSelfMessages
                        // allowed but not reply gives resend, copy, delete.
                        final CharSequence[] items = allowItems.toArray(new CharSequence[allowItems.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                        LayoutInflater inflater = (LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View view = inflater.inflate(R.layout.alert_dialog_title, null);
                        TextView title = (TextView) view.findViewById(R.id.titleView);

                        // Types 1, 64 and 2 each have their own title; any other media type uses
                        // the multimedia title.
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
                            // Text messages show their own text as the title, with emoji drawn at
                            // 20dp.
                            CharSequence cs = EmojiV2.replaceEmoji(chatMessage.messageText, title.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                            title.setText(cs);
                        }


                        builder.setCustomTitle(view);
                        // The chosen label is compared with each resource string rather than with
                        // a position, because which items exist, and so their positions, varies
                        // with status and permissions.
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Copy goes straight to the clipboard with messageText; every
                                // other choice only posts a CallbackCenter notice carrying the
                                // message.
                                if (items[item].equals(chatActivity.getString(R.string.copy))) {
                                    //copy text message
                                    ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = android.content.ClipData.newPlainText("text label", chatMessage.messageText);
                                    clipboard.setPrimaryClip(clip);
                                } else if (items[item].equals(chatActivity.getString(R.string.reply))) {
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toReply, chatMessage);

                                } else if (items[item].equals(chatActivity.getString(R.string.report))) {
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toReport, chatMessage);
                                } else if(items[item].equals(chatActivity.getString(R.string.delete))) {
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toDelete, chatMessage);

                                } else if(items[item].equals(chatActivity.getString(R.string.saveToGallery))) {
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toSaveInGallery, chatMessage);
                                } else if(items[item].equals(chatActivity.getString(R.string.resend))) {
                                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.ChatMessage_toResend, chatMessage);

                                }
                            }
                        });

                        builder.show();
                    }
                }

            }
        });

    }


    /**
     * Declared to return the base type, though it always builds an
     * OutgoingPublicGroupChatCellViewHolder; viewType is a bitwise OR of ChatCellViewHolder flags.
     */
    public static ChatCellViewHolder from(Context context, ViewGroup parent, final int viewType, AllowActions permittedActions) {
        OutgoingPublicGroupChatCell outgoingChatCell = new OutgoingPublicGroupChatCell(context);
        // Each content flag is tested on its own and handed to the builder before create; e.g.
        // viewType 0x18 (SIMPLE_TEXT and SIMPLE_IMAGE) sets text and image true and all others
        // false.
        outgoingChatCell.setForward(isTypeOf(viewType, ChatCellViewHolder.FORWARDED))
                .setReply(isTypeOf(viewType, ChatCellViewHolder.REPLIED))
                .setImage(isTypeOf(viewType, SIMPLE_IMAGE))
                .setVideo(isTypeOf(viewType, SIMPLE_VIDEO))
                .setRate(isTypeOf(viewType, ChatCellViewHolder.RATE))
                .setVoice(isTypeOf(viewType, ChatCellViewHolder.SIMPLE_VOICE))
                .setText(isTypeOf(viewType, ChatCellViewHolder.SIMPLE_TEXT))
                .setService(isTypeOf(viewType, ChatCellViewHolder.SERVICE))

                .setOriginImage(isTypeOf(viewType, ChatCellViewHolder.ORIGIN_IMAGE))
                .setOriginVoice(isTypeOf(viewType, ChatCellViewHolder.ORIGIN_VOICE))
                .setOriginText(isTypeOf(viewType, ChatCellViewHolder.ORIGIN_TEXT))
                .setOriginVideo(isTypeOf(viewType, ChatCellViewHolder.ORIGIN_VIDEO))
                .create();

        OutgoingPublicGroupChatCellViewHolder viewHolder = new OutgoingPublicGroupChatCellViewHolder(outgoingChatCell);
        // The constructor takes no permissions, so this assignment is what the click handler's
        // allowActions checks depend on.
        viewHolder.allowActions = permittedActions;
        return viewHolder;
    }

}
