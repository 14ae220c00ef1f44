/*
 * Holds search hits as Pages, Posts and Topics lists, with Topics reusing the Page type.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

/**
 * Pojo Class
 */
public class SearchResult extends StandardEntity
{
    public List<Page> Pages;
    public List<Content> Posts;
    public List<Page> Topics;

    /**
     * Empties each list in place and skips null ones, so any other holder of the same list also
     * sees it empty.
     */
    public void clear()
    {
        if (Pages!=null)
        {
            Pages.clear();
        }
        if (Posts!=null)
        {
            Posts.clear();
        }
        if (Topics!=null)
        {
            Topics.clear();
        }
    }
}
