/*
 * Holds four comment permission flags (delete, edit, reply, report) and derives its id from them.
 * Each combination of flags maps to exactly one id from 0 to 15. Call generateId after the flags
 * are set and before the id is used or saved, or the id will not reflect the flags.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.j256.ormlite.field.DatabaseField;

public class CommentConfig extends StandardEntity {
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public boolean isDeletable;

    @DatabaseField
    public boolean isEditable;

    @DatabaseField
    public boolean isReplyEnable;

    @DatabaseField
    public boolean isReportable;

    public boolean isDeletable() {
        return isDeletable;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public boolean isReplyEnable() {
        return isReplyEnable;
    }

    public boolean isReportable() {
        return isReportable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setIsDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    public void setIsReportable(boolean isReportable) {
        this.isReportable = isReportable;
    }

    public void setIsReplyEnable(boolean isReplyEnable) {
        this.isReplyEnable = isReplyEnable;
    }

    /**
     * Builds a bitmask with deletable 1, editable 2, reply 4 and reportable 8. For example, a
     * config that is only deletable and reportable gives 1 | 8 = 9.
     */
    public void generateId()
    {
        // The id is reset first so that flags cleared since the last call drop out of it.
        this.id = 0;
        if(isDeletable)
        {
            this.id = this.id | 0x01;
        }
        if(isEditable)
        {
            this.id = this.id | 0x02;
        }
        if(isReplyEnable)
        {
            this.id = this.id | 0x04;
        }
        if(isReportable)
        {
            this.id = this.id | 0x08;
        }
    }
}
