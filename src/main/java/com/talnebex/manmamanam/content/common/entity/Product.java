/*
 * Describes a product through nested holders: its Price, a Media list, a Reviews summary,
 * Specifications, Tags and widget Elements. Reviews in turn holds the user's own Review, a list of
 * Review entries, a count and a Rates int array.
 */
package com.talnebex.manmamanam.content.common.entity;

import com.talnebex.manmamanam.content.common.widget.Element;

import java.util.List;
import java.util.Map;

/**
 * Identity: Id
 */
public class Product extends StandardEntity
{
    public long Id;

    public boolean IsAvailable;


    public String Title;
    public String EnglishTitle;
    public String Description;
    public boolean HasFullDescription;

    public long LLID;

    public boolean IsLiked;

    public Price Price;

    public List<Media> Media;

    public Reviews Reviews;

    public List<Specification> Specifications;

    public List<ProductTag> Tags;

    public List<Element> Elements;



   // DTO Class : product
    public static class Reviews extends StandardEntity
    {
        public long CLID;
        public boolean CanReview;
        public int[] Rates;

        public Review UserComment;
        public int Count;
        /**
         * Shares its name with the enclosing Reviews class, so code reads it as
         * product.Reviews.Reviews.
         */
        public List<Review> Reviews;
    }

    public static class Specification extends StandardEntity
    {
        public String Title;
        /**
         * A Map keeps one value per key, so a key repeated in the source keeps only one value.
         */
        public Map<String,String> Details;
    }

    public static class ProductTag extends StandardEntity
    {
        public int Id;
        public String Label;
    }

}
