/*
 * Chat list element for a date, equal to another only by date with removed ignored; a null date
 * here makes equals and hashCode throw NullPointerException.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.Date;

public class ChatDate extends ChatElement
{
    public Date date;
    public boolean removed;
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatDate chatDate = (ChatDate) o;

        return date.equals(chatDate.date);
    }

    @Override
    public int hashCode()
    {
        return date.hashCode();
    }
}
