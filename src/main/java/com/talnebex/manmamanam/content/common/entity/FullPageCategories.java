/*
 * Holds two PageCategory lists, featured and complete, each exposed both as a public field and
 * through a getter/setter pair. The setters store the given list by reference, and both lists stay
 * null until they are set.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.util.List;

/*
 * Wraps All and Featured categories
 */
public class FullPageCategories extends StandardEntity
{
    public List<PageCategory> featuredCategories;

    public List<PageCategory> getFeaturedCategories()
    {
        return featuredCategories;
    }

    public void setFeaturedCategories(List<PageCategory> featuredCategories)
    {
        this.featuredCategories = featuredCategories;
    }


    public List<PageCategory> allCategories;

    public List<PageCategory> getAllCategories()
    {
        return allCategories;
    }

    public void setAllCategories(List<PageCategory> allCategories)
    {
        this.allCategories = allCategories;
    }
}
