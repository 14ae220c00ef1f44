/*
 * Empty base type shared by chat messages, dates, service messages and loaders.
 */
package com.talnebex.manmamanam.content.common.entity;

public class ChatElement
{
}
