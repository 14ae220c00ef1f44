/*
 * Describes a service notice in a chat by text, context and kind, with null-safe equality over all
 * three fields. MessageKind turns a byte code into a kind, and each kind carries a fixed display
 * title.
 */
package com.talnebex.manmamanam.content.common.entity;

public class ChatServiceMessage extends ChatElement
{
    public String messageText;
    public ChatContext context;
    public MessageKind kind;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatServiceMessage that = (ChatServiceMessage) o;

        // Two null texts or contexts count as equal, and hashCode uses 0 for a null field, keeping
        // both methods consistent.
        if (messageText != null ? !messageText.equals(that.messageText) : that.messageText != null)
            return false;
        if (context != null ? !context.equals(that.context) : that.context != null) return false;
        return kind == that.kind;

    }

    @Override
    public int hashCode()
    {
        int result = messageText != null ? messageText.hashCode() : 0;
        result = 31 * result + (context != null ? context.hashCode() : 0);
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        return result;
    }

    public static enum MessageKind
    {
        PRIMARY("قدم به قدم (سبک زندگی)"),
        SUCCESS("قدم به قدم (سبک زندگی)"),
        INFO("توجه"),
        WARNING("هشدار"),
        DANGER("اخطار");
        public String title;

        MessageKind(String title)
        {
            this.title = title;
        }

        /**
         * Codes 1, 2 and 3 give SUCCESS, INFO and WARNING, both 4 and 10 give DANGER, and any
         * other byte, including 0, falls back to PRIMARY.
         */
        public static MessageKind valueOf(byte id)
        {
            switch (id)
            {
                case 1:
                    return SUCCESS;
                case 2:
                    return INFO;
                case 3:
                    return WARNING;
                case 4:
                case 10:
                    return DANGER;
                default:
                    return PRIMARY;
            }
        }
    }
}
