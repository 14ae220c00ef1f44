/*
 * Wraps a Page with a free-text Description and its ContactInfo.
 */
package com.talnebex.manmamanam.content.common.entity;

public class PageProfile extends StandardEntity
{
    public Page Page;
    public String Description;
    public ContactInfo ContactInfo;
}
