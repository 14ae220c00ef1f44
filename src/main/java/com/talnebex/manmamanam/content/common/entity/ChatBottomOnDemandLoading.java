/*
 * A distinct chat element type carrying the same three flags as ChatTopOnDemandLoading.
 */
package com.talnebex.manmamanam.content.common.entity;

public class ChatBottomOnDemandLoading extends ChatTopOnDemandLoading {
}
