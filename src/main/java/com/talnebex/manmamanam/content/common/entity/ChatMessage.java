/*
 * Holds one chat message with its sender, text, media, status and chat context, plus highlight and
 * selection flags. Identity rests on random, sentTime and sender alone, so a copy made by the copy
 * constructor stays equal to its source even after its status or flags change.
 */
package com.talnebex.manmamanam.content.common.entity;

public class ChatMessage extends ChatElement
{
    public long id;
    public int random;
    public long sentTime;
    public long dateTime;
    public User sender;
    public int senderColor;
    public String messageText;
    public SendingType sendingType;
    public UserType userType;
    public SenderRole senderRole;
    public Status messageStatus;
    public ChatContext context;
    public Media media;
    public ChatMessage origin;
    public MessageOriginType originType;
    public int peerType;
    public boolean highlighted = false;
    public boolean selected = false;

    public ChatMessage()
    {

    }

    /**
     * Shallow copy: sender, context, media, origin and senderRole objects are shared with the
     * source, so changing one of them affects both messages.
     */
    public ChatMessage(ChatMessage copy)
    {
        this.id = copy.id;
        this.random = copy.random;
        this.sentTime = copy.sentTime;
        this.dateTime = copy.dateTime;
        this.sender = copy.sender;
        this.senderColor = copy.senderColor;
        this.messageText = copy.messageText;
        this.sendingType = copy.sendingType;
        this.userType = copy.userType;
        this.senderRole = copy.senderRole;
        this.messageStatus = copy.messageStatus;
        this.context = copy.context;
        this.media = copy.media;
        this.origin = copy.origin;
        this.originType = copy.originType;
        this.highlighted = copy.highlighted;
        this.selected = copy.selected;
        this.peerType = copy.peerType;
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatMessage that = (ChatMessage) o;

        // Id, text, status and flags are ignored, so a message keeps matching its set entry after
        // those change; a null sender throws NullPointerException here and in hashCode.
        if (random != that.random) return false;
        if (sentTime != that.sentTime) return false;
        return sender.equals(that.sender);

    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, with sentTime's two halves XORed into an int
        // before mixing.
        int result = random;
        result = 31 * result + (int) (sentTime ^ (sentTime >>> 32));
        result = 31 * result + sender.hashCode();
        return result;
    }

    public static enum UserType
    {
        SELF, GROUP_ADMIN, EXPERT, CUSTOM
    }

    public static class SenderRole {
        public String roleName;
        public int color;
    }

    public static enum SendingType
    {
        INCOMING, OUTGOING, Service
    }

    public static enum Status
    {
        NOT_SENT, SENDING, SENT, SEEN
    }

    public static enum MessageOriginType
    {
        FORWARD, REPLY
    }
}
