/*
 * Wraps a list of related Content items in one object.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

/**
 * Pojo Class
 */
public class RelatedContentsWrapper extends StandardEntity
{
    public List<Content> relatedContents;
}
