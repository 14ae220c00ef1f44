/*
 * Holds one PageCategory of pages, one of topics and a list of featured categories.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

/**
 * Pojo Class
 */
public class SinglePageCategories extends StandardEntity
{
    public PageCategory categoryPages;
    public PageCategory categoryTopics;
    public List<PageCategory> featured;
}
