/*
 * Turns a permission bitmask into one boolean per chat action.
 */
package com.talnebex.manmamanam.content.common.entity;

public class AllowActions extends StandardEntity
{
    public boolean copy, reply, forward, deleteSelfMessages, deleteOthersMessage, kickUsers, editSelfMessages, report, viewGroupUsers, powerKick, stopConsultation;
    public boolean downloadToGallery;

    /**
     * Bit 0 is copy, bit 1 reply and so on up to bit 10 for stopConsultation; higher bits are
     * ignored. For value 3, only copy and reply are set, and downloadToGallery follows copy, so it
     * is true as well.
     */
    public static AllowActions from(int value)
    {
        AllowActions actions = new AllowActions();
        actions.copy = (value & (1 << 0)) != 0;
        actions.reply = (value & (1 << 1)) != 0;
        actions.forward = (value & (1 << 2)) != 0;
        actions.deleteSelfMessages = (value & (1 << 3)) != 0;
        actions.deleteOthersMessage = (value & (1 << 4)) != 0;
        actions.kickUsers = (value & (1 << 5)) != 0;
        actions.editSelfMessages = (value & (1 << 6)) != 0;
        actions.report = (value & (1 << 7)) != 0;
        actions.viewGroupUsers = (value & (1 << 8)) != 0;
        actions.powerKick = (value & (1 << 9)) != 0;
        actions.stopConsultation = (value & (1 << 10)) != 0;
        actions.downloadToGallery = actions.copy;
        return actions;
    }
}
