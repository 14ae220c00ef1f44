/*
 * Identifies a chat by numeric id plus a type from the six constants, and compares and hashes on
 * both so it can serve as a map or set key.
 */
package com.talnebex.manmamanam.content.common.entity;

public class ChatContext extends StandardEntity
{

    /**
     * Type codes start at 1, so an unset type of 0 matches none of them.
     */
    public static final int SINGLE_CHAT = 1;
    public static final int PUBLIC_GROUP_CHAT = 2;
    public static final int PRIVATE_GROUP_CHAT = 3;
    public static final int CLASS = 4;
    public static final int PUBLIC_CHANNEL = 5;
    public static final int PRIVATE_CHANNEL = 6;

    public long id;
    public int type;

    @Override
    public boolean equals(Object o)
    {
        boolean ret = false;
        if (this == o)
        {
            return true;
        } else if (o == null || getClass() != o.getClass())
        {
            return false;
        } else
        {
            ChatContext chatContext = (ChatContext) o;
            if (id != chatContext.id)
            {
                return false;
            } else
            {
                if (type != chatContext.type)
                {
                    return false;
                } else
                {
                    ret = true;
                }
            }
        }

        return ret;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int by XORing its halves, then mixes in type; id 1 with type
        // 2 gives 31 * 1 + 2 = 33.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString()
    {
        // Prints only the id, so contexts differing only by type print alike.
        return "ChatContext{" + id + "}";
    }

}
