/*
 * Chat list element carrying inProgress, manual and visible flags, each false until set.
 */
package com.talnebex.manmamanam.content.common.entity;

public class ChatTopOnDemandLoading extends ChatElement{
    public boolean inProgress = false, manual = false, visible = false;
}
